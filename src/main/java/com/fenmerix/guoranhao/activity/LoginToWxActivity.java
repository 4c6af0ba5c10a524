/*
 * Binds a phone number to the account named by the incoming userId, then completes a login using
 * profile fields passed in the launching Intent. The user first requests an SMS code through
 * getSmsCode, which starts the handler countdown that locks the request button. Submitting the
 * code calls bing; success leads to loginToWX, while status 100521 opens a confirmation dialog
 * whose confirm button calls bingUpdate instead. When loginToWX succeeds, saveLoginData stores the
 * returned session through SharedPreferencesUtil and opens MainActivity. Each request treats
 * statusCode "100000" as success and otherwise shows the server's statusStr as a toast.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.LoginBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.WXLoginBean;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginToWxActivity extends BaseActivity {

    /**
     * Seconds left before another SMS code may be requested; only the handler changes it, counting
     * down on each tick and resetting to 60 when the countdown ends.
     */
    int time = 60;

    private Button btn_get_yanzheng;
    private EditText et_phone;
    private EditText et_number;
    private Button btn_login_yanzhengma;
    /**
     * These fields are filled once from Intent extras in initView. userId goes into every bind and
     * SMS request, and the remaining fields are used only by loginToWX.
     */
    private String openId;
    private String profile_image_url;
    private String iconurl;
    private String name;
    private String gender;
    private String screen_name;
    private String unionid;
    private String userId;

    @Override
    protected void customDestroy() {
        // Drops pending countdown ticks, since each tick re-posts itself a second later and would
        // otherwise keep touching this activity's views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_login_to_wx;
    }

    @Override
    protected void initView() {
        setTitle("登录-绑定手机号");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Extras are read once here and never refreshed. loginToWX calls gender.equals on the
        // stored value, so the launching Intent is expected to carry gender.
        userId = getIntent().getStringExtra("userId");
        name = getIntent().getStringExtra("name");
        screen_name = getIntent().getStringExtra("screen_name");
        profile_image_url = getIntent().getStringExtra("profile_image_url");
        iconurl = getIntent().getStringExtra("iconurl");
        gender = getIntent().getStringExtra("gender");
        unionid = getIntent().getStringExtra("unionid");
        openId = getIntent().getStringExtra("openId");

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_get_yanzheng = (Button) findViewById(R.id.btn_get_yanzheng);
        btn_login_yanzhengma = (Button) findViewById(R.id.btn_login_yanzhengma);
        // Both buttons route to this activity's onClick, which dispatches on the view id.
        btn_get_yanzheng.setOnClickListener(this);
        btn_login_yanzhengma.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_yanzheng:
                // The trimmed text is sent only if DisplayUtils.isPhoneNumber accepts it;
                // otherwise a prompt is shown and no request is made.
                if (DisplayUtils.isPhoneNumber(et_phone.getText().toString().trim())) {
                    getSmsCode(et_phone.getText().toString().trim());
                } else {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                }
                break;
            case R.id.btn_login_yanzhengma:
                String phoneNumber = et_phone.getText().toString().trim();
                String smsCode = et_number.getText().toString().trim();
                // The checks run in order: phone format, then a non-empty code, then exactly six
                // characters. The first failing check shows its prompt and returns, so "12345"
                // stops at the length check and bing runs only when all three checks pass.
                if (!DisplayUtils.isPhoneNumber(phoneNumber)) {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                    return;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    showToast(getResources().getString(R.string.input_sms_code_prompt));
                    return;
                }
                if (smsCode.length() != 6) {
                    showToast(getResources().getString(R.string.input_sms_code_length_prompt));
                    return;
                }
                bing(phoneNumber, smsCode);
                break;
        }
    }

    // Countdown for the "get SMS code" button: what 0 ticks once a second, anything else resets it
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Trace from time = 60: the first tick shows 60 and decrements to 59, and ticks follow
            // a second apart. The tick that shows 0 sends message 1 instead of decrementing, so
            // the label counts 60 down to 0 before the reset.
            if (msg.what == 0) {
                et_number.setEnabled(true);
                btn_get_yanzheng.setText("(" + time + "s后可重试)");
                if (time == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    time--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // Restoring 60 lets the next countdown start in full. Re-enabling the button
                // undoes the disable that getSmsCode applied after a successful send.
                time = 60;
                btn_get_yanzheng.setText("重新获取");
                btn_get_yanzheng.setEnabled(true);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Asks whether to move an already bound number to this account. Only the confirm button calls
     * bingUpdate, with the same phone. Cancel just dismisses, and touches outside the dialog do
     * not close it.
     */
    private void showPhoneDialog(final String phone){
        View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.view_to_confirm, null);
        LinearLayout frameLayout = (LinearLayout) dialog.findViewById(R.id.frameLayout);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tvSure = (TextView) dialog.findViewById(R.id.tv_sure);

        final AlertDialog builder = new AlertDialog.Builder(getActivity(),
                R.style.AlertDialogStyle).create();
        builder.setView(dialog);
        builder.setCanceledOnTouchOutside(false);
        builder.show();

        tvTitle.setText("提示");
        tvContent.setText("该手机号已经被绑定，是否更换，请慎重考虑。");
        tvCancel.setText("取消");
        tvSure.setText("确认");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                bingUpdate(phone);
            }
        });
    }

    /**
     * Runs only after loginToWX has seen a success status. It parses the same response again with
     * Gson as ResultsData<LoginBean>, and it dereferences both data and cuserInfo, so the response
     * must contain both.
     */
    private void saveLoginData(String response) {
        showToast("绑定成功");
        Type type = new TypeToken<ResultsData<LoginBean>>() {
        }.getType();
        ResultsData<LoginBean> resultsData = new Gson().fromJson(response, type);
        LoginBean loginBean = resultsData.getData();
        LoginBean.CuserInfoBean userInfoBean = loginBean.getCuserInfo();

        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, true);
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.tokenId, loginBean.getTokenId());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.secretKey, loginBean.getSecretKey());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userId, userInfoBean.getId());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userName, userInfoBean.getPetName());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userAccount, userInfoBean.getMobile());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userGrade, userInfoBean.getUserGrade());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.userFaceImg, userInfoBean.getFaceImg());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isVip, userInfoBean.getIsVip());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isbeforeIsVip, userInfoBean.getBeforeIsVip());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.payPassword, userInfoBean.getPayPassword());
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.loginPassword, userInfoBean.getPassword());
        // Stored as the literal "userId" followed by the id, so an id of 42 gives "userId42".
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.source, "userId" + userInfoBean.getId());
        // sign receives the same secretKey that was stored under secretKey above.
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.sign, loginBean.getSecretKey());

        showToast("登录成功");
        Intent intent = new Intent(LoginToWxActivity.this, MainActivity.class);
        // Passes "mine" under MainApplication.GO_TO_MAIN for MainActivity to read.
        intent.putExtra(MainApplication.GO_TO_MAIN, "mine");
        startActivity(intent);

        // Finishing removes this screen, so pressing back from MainActivity does not return to the
        // binding form.
        finish();
    }

    /**
     * Posts method send_new_mobile with userId and mobile. The countdown starts and the button is
     * disabled only on a success status, so after a rejected request the button stays usable for a
     * retry. onFailed is empty, so transport failures show nothing.
     */
    private void getSmsCode(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "send_new_mobile");
        map.put("userId", userId);
        map.put("mobile", mobile);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    showToast(getResources().getString(R.string.send_code_success));
                    // Message 0 starts the countdown immediately; the button stays disabled until
                    // the handler's message 1 re-enables it.
                    handler.sendEmptyMessage(0);
                    btn_get_yanzheng.setEnabled(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Posts method binding_new_mobile with userId, mobile and smsCode. Every non-success status
     * shows statusStr. Only 100521 also opens the rebind dialog, and only success moves on to
     * loginToWX.
     */
    private void bing(final String phoneNumber, String smsCode) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "binding_new_mobile");
        map.put("userId", userId);
        map.put("mobile", phoneNumber);
        map.put("smsCode", smsCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)){
                        showToast(statusStr);
                        // phone number already bound to another account
                        if ("100521".equals(statusCode)){
                            showPhoneDialog(phoneNumber);
                        }
                    }else {
                        loginToWX();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Posts method bind_update_mobile with userId and mobile but no SMS code. It is reached only
     * from the rebind dialog, after bing has already sent a verified code. A success status
     * continues to loginToWX exactly as bing does.
     */
    private void bingUpdate(String phoneNumber) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "bind_update_mobile");
        map.put("userId", userId);
        map.put("mobile", phoneNumber);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)){
                        showToast(statusStr);
                    }else {
                        loginToWX();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Builds the profile sent to the server, using fallbacks: an empty name falls back to
     * screen_name, an empty profile_image_url falls back to iconurl, and gender "男" maps to "1"
     * while any other value maps to "2". The WXLoginBean is serialized to JSON and sent as
     * basicInformation alongside openId, unionid and the fixed uniqueId "app".
     */
    private void loginToWX() {

        WXLoginBean wxLoginBean = new WXLoginBean(TextUtils.isEmpty(name) ? screen_name : name,
                TextUtils.isEmpty(profile_image_url) ? iconurl : profile_image_url, gender.equals("男") ? "1" : "2");
        Map<String, String> map = new HashMap<>();
        map.put("method", "scan_qrcode_login");
        map.put("openId", openId);
        map.put("unionid", unionid);
        map.put("basicInformation", new Gson().toJson(wxLoginBean));
        map.put("uniqueId", "app");
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }
                    // Hands on the raw result string rather than the parsed JSONObject, so
                    // saveLoginData parses the response a second time.
                    saveLoginData(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

}

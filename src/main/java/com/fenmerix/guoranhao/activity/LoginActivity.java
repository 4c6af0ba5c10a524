/*
 * Drives the login screen, which offers three ways to sign in: phone plus password, phone plus SMS
 * code guarded by a picture captcha, and a WeChatSignIn callback. Each way checks its inputs
 * locally, sends a form to the same API with a different "method" value, and passes a reply whose
 * statusCode is "100000" to saveLoginData. That method either stores the session in
 * SharedPreferencesUtil and opens MainActivity, or hands the WeChat fields to LoginToWxActivity.
 * The captcha key from getVerification, the captcha text and the countdown counter are shared
 * fields, so the captcha must be fetched before an SMS code can be requested.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.rule.DescToSafetyActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.LoginBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.AlertDialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import wxsignin.WeChatSignIn;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private ImageView iv_agree, iv_code;
    /**
     * Consent flag flipped by the iv_agree checkbox; all three login paths refuse to run while it
     * is false, but requesting an SMS code does not check it.
     */
    private boolean isAgree = false;
    private TextView tv_pwd_login, tv_dynamic_login;
    //账号密码登录
    private EditText et_account, et_password;
    private Button btn_login_mima;
    private LinearLayout ll_login_mima, ll_reg_mima;
    //手机验证码登录
    private EditText et_phone, et_number;
    private Button btn_get_yanzheng, btn_login_yanzhengma;
    private LinearLayout ll_login_yanzheng, ll_reg_yanzhengma;
    private EditText et_code;
    //协议
    private TextView protocol;
    //微信登录
    private ImageView iv_used_wx;
    /**
     * Filled only inside the WeChatSignIn completion callback; saveLoginData later forwards them
     * as extras when the account has no mobile number.
     */
    private String unionid, openId;
    /**
     * Captcha key from the latest getVerification reply; getSmsCode sends it so the server can
     * pair it with the typed captcha text.
     */
    private String picKey;
    /**
     * Captcha text the user typed, re-read from et_code on each SMS request or SMS login click
     * before it is used.
     */
    private String picCode;
    private String screen_name, profile_image_url;
    private String name, iconurl;
    private String gender;
    private TextView broadcast_title, broadcast_content,platform;
    private PopupWindow pop;

    @Override
    protected void initView() {
        setTitle("登录");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_agree = (ImageView) findViewById(R.id.iv_agree);
        tv_pwd_login = (TextView) findViewById(R.id.tv_pwd_login);
        tv_dynamic_login = (TextView) findViewById(R.id.tv_dynamic_login);
        //密码界面
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login_mima = (Button) findViewById(R.id.btn_login_mima);
        ll_login_mima = (LinearLayout) findViewById(R.id.ll_login_mima);
        ll_reg_mima = (LinearLayout) findViewById(R.id.ll_reg_mima);
        //动态验证码
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_number = (EditText) findViewById(R.id.et_number);
        btn_get_yanzheng = (Button) findViewById(R.id.btn_get_yanzheng);
        btn_login_yanzhengma = (Button) findViewById(R.id.btn_login_yanzhengma);
        ll_login_yanzheng = (LinearLayout) findViewById(R.id.ll_login_yanzheng);
        ll_reg_yanzhengma = (LinearLayout) findViewById(R.id.ll_reg_yanzhengma);
        //图片验证码
        et_code = (EditText) findViewById(R.id.et_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        //设置图片点击事件
        iv_code.setOnClickListener(this);
        //用户协议
        protocol = (TextView) findViewById(R.id.protocol);
        //微信登录
        iv_used_wx = (ImageView) findViewById(R.id.iv_used_wx);
        iv_agree.setOnClickListener(this);
        tv_dynamic_login.setOnClickListener(this);
        tv_pwd_login.setOnClickListener(this);
        btn_get_yanzheng.setOnClickListener(this);
        btn_login_yanzhengma.setOnClickListener(this);
        btn_login_mima.setOnClickListener(this);
        ll_reg_mima.setOnClickListener(this);
        ll_reg_yanzhengma.setOnClickListener(this);
        protocol.setOnClickListener(this);
        iv_used_wx.setOnClickListener(this);
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_login;
    }

    /**
     * Loads a captcha image as soon as the screen's data phase starts, so picKey is set before the
     * user can ask for an SMS code.
     */
    @Override
    protected void initNetData() {
        getVerification();
    }

    /**
     * Drops pending countdown ticks so the self-repeating handler stops touching this screen's
     * views once it is destroyed.
     */
    @Override
    protected void customDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Toggles the checkbox icon first, then the flag, so the icon always shows the state
            // the flag is about to take.
            case R.id.iv_agree:
                if (!isAgree) {
                    iv_agree.setImageResource(R.mipmap.ic_choosed);
                } else {
                    iv_agree.setImageResource(R.mipmap.ic_un_choosed);
                }
                isAgree = !isAgree;
                break;
            case R.id.tv_pwd_login:   //切换到密码登录
                tv_pwd_login.setTextColor(getResources().getColor(R.color.black));
                tv_pwd_login.setBackgroundColor(getResources().getColor(R.color.white));
                tv_dynamic_login.setTextColor(getResources().getColor(R.color.gray));
                tv_dynamic_login.setBackgroundColor(getResources().getColor(R.color.main_bg));
                ll_login_mima.setVisibility(View.VISIBLE);
                ll_login_yanzheng.setVisibility(View.GONE);
                break;
            case R.id.tv_dynamic_login:   //切换到验证码登录
                tv_pwd_login.setTextColor(getResources().getColor(R.color.gray));
                tv_pwd_login.setBackgroundColor(getResources().getColor(R.color.main_bg));
                tv_dynamic_login.setTextColor(getResources().getColor(R.color.black));
                tv_dynamic_login.setBackgroundColor(getResources().getColor(R.color.white));
                ll_login_mima.setVisibility(View.GONE);
                ll_login_yanzheng.setVisibility(View.VISIBLE);
                break;
            // Checks run in a fixed order (phone format, non-empty password, consent) and stop at
            // the first failure with a single toast.
            case R.id.btn_login_mima:   //密码登录
                String mimaPhone = et_account.getText().toString().trim();
                String mima = et_password.getText().toString().trim();
                //手机号验证
                if (!DisplayUtils.isPhoneNumber(mimaPhone)) {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                    return;
                }
                //判断是否输入密码
                if (TextUtils.isEmpty(mima)) {
                    showToast(getResources().getString(R.string.input_pwd_prompt));
                    return;
                }
                if (!isAgree) {
                    showToast("同意相关隐私政策才可登录");
                    return;
                }
                loginToPwd(mimaPhone,mima);
                break;
            // The SMS code request needs a valid phone and non-empty captcha text, but not the
            // consent flag.
            case R.id.btn_get_yanzheng: //动态验证码获取
                String phone = et_phone.getText().toString().trim();
                if (!DisplayUtils.isPhoneNumber(phone)) {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                    return;
                }
                //判断是否有验证码
                picCode = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(picCode)) {
                    showToast(getResources().getString(R.string.verification_code));
                    return;
                }
                getSmsCode(phone);
                break;
            // Checks phone format, a non-empty SMS code of exactly six characters, non-empty
            // captcha text and consent; only phone and SMS code are sent by loginToCode.
            case R.id.btn_login_yanzhengma:  //动态验证码登录
                String phoneNumber = et_phone.getText().toString().trim();
                String number = et_number.getText().toString().trim();
                //图片验证码添加
                picCode = et_code.getText().toString().trim();
                //判断手机号是否输入正确
                if (!DisplayUtils.isPhoneNumber(phoneNumber)) {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                    return;
                }
                //判断是否有验证码
                if (TextUtils.isEmpty(number)) {
                    showToast(getResources().getString(R.string.input_sms_code_prompt));
                    return;
                }
                //判断验证码位数
                if (number.length() != 6) {
                    showToast(getResources().getString(R.string.input_sms_code_length_prompt));
                    return;
                }

                //图片验证码
                if (TextUtils.isEmpty(picCode)) {
                    showToast(getResources().getString(R.string.verification_code));
                    return;
                }
                if (!isAgree) {
                    showToast("同意相关隐私政策才可登录");
                    return;
                }
                loginToCode(phoneNumber, number);
                break;
            // Both register links, one on each login panel, lead to the same registration screen.
            case R.id.ll_reg_mima:  //注册
            case R.id.ll_reg_yanzhengma:
                startActivity(RegisteredActivity.class);
                break;
            case R.id.protocol:  //用户协议
                // The "descType" extra "3" selects which document DescToSafetyActivity shows.
                Intent intent = new Intent(LoginActivity.this, DescToSafetyActivity.class);
                intent.putExtra("descType", "3");
                startActivity(intent);
                break;
            case R.id.iv_code:
                getVerification();
                break;
            // Consent is checked before the external sign-in starts; the callback stores every
            // returned field before calling loginToWX, so saveLoginData can reuse them.
            case R.id.iv_used_wx:
                if (!isAgree) {
                    showToast("同意相关隐私政策才可登录");
                    return;
                }
                WeChatSignIn.signIn(new WeChatSignIn.Listener() {
                    @Override
                    public void onComplete(Map<String, String> wx) {
                        name = wx.get("name");
                        screen_name = wx.get("screen_name");
                        iconurl = wx.get("iconurl");
                        profile_image_url = wx.get("profile_image_url");
                        gender = wx.get("gender");
                        unionid = wx.get("unionid");
                        openId = wx.get("openid");
                        loginToWX(name, screen_name, iconurl, profile_image_url, gender, unionid, openId);
                    }
                });
                break;
        }
    }

    /**
     * Confirmation dialog used when password login returns status "100200"; cancel just closes it,
     * and the positive button opens registration.
     */
    private void deleteIngNotice(String msg) {
        new AlertDialog(LoginActivity.this).builder().setCanceledOnTouchOutside(false).setTitle("提示").setMsg(msg)
                .setNegativeButton("取消", R.color.gray, null)
                .setPositiveButton("去注册", R.color.main_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(RegisteredActivity.class);

                    }
                }).show();
    }

    /**
     * 保存登录后的数据
     *
     * @param json
     */
    private void saveLoginData(String json) {
        // Parses the full reply as ResultsData<LoginBean>, so callers must pass the entire
        // response JSON, not only its "data" part.
        Type type = new TypeToken<ResultsData<LoginBean>>() {
        }.getType();
        ResultsData<LoginBean> loginBean = new Gson().fromJson(json, type);
        LoginBean loginBeans = loginBean.getData();
        LoginBean.CuserInfoBean cuserInfo = loginBeans.getCuserInfo();
        // An empty mobile number sends the user to LoginToWxActivity with the server user id and
        // the stored WeChat fields, and this screen stays open; no session data is saved on that
        // path.
        if (TextUtils.isEmpty(cuserInfo.getMobile())) {  //微信登录
            Intent intent = new Intent(LoginActivity.this, LoginToWxActivity.class);
            intent.putExtra("userId", cuserInfo.getId());
            intent.putExtra("name", name);
            intent.putExtra("screen_name", screen_name);
            intent.putExtra("profile_image_url", profile_image_url);
            intent.putExtra("iconurl", iconurl);
            intent.putExtra("gender", gender);
            intent.putExtra("unionid", unionid);
            intent.putExtra("openId", openId);
            startActivity(intent);
        } else {
            //登录成功后，存储登录数据
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, true);  //登录成功
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.tokenId, loginBeans.getTokenId());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.secretKey, loginBeans.getSecretKey());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.userId, cuserInfo.getId());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.userName, cuserInfo.getPetName());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.userAccount, cuserInfo.getMobile());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.userGrade, cuserInfo.getUserGrade());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.userFaceImg, cuserInfo.getFaceImg());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.isVip, cuserInfo.getIsVip());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.isbeforeIsVip, cuserInfo.getBeforeIsVip());
            //判断用户是 不是设置支付密码
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.payPassword, cuserInfo.getPayPassword());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.loginPassword, cuserInfo.getPassword());
            // The source value is the user id with a "userId" prefix, e.g. id 42 gives "userId42";
            // sign stores the same secret key as secretKey.
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.source, "userId" + cuserInfo.getId());
            SharedPreferencesUtil.setValue(SharedPreferencesUtil.sign, loginBeans.getSecretKey());
            //登录后显示到用户中心
            showToast("登录成功");
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // The "mine" extra for GO_TO_MAIN asks MainActivity for its user tab; finish() then
            // removes the login screen from the back stack.
            intent.putExtra(MainApplication.GO_TO_MAIN, "mine");
            startActivity(intent);
            finish();
        }
    }

    //获取图片验证码
    private void getVerification() {
        // Runs at startup and on every tap of the captcha image; each success replaces both the
        // picture and picKey, so an older captcha text no longer matches.
        Map<String, String> map = new HashMap<>();
        map.put("method", "verification");
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String message = jsonObject.optString("statusStr");
                    // Any status other than "100000" shows the server's statusStr and leaves the
                    // previous image and key in place.
                    if (!"100000".equals(statusCode)) {
                        showToast(message);
                        return;
                    }
                    String data = jsonObject.optString("data");
                    JSONObject retJson = new JSONObject(data);
                    String code = retJson.optString("code");
                    String key = retJson.optString("key");
                    // The "code" string is turned into a Bitmap by DisplayUtils.sendImage; "key"
                    // identifies this captcha for the later SMS request.
                    Bitmap bitmap = DisplayUtils.sendImage(code);
                    iv_code.setImageBitmap(bitmap);
                    picKey = key;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Sends the phone, captcha text and captcha key; on success it starts the countdown and
     * disables the button, which the handler re-enables when the count reaches zero.
     */
    private void getSmsCode(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "send_sms");
        params.put("mobile", phone);
        params.put("authcode", picCode);
        params.put("key", picKey);
        // Type "5" marks the SMS code as a login code in this request.
        params.put("type", "5");  //登录验证码
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String message = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(message);
                        return;
                    }
                    showToast(getResources().getString(R.string.send_code_success));
                    // Message 0 starts the one-second countdown loop in handler.
                    handler.sendEmptyMessage(0);
                    btn_get_yanzheng.setEnabled(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Countdown driven by messages: what 0 shows the remaining seconds and reposts itself after
     * 1000 ms, and any other value resets the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: time starts at 60, so the label shows 60, 59, and on to 0, 61 updates about a
            // second apart, and the 0 tick sends message 1.
            if (msg.what == 0) {
                et_number.setEnabled(true);
                btn_get_yanzheng.setText("(" + time + "s后可重试)");
                if (time == 00) {
                    handler.sendEmptyMessage(1);
                } else {
                    time--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                // Resets the counter to 60 so the next successful SMS request counts down from the
                // start again.
                time = 60;
                btn_get_yanzheng.setText("重新获取");
                btn_get_yanzheng.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Seconds left before another SMS code may be requested; only the handler changes it.
     */
    int time = 60;

    /**
     * 接口(动态登录)
     *
     * @param phone
     * @param code
     */
    private void loginToCode(String phone, String code) {
        // Dynamic login sends only phone and SMS code; the captcha text checked in onClick is not
        // part of this request.
        Map<String, String> params = new HashMap<>();
        params.put("method", "dynamic_login2");
        params.put("mobile", phone);
        params.put("smsCode", code);
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String message = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        showToast(message);
                        return;
                    }
                    // The whole raw reply goes to saveLoginData, which re-parses it into typed
                    // beans.
                    saveLoginData(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 登录(密码登录)
     *
     * @param phone
     * @param password
     */
    private void loginToPwd(String phone, String password) {
        // The password is passed through Md5Util.encryptt before sending, so the plain text never
        // goes into the form.
        Map<String, String> map = new HashMap<>();
        map.put("method", "login2");
        map.put("mobile", phone);
        map.put("password", Md5Util.encryptt(password));
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String statusCode = jsonObject.optString("statusCode");
                    String message = jsonObject.optString("statusStr");
                    if (!"100000".equals(statusCode)) {
                        // Status "100200" opens the register dialog with the server message
                        // instead of a toast.
                        if (statusCode.equals("100200")) {
                            deleteIngNotice(message);
                            return;
                        }
                        showToast(message);
                        return;
                    }
                    saveLoginData(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String json) {
                // Unlike the other requests, a network failure here shows a fixed retry message.
                showToast("登录失败，请稍后重试");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 微信登录成功,发送到后台
     *
     * @param screen_name
     */
    private void loginToWX(String name, String screen_name, String iconurl, String profile_image_url, String gender, String unionid, String openId) {
        // Prefers name over screen_name and iconurl over profile_image_url, using the second only
        // when the first is null or empty.
        String nickName = TextUtils.isEmpty(name) ? screen_name : name;
        String avatarUrl = TextUtils.isEmpty(iconurl) ? profile_image_url : iconurl;
        // Gender "男" maps to "1"; every other value, including an empty string, maps to "2".
        if (gender.equals("男")) {
            gender = "1";
        } else {
            gender = "2";
        }
        // Joins the fields with "@", e.g. name "A", empty iconurl, profile_image_url "p", gender
        // "男" gives "nickName=A@avatarUrl=p@gender=1".
        String otherInfo = "nickName=" + nickName + "@" + "avatarUrl=" + avatarUrl + "@" + "gender=" + gender;

        // This path uses the Retrofit-based NetCenter rather than MyHttpRequest, with the fixed
        // method "scan_qrcode_login" and client type "app".
        NetCenter netCenter = new NetCenter<>();
        netCenter.GetNetCenter(this, RetrofitBuilder.CreateApi(this).
                loginToWX("scan_qrcode_login", openId, unionid, otherInfo, "app"), new ResponseCallback() {
            @Override
            public void OK(Object result) {
                // The result arrives as an already-parsed object, so it is turned back into JSON
                // text for saveLoginData, which expects the raw reply format.
                Gson gson = new Gson();
                String json = gson.toJson(result);
                saveLoginData(json);

            }

            @Override
            public void Fail(Throwable e) {
            }

            @Override
            public void Complete() {

            }
        });


    }


}

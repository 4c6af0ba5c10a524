/*
 * First step of setting the payment password: it proves the user holds the account's phone by SMS
 * before opening SettingPayPwd2Activity. initNetData loads the account and any fromJump or
 * orderCode extras. The send button requests a code and starts a one-second Handler countdown, and
 * the check button posts the typed code for verification. A success status opens step two with the
 * extras passed on and closes this screen.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class SettingPayPwdActivity extends BaseActivity {

    private Button btn_get_yanzheng;
    private EditText et_number;
    private TextView tv_account;
    private TextView tv_check;
    /**
     * Starts empty so the phone check has a value before initNetData replaces it with the stored
     * account.
     */
    private String account = "";
    private String fromJump = "";
    private String orderCode = "";
    /**
     * Kept so payToCode can tell whether to pass the order extras on to step two.
     */
    private Bundle extras;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_setting_pay_pwd;
    }

    @Override
    protected void initView() {
        // An empty stored pay password selects the "set" title and any stored value selects the
        // "change" title.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.payPassword))) {
            setTitle("设置支付密码");
        } else {
            setTitle("修改支付密码");
        }
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_account = findViewById(R.id.tv_account);
        btn_get_yanzheng = findViewById(R.id.btn_get_yanzheng);
        et_number = findViewById(R.id.et_number);
        tv_check = findViewById(R.id.tv_check);
        btn_get_yanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on account loaded in initNetData; an account that fails the phone check
                // sends no request.
                if(DisplayUtils.isPhoneNumber(account)){
                    getSmsCode(account);
                }else {
                    showToast("当前账号的手机号码格式不正确");
                }
            }
        });
        tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed code is sent as typed; an empty or wrong code is left for the
                    // server to reject with its statusStr.
                    payToCode(account, et_number.getText().toString().trim());
                }
            });
    }

    @Override
    protected void customDestroy() {
        // A null token removes every pending message, so the countdown stops posting to views
        // after the screen closes.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initNetData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            fromJump = extras.getString("fromJump");
            orderCode = extras.getString("orderCode");
        }
        // The displayed account is the number the code is sent to and later checked against.
        account = SharedPreferencesUtil.getValue(SharedPreferencesUtil.userAccount);
        tv_account.setText(account);
    }

    /**
     * 获取验证码
     */
    private void getSmsCode(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "pay_update_send_sms");
        map.put("mobile", mobile);
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do",
                map, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSucceed(String result) {
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            String statusCode = jsonData.optString("statusCode");
                            String statusStr = jsonData.optString("statusStr");
                            if ("100000".equals(statusCode)) {
                                showToast(getResources().getString(R.string.send_code_success));
                                // Starts the countdown and disables the button until the handler
                                // re-enables it.
                                handler.sendEmptyMessage(0);
                                btn_get_yanzheng.setEnabled(false);
                            } else {
                                showToast(statusStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String ex) {
                    }
                });
    }

    /**
     * 倒计时
     */
    int time = 60;
    /**
     * Message 0 shows the remaining seconds and posts itself again after one second; message 1
     * resets. From 60 the label shows 60 down to 0, which is 61 ticks. Then message 1 sets time
     * back to 60, shows the retry text and re-enables the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                et_number.setEnabled(true);
                btn_get_yanzheng.setText("(" + time + "s后可重试)");
                if (time == 0) {
                    // Sent once the label already shows 0s; the reset runs in the other branch.
                    handler.sendEmptyMessage(1);
                } else {
                    time--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                time = 60;
                btn_get_yanzheng.setText("重新获取");
                btn_get_yanzheng.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    private void payToCode(String mobile, String smsCode) {
        Map<String, String> map = new HashMap<>();
        // This call only verifies the code; the password itself is chosen and posted in
        // SettingPayPwd2Activity.
        map.put("method", "pay_update_sms_verify");
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do",
                map, new RequestCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSucceed(String result) {
                        try {
                            JSONObject jsonData = new JSONObject(result);
                            String statusCode = jsonData.optString("statusCode");
                            String statusStr = jsonData.optString("statusStr");
                            if ("100000".equals(statusCode)) {
                                Intent intent = new Intent(SettingPayPwdActivity.this, SettingPayPwd2Activity.class);
                                // Extras are passed on only when this screen received them, so
                                // step two gets a non-null Bundle exactly when this one did and
                                // then opens order details after success.
                                if (extras != null) {
                                    intent.putExtra("fromJump", fromJump);
                                    intent.putExtra("orderCode", orderCode);
                                }
                                startActivity(intent);
                                // Finishing removes the verification step, so going back from step
                                // two returns to whatever opened this screen.
                                finish();
                            } else {
                                showToast(statusStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String ex) {
                    }
                });
    }
}

/*
 * Lets a logged-in user set or change the login password after SMS verification. initNetData loads
 * the stored account, and both the send-code button and the change request reuse it. Sending a
 * code starts a Handler countdown that keeps the button disabled until it ends. Saving runs
 * checkData, posts the hashed passwords, and on success ends the server session before clearing
 * local login data and opening MainActivity's mine tab. customDestroy drops the countdown's
 * pending messages.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.NetUtil;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置登录密码
 */
public class SettingLoginPwdActivity extends BaseActivity {

    /**
     * tv_save works as the save button; its click runs checkData.
     */
    private TextView tv_account, tv_save;
    private Button btn_get_yanzheng;
    private EditText et_number, et_newPassWord, et_confirmPassword;
    /**
     * Read from preferences in initNetData; used as the SMS target and as the mobile field of the
     * change request.
     */
    private String account;
    /**
     * Trimmed form values captured by checkData and read later by changeLoginPwd, so checkData
     * must fill them before the request is built.
     */
    private String code, s_newPwd, s_newPwd2;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_setting_login_pwd;
    }

    @Override
    protected void initView() {
        // An empty stored login password selects the "set" title and any stored value selects the
        // "change" title; only the wording differs, and the flow is the same.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.loginPassword))){
            setTitle("设置登录密码");
        }else {
            setTitle("修改登录密码");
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
        et_newPassWord = findViewById(R.id.et_newPassWord);
        et_confirmPassword = findViewById(R.id.et_confirmPassword);
        tv_save = findViewById(R.id.tv_save);
        btn_get_yanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depends on account having been loaded by initNetData; an account that fails the
                // phone check never reaches the server.
                if(DisplayUtils.isPhoneNumber(account)){
                    getSmsCode(account);
                }else {
                    showToast("当前账号的手机号码格式不正确");
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
    }

    @Override
    protected void customDestroy() {
        // A null token removes every pending message of this handler, so the self-posting
        // countdown stops instead of updating views after the screen closes.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initNetData() {
        account = SharedPreferencesUtil.getValue(SharedPreferencesUtil.userAccount);
        tv_account.setText(account);
    }

    /**
     * Checks run in a fixed order and stop at the first problem with a toast: network, code, new
     * password, confirmation, then equality. Example: code "123456" with passwords "abc" and "abd"
     * passes the empty checks and stops at the mismatch toast.
     */
    void checkData() {
        if (!NetUtil.isNetworkAvailable()) {
            showToast("当前网络连接不可用");
            return;
        }
        // Inputs are trimmed, so leading or trailing spaces in a password are never sent.
        code = et_number.getText().toString().trim();
        s_newPwd = et_newPassWord.getText().toString().trim();
        s_newPwd2 = et_confirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入手机验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(s_newPwd)) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(s_newPwd2)) {
            Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!s_newPwd.equals(s_newPwd2)) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }

        changeLoginPwd();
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
                            // "100000" is the success status checked by every request in these
                            // screens; any other status shows the server's statusStr.
                            if ("100000".equals(statusCode)) {
                                showToast(getResources().getString(R.string.send_code_success));
                                // Starts the countdown and disables the button, so another code
                                // cannot be requested until the handler re-enables it.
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
     * Runs the resend countdown on the thread that created it. Message 0 shows the remaining
     * seconds and posts itself again one second later. Message 1 resets the countdown. Starting
     * from 60, the label shows 60, 59 … 0, which is 61 ticks about one second apart. At 0, message
     * 1 sets time back to 60, shows the retry text and re-enables the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                et_number.setEnabled(true);
                btn_get_yanzheng.setText("(" + time + "s后可重试)");
                if (time == 0) {
                    // Reached after the label already shows 0s; the reset itself happens in the
                    // other branch.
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

    /**
     * 登录密码修改
     */
    private void changeLoginPwd() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "update_pwd_by_smscode");
        // userId comes from preferences, and mobile is the same account the code was sent to.
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("mobile", account);
        map.put("smsCode", code);
        // Both fields are hashed with Md5Util.encryptt; checkData has already made sure the plain
        // texts match.
        map.put("newPwd", Md5Util.encryptt(s_newPwd));
        map.put("confirmPwd", Md5Util.encryptt(s_newPwd2));
        MyHttpRequest.getInstance().post(SettingLoginPwdActivity.this, "https://api.fruitshop.example/server/api.do",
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
                                // Only a success status leads to logout; the session is ended on
                                // the server through gotoLogout before any local data is cleared.
                                gotoLogout();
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
     * 退出登录
     */
    private void gotoLogout() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "logout");
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        // Posts the stored tokenId so the server ends the session that used the old password.
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", map,
                new RequestCallback() {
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
                                // A success status and a network failure both lead to local
                                // logout; only a non-success status keeps the user here with the
                                // server message.
                                backToMineLoggedOut();
                            } else {
                                showToast(statusStr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onFailed(String ex) {
                        // A failed logout request still clears the local login, because the
                        // password change has already succeeded.
                        backToMineLoggedOut();
                    }
                });
    }

    /**
     * The password has changed: the local login is cleared and the mine tab opens, asking for a
     * new login.
     */
    private void backToMineLoggedOut() {
        showToast("登录密码修改成功，请重新登录");
        // clearData wipes the stored preferences, and isLogin is then written false explicitly so
        // later reads see a logged-out state.
        SharedPreferencesUtil.clearData();
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, false);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(MainApplication.GO_TO_MAIN, "mine");
        startActivity(intent);
        finish();
    }
}

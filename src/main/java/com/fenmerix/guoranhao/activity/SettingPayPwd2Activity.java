/*
 * Second step of setting the payment password. The user types a six-digit code twice on a custom
 * keypad, and matching entries are hashed and posted to the server. Both key taps and the
 * PayEditText finish event lead to onFinishSetPwd, which uses time to tell the first entry from
 * the confirmation. On success the hashed password is stored locally; if the screen was opened
 * with extras, order details open before it closes.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGoodsActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.Keyboard;
import com.fenmerix.guoranhao.widget.PayEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPayPwd2Activity extends BaseActivity {

    /**
     * 1 while waiting for the first entry and 2 while waiting for the confirmation; only
     * onFinishSetPwd changes it.
     */
    private int time = 1;

    /**
     * Positions 0–8 are digits 1–9, 9 is delete, 10 is digit 0 and 11 is done; onKeyClick depends
     * on this order.
     */
    private static final String[] KEY = {"1", "2", "3", "4", "5", "6", "7",
            "8", "9", "<<", "0", "完成"};
    PayEditText payEditText;
    Keyboard keyboard;
    /**
     * password1 keeps the first entry while the field is cleared for the confirmation, and
     * password2 holds the second entry for comparison.
     */
    private StringBuffer password1;
    private StringBuffer password2;
    private String fromJump = "";
    private String orderCode = "";
    private Bundle extras;
    TextView tv_cash_tip;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_setting_pay_pwd2;
    }

    @Override
    protected void initView() {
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
        tv_cash_tip = findViewById(R.id.tv_cash_tip);
        payEditText = findViewById(R.id.PayEditText_pay);
        keyboard = findViewById(R.id.Keyboard_pay);
        keyboard.setKeyboardKeys(KEY);
        keyboard.setOnClickKeyboardListener(new Keyboard.OnClickKeyboardListener() {

            @Override
            public void onKeyClick(int position, String value) {
                // Positions 0–8 and 10 append their digit, e.g. position 10 appends "0"; position
                // 9 removes the last digit.
                if (position < 11 && position != 9) {
                    payEditText.add(value);
                } else if (position == 9) {
                    // 点击了删除数字
                    payEditText.remove();
                } else if (position == 11) {
                    // Empty or shorter than six digits gives a toast and leaves time unchanged;
                    // otherwise the entry counts as finished.
                    String password = payEditText.getText();
                    if (TextUtils.isEmpty(password)) {
                        showToast("请输入6位数字密码");
                        return;
                    }
                    if (password.length() < 6) {
                        showToast("密码不能少于6位");
                        return;
                    }
                    onFinishSetPwd();
                }
            }
        });
        payEditText.setOnInputFinishedListener(new PayEditText.OnInputFinishedListener() {
            @Override
            public void onInputFinished(String password) {
                // Same checks as the done key, applied when PayEditText itself reports the input
                // as finished.
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入6位数字密码");
                    return;
                }
                if (password.length() < 6) {
                    showToast("密码不能少于6位");
                    return;
                }
                onFinishSetPwd();
            }
        });
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void initNetData() {
        extras = getIntent().getExtras();
        if (extras != null) {
            // Filled only when SettingPayPwdActivity passed its own extras on.
            fromJump = extras.getString("fromJump");
            orderCode = extras.getString("orderCode");
        }
    }

    /**
     * 完成设置密码
     */
    private void onFinishSetPwd() {
        // Example: 123456 then 123456 posts the password; 123456 then 654321 shows a toast, clears
        // the field and sets time back to 1 for a new first entry.
        if (time == 1) {
            password1 = new StringBuffer(payEditText.getText());
            clearPassword();
            tv_cash_tip.setText("再次输入确认新的6位数字密码");
            time++;
        } else {
            password2 = new StringBuffer(payEditText.getText());
            if (TextUtils.equals(password1.toString(), password2.toString())) {
                // time stays at 2 here, so if the server rejects the request, the next entry is
                // compared with the stored password1 again.
                setCashPwd(password1.toString());
            } else {
                showToast("提现密码设置失败，请重新设置");
                clearPassword();
                tv_cash_tip.setText("输入6位数字");
                time = 1;
            }
        }
    }

    private void clearPassword() {
        // Six remove calls, one for each digit of the six-digit code the prompts ask for.
        for (int i = 0; i < 6; i++) {
            payEditText.remove();
        }
    }

    /**
     * 提现密码设置
     */
    private void setCashPwd(final String password) {
        Map<String, String> map = new HashMap<>();
        map.put("method", "pay_password_update");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // Both fields carry the same md5to hash because the two entries already matched.
        map.put("newPassword", Md5Util.md5to(password));
        map.put("confirmPwd", Md5Util.md5to(password));
        MyHttpRequest.getInstance().post(SettingPayPwd2Activity.this, "https://api.fruitshop.example/server/api.do",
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
                                showToast("支付密码设置成功");
                                // Storing the hash makes payPassword non-empty, so both
                                // pay-password screens show the "change" title the next time they
                                // open.
                                SharedPreferencesUtil.setValue(SharedPreferencesUtil.payPassword, Md5Util.md5to(password));
                                // Non-null extras means the flow started with order data; the
                                // order code is passed on under the key "OrderCode".
                                if (extras != null) {
                                    Intent intent = new Intent(SettingPayPwd2Activity.this, OrderDetailsToGoodsActivity.class);
                                    intent.putExtra("OrderCode", orderCode);
                                    startActivity(intent);
                                }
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

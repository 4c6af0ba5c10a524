/*
 * Checks an SMS code sent to the stored account's phone number before deletion. Tapping tv_send
 * calls getSmsCode, whose reply starts a once-per-second countdown through the handler and
 * disables tv_send until the countdown resets it. The watcher on et_code enables btn_next at six
 * or more characters. btn_next then requires exactly six before verifyCode sends the token, phone
 * and code. On status "100000" the result page opens with status true and this screen finishes;
 * otherwise the server's text is shown as a toast.
 */
package com.fenmerix.guoranhao.activity.delete;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.fenmerix.guoranhao.widget.ViolentClickListener;

/**
* 输入验证码
* DeleteAccountCheckActivity
*/ 
public class DeleteAccountCheckActivity extends BaseActivity {

    private TextView tv_phone, tv_send;
    private EditText et_code;
    private Button btn_next;

    /**
     * Read once in initView from the stored user account and reused by both requests.
     */
    private String mobile;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_delete_account_check;
    }

    @Override
    protected void initView() {
        setTitle("账号注销");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_phone = findViewById(R.id.tv_phone);
        et_code = findViewById(R.id.et_code);
        tv_send = findViewById(R.id.tv_send);
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click check is stricter than the watcher below: a seven-character entry
                // enables the button but is rejected here with the length prompt.
                String code = et_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast(getResources().getString(R.string.input_sms_code_prompt));
                    return;
                } else if (code.length() != 6) {
                    showToast(getResources().getString(R.string.input_sms_code_length_prompt));
                    return;
                }
                verifyCode(code);
            }
        });

        tv_send.setOnClickListener(new ViolentClickListener() {
            @Override
            protected void onSingleClick() {
                getSmsCode();
            }
        });
        mobile = SharedPreferencesUtil.getValue(SharedPreferencesUtil.userAccount);
        tv_phone.setText("请验证手机号" + mobile);
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables the button at six or more characters and greys it out and disables it
                // below that.
                if (s.toString().length() >= 6) {
                    btn_next.setBackgroundResource(R.drawable.radius_green_5);
                    btn_next.setEnabled(true);
                } else {
                    btn_next.setBackgroundResource(R.drawable.radius_gray_5);
                    btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initNetData() {

    }

    /**
     * Seconds left in the resend countdown, shared across handler ticks; the reset branch sets it
     * back to 60.
     */
    int time = 60;

    // what 0: countdown tick, otherwise: reset the resend button
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick shows the current value, then either decrements and reposts itself after 1000
            // ms, or at 0 posts the reset message. Starting from 60, the label runs from 60s down
            // to 0s: 61 labels over about 60 seconds.
            if (msg.what == 0) {
                // Each tick enables the code field, so input is available once a code has been
                // requested.
                et_code.setEnabled(true);
                tv_send.setText("重新发送("+time+"s)");
                tv_send.setTextColor(getResources().getColor(R.color.gray));
                if (time == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    time--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            } else {
                time = 60;
                tv_send.setText("重新获取");
                tv_send.setTextColor(getResources().getColor(R.color.blue));
                tv_send.setEnabled(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        new NetCenter().GetNetCenter(DeleteAccountCheckActivity.this,
                RetrofitBuilder.CreateApi(DeleteAccountCheckActivity.this).userCancellationSms("user_cancellation_sms", mobile),
                new ResponseCallback<ResultsData>() {
                    @Override
                    public void OK(ResultsData data) {
                        if ("100000".equals(data.getStatusCode())) {
                            showToast("验证码发送成功");
                        } else {
                            showToast(data.getStatusStr());
                        }
                        // The countdown starts whatever status code came back. tv_send is disabled
                        // right after posting, before the first tick runs, and only the handler's
                        // reset branch enables it again.
                        handler.sendEmptyMessage(0);
                        tv_send.setEnabled(false);
                    }

                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Fail(Throwable e) {

                    }
                });
    }

    /**
     * 校验验证码
     */
    private void verifyCode(String code) {
        new NetCenter().GetNetCenter(DeleteAccountCheckActivity.this,
                RetrofitBuilder.CreateApi(DeleteAccountCheckActivity.this).userCancellationSmsCheck("user_cancellation_sms_check",
                        SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId), mobile, code),
                new ResponseCallback<ResultsData>() {
                    @Override
                    public void OK(ResultsData data) {
                        if ("100000".equals(data.getStatusCode())) {
                            Intent intent = new Intent(DeleteAccountCheckActivity.this, DeleteAccountResultActivity.class);
                            intent.putExtra("status", true);
                            startActivity(intent);
                            // Finishing here removes the check page, so going back from the result
                            // page does not return to it.
                            finish();
                        } else {
                            showToast(data.getStatusStr());
                        }
                    }

                    @Override
                    public void Complete() {

                    }

                    @Override
                    public void Fail(Throwable e) {

                    }
                });
    }

    @Override
    protected void customDestroy() {
        // Drops pending messages so the self-reposting countdown stops touching views once the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

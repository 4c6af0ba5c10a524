/*
 * Runs a phone-number sign-up screen. When the screen opens it loads an image captcha. Once the
 * phone and captcha answer are filled in, it asks the server to text a code, and after local
 * checks it submits the registration. The key from the image response is kept in picKey and sent
 * with the text request, so the image must load before a text can be requested with a valid key.
 * Registration first asks the server whether the number can be used: plain success goes straight
 * to gotoReg, while a cancelled-account status first asks the user to confirm. After each
 * successful text request a Handler runs a 60-second countdown on the send button, and its queue
 * is cleared when the screen is destroyed.
 */
package com.fenmerix.guoranhao.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.NetCenter;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.https.ResponseCallback;
import com.fenmerix.guoranhao.https.RetrofitBuilder;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.utils.Md5Util;
import com.fenmerix.guoranhao.widget.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredActivity extends BaseActivity {
    private EditText et_phone, et_number, et_pwd, et_pwd_again,et_code;
    private Button btn_get_yanzheng, btn_reg;
    private ImageView iv_code;
    /**
     * Key returned with the latest captcha image. It stays null until the first image response
     * succeeds and is replaced on each refresh.
     */
    private String picKey;
    /**
     * Captcha answer typed by the user. It is reread from et_code on each send or register click
     * and read later by getSmsCode.
     */
    private String picCode;

    @Override
    protected void initView() {

        setTitle("注册");

        setBackAndLeftTitle("返回")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_number = (EditText) findViewById(R.id.et_number);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_again = (EditText) findViewById(R.id.et_pwd_again);
        btn_get_yanzheng = (Button) findViewById(R.id.btn_get_yanzheng);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        et_code = (EditText) findViewById(R.id.et_code);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        // The activity itself handles clicks on the captcha image and on both buttons, through
        // onClick below.
        iv_code.setOnClickListener(this);
        btn_get_yanzheng.setOnClickListener(this);
        btn_reg.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        // Loads the first captcha image as soon as network setup runs, so a key exists before the
        // user asks for a text.
        getVerification();
    }

    @Override
    protected void customDestroy() {
        // Drops pending countdown ticks so the delayed messages stop firing once the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_get_yanzheng:// 发送验证码
                String phone = et_phone.getText().toString().trim();
                if (!DisplayUtils.isPhoneNumber(phone)) {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                    return;
                }

                // Stored in the field rather than a local because getSmsCode reads picCode when it
                // builds its request.
                picCode = et_code.getText().toString().trim();
                if(TextUtils.isEmpty(picCode)){
                    showToast(getResources().getString(R.string.verification_code));
                    return;
                }
                getSmsCode(et_phone.getText().toString().trim());
                break;

            case R.id.iv_code:
                // Tapping the image fetches a new captcha and replaces picKey, so the next text
                // request carries the new key.
                getVerification();//获取验证码图片
                break;

            case R.id.btn_reg:// 注册

                String phone_ = et_phone.getText().toString().trim();
                String smsCode = et_number.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                String pwd2 = et_pwd_again.getText().toString().trim();
                // The checks run in order and stop at the first failure, each showing its own
                // prompt. For example, a 5-digit code passes the empty check but fails the length
                // check.
                picCode = et_code.getText().toString().trim();

                if (!DisplayUtils.isPhoneNumber(phone_)) {
                    showToast(getResources().getString(R.string.input_phone_number_prompt));
                    return;
                }

                if(TextUtils.isEmpty(smsCode)){
                    showToast(getResources().getString(R.string.input_sms_code_prompt));
                    return;
                }

                // The text code must be exactly 6 characters after trimming.
                if(smsCode.length()!=6){
                    showToast(getResources().getString(R.string.input_sms_code_length_prompt));
                    return;
                }

                if(TextUtils.isEmpty(pwd)){
                    showToast(getResources().getString(R.string.pwd_prompt));
                    return;
                }

                if(TextUtils.isEmpty(pwd2)){
                    showToast(getResources().getString(R.string.pwd_aggin_prompt));
                    return;
                }

                // Both entries are trimmed before comparing, so " abc" and "abc" count as equal.
                if(!pwd.equals(pwd2)){
                    showToast(getResources().getString(R.string.pwd_inconsistent_prompt));
                    return;
                }

                if(TextUtils.isEmpty(picCode)){
                    showToast(getResources().getString(R.string.verification_code));
                    return;
                }

                // This does not register directly. The server's answer about this number decides
                // whether registration proceeds, needs confirmation, or stops with a message.
                checkUserMobile(phone_, smsCode, pwd, pwd2);//判断手机号是否存在

                break;
        }
    }

    /**
     * Shown when the number belongs to a cancelled account. Only the confirm button continues to
     * gotoReg; cancel passes a null listener and just closes the dialog.
     */
    private void registerAgainNotice(final String phone_, final String smsCode, final String pwd, final String pwd2) {
        new AlertDialog(this)
                .builder()
                .setCanceledOnTouchOutside(false)
                .setTitle("确定重新注册吗？")
                .setMsg("当前手机号以前注册过果然好APP，并且已经完成注销。")
                .setNegativeButton("取消", R.color.gray,null)
                .setPositiveButton("确定", R.color.main_color, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoReg(phone_, smsCode, pwd, pwd2);
                    }
                })
                .show();
    }

    //获取验证码图片
    private void getVerification() {
        // Posts the verification method with no other parameters. Any non-success status is shown
        // as a toast, and the old image and key stay in place.
        Map<String,String> map = new HashMap<>();
        map.put("method","verification");

        MyHttpRequest.getInstance()
                .post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");

                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }

                    // The data field holds nested JSON text with the image code and its key. Parse
                    // errors are only logged, leaving picKey unchanged.
                    String data = jsonObject.optString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    String code = jsonObject1.optString("code");
                    String key = jsonObject1.optString("key");

                    // The returned code string is turned into the Bitmap shown in iv_code.
                    Bitmap bitmap = DisplayUtils.sendImage(code);
                    iv_code.setImageBitmap(bitmap);
                    // The key is saved only after the image is set, so if decoding throws, the old
                    // key is kept.
                    picKey = key;
                } catch (Exception e) {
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
     * 获取短信验证码
     * mobile   手机号码
     * type     短信验证码类型,固定1
     * authcode 图片验证码
     * key      图片验证码有效授权标识符，由获取图片验证码接口返回
     */
    private void getSmsCode(String phone) {
        // The request pairs the captcha answer with the key of the image it answers; type is fixed
        // to "1".
        Map<String,String> map = new HashMap<>();
        map.put("method","send_sms");
        map.put("mobile",phone);
        map.put("authcode",picCode);
        map.put("key",picKey);
        map.put("type","1");

        MyHttpRequest.getInstance()
                .post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
                
            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");

                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }

                    showToast(getResources().getString(R.string.send_code_success));

                    // 开始倒计时
                    handler.sendEmptyMessage(0);
                    // The countdown is started by the message sent just above. The button stays
                    // disabled until the handler's reset branch enables it again about 60 seconds
                    // later.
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
     * Both pwd and confirmPwd are built from pwd through Md5Util.encryptt.
     */
    private void gotoReg(String phone, String smsCode, String pwd, String pwd2) {
        Map<String,String> map = new HashMap<>();
        map.put("method","regist2");
        map.put("mobile",phone);
        map.put("smsCode",smsCode);
        map.put("pwd", Md5Util.encryptt(pwd));
        map.put("confirmPwd",Md5Util.encryptt(pwd));
        MyHttpRequest.getInstance()
                .post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {
                
            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");

                    if (!"100000".equals(statusCode)) {
                        showToast(statusStr);
                        return;
                    }

                    // On success the screen closes, returning to the screen that started it.
                    showToast("注册成功，请登录");
                    finish();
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
     * Seconds left on the countdown. It is shared by all ticks and set back to 60 when the
     * countdown ends.
     */
    int time = 60;
    /**
     * Message 0 is one tick: it shows the current value, then either schedules the next tick one
     * second later or, at zero, sends message 1 to reset. Starting at 60 the button shows 60 down
     * to 0, which is 61 labels over about 60 seconds, before "重新获取" appears and the button is
     * enabled again.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The code field is set enabled on every tick.
                et_number.setEnabled(true);
                btn_get_yanzheng.setText("(" + time + "s后可重试)");
                if (time == 0) {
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

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_registered;
    }

    private void checkUserMobile(final String phone, final String smsCode, final String pwd, final String pwd2) {

        NetCenter xxN = new NetCenter();
        // Goes through NetCenter with a Retrofit call instead of MyHttpRequest. The OK callback
        // casts its response to ResultsData.
        xxN.GetNetCenter(RegisteredActivity.this, RetrofitBuilder
                .CreateApi(this).checkUserMobile("check_user_mobile", phone), new ResponseCallback() {
            @Override
            public void OK(Object response) {
                ResultsData resultsData = (ResultsData) response;

                // Status 100000 continues straight to registration and 100200 asks for
                // confirmation first. Any other status is shown as a toast and nothing is sent.
                if("100000".equals(resultsData.getStatusCode())){
                    gotoReg(phone, smsCode, pwd, pwd2);

                }else if("100200".equals(resultsData.getStatusCode())){//当前手机已经注销了果然好账号，是否重新注册
                    registerAgainNotice(phone, smsCode, pwd, pwd2);

                }else{
                    RegisteredActivity.this.showToast(resultsData.getStatusStr());
                }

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

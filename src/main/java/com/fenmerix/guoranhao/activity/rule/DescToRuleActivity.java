/*
 * Shows one server-provided text chosen by the code extra. initView reads the code and picks a
 * title, and initNetData posts a grh_desc request carrying that code. The success callback parses
 * the JSON reply and passes the desc text through a Handler, which writes it into tv_content.
 */
package com.fenmerix.guoranhao.activity.rule;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DescToRuleActivity extends BaseActivity {

    private TextView tv_content;
    /**
     * Created with the field initialisers, so it is bound to the looper of the thread that builds
     * the activity, the main thread. Whatever thread the network callback runs on, setText
     * therefore runs on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = (String) msg.obj;
            tv_content.setText(content);
        }
    };
    /**
     * Default code; initView replaces it with the Intent extra before the request is built.
     */
    private String code = "LXFS-DESC";

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_safety_desc;
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void initView() {
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        code = getIntent().getStringExtra("code");
        // Five known codes set a title. Any other code leaves the title unset here, though the
        // request still goes out with that code.
        if(code.equals("LXFS-DESC")){
            setTitle("联系方式");
        }else if(code.equals("BYFW-COUPON-DESC")){
            setTitle("包月服务优惠说明");
        }else if(code.equals("YHQ-DESC")){
            setTitle("红包使用");
        }else if(code.equals("YHQS-DESC")){
            setTitle("验货与签收");
        }else if(code.equals("GUWM-DESC")){
            setTitle("关于我们");
        }
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initNetData() {
        gssSafetyDesc();
    }

    private void gssSafetyDesc() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "grh_desc");
        map.put("code", code);
        // onStart, onFinish and onFailed are empty, so a failed request leaves tv_content as the
        // layout defines it.
        MyHttpRequest.getInstance().post("https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a statusCode equal to the string 100000 continues. A different or
                    // absent statusCode returns here and nothing is shown.
                    if (!"100000".equals(jsonObject.optString("statusCode"))) {
                        return;
                    }
                    // optString gives the text of data whether the server sends it as a nested
                    // object or as a JSON string, so it is parsed a second time. If data is
                    // missing or is not an object, the constructor throws JSONException, which is
                    // only printed below.
                    String data = jsonObject.optString("data");
                    JSONObject resObject = new JSONObject(data);
                    String content = resObject.optString("desc");
                    Message message = new Message();
                    message.obj = content;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {

            }
        });
    }


}

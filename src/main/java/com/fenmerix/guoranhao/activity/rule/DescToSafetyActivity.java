/*
 * Shows one server-provided text selected by the descType extra. initView picks one of two titles
 * from descType, and initNetData requests grh_safety_desc with that descType and a fixed appType.
 * The desc field of a successful reply reaches tv_content through a Handler bound to the main
 * thread.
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

public class DescToSafetyActivity extends BaseActivity {

    private TextView tv_content;
    /**
     * Bound to the main looper at construction; it carries the text from the network callback to
     * setText on the main thread.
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
     * Overwritten in initView by the descType extra, which is then sent as the request parameter.
     */
    private String descType = "3";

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
        descType = getIntent().getStringExtra("descType");
        // Only 2 selects the first title; every other value, including this field's default of 3,
        // falls to the else branch.
        if(descType.equals("2")){
            setTitle("用户服务协议");
        }else {
            setTitle("隐私政策");
        }
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    protected void initNetData() {
        gssSafetyDesc();
    }

    private void gssSafetyDesc() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "grh_safety_desc");
        map.put("descType", descType);
        // appType is fixed at 1 for every request from this screen.
        map.put("appType", "1");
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
                    // Any other statusCode, or none at all, ends the callback silently and the
                    // text view stays unchanged.
                    if (!"100000".equals(jsonObject.optString("statusCode"))) {
                        return;
                    }
                    String data = jsonObject.optString("data");
                    // data is parsed again as its own object. A malformed value throws
                    // JSONException, which is only printed, so no text appears.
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

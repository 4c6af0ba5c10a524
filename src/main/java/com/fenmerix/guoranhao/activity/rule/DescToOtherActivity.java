package com.fenmerix.guoranhao.activity.rule;

import android.view.View;
import android.widget.TextView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.https.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方SDK隐私政策：extra "descType" 为 "gaode"（高德地图）或 "youmeng"（友盟），
 * 与 DescToSafetyActivity 一样用 grh_safety_desc 向服务器取文本。
 */
public class DescToOtherActivity extends BaseActivity {

    private TextView tv_content;
    private String descType;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_safety_desc;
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
        if ("gaode".equals(descType)) {
            setTitle("高德地图SDK隐私政策");
        } else {
            setTitle("友盟SDK隐私政策");
        }
        tv_content = findViewById(R.id.tv_content);
    }

    @Override
    protected void initNetData() {
        Map<String, String> map = new HashMap<>();
        map.put("method", "grh_safety_desc");
        map.put("descType", descType);
        map.put("appType", "1");
        MyHttpRequest.getInstance().post(UrlUtils.SERVE, map, new RequestCallback() {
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
                    if (!"100000".equals(jsonObject.optString("statusCode"))) {
                        return;
                    }
                    JSONObject resObject = new JSONObject(jsonObject.optString("data"));
                    tv_content.setText(resObject.optString("desc"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {

            }
        });
    }

    @Override
    protected void customDestroy() {

    }
}

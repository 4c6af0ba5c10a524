/*
 * Runs one scan when the page opens and routes the decoded text by the marker it contains: to
 * store payment, to a vending machine flow, or to a group-buy product, finishing itself after
 * each. A vending machine code opens ScanMachinePickupActivity when an "orderCode" extra came in.
 * Otherwise it posts a scan login request and finishes once the reply is parsed.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.view.View;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.details.DetailsToGroupActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import camera.ScanCamera;

/**
 * 扫一扫（首页、我的、订单页打开，订单页带 extra "orderCode"）
 * 门店收款码（含 firmId=）：扫码支付；
 * 售货机二维码（uniqueCode=…&randomCode=…）：带订单号时进入扫码取货，否则扫码登录售货机取货；
 * 拼团分享码（含 actId=）：拼团商品详情。
 */
public class ScanCodeActivity extends BaseActivity {

    /**
     * Null when the launcher passed no "orderCode" extra; that null is what sends a vending
     * machine code to the login path instead of the order pickup page.
     */
    private String orderCode;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void initView() {
        setTitle("扫一扫");
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initNetData() {
        // Read before scanning so dealResult can branch on it.
        orderCode = getIntent().getStringExtra("orderCode");
        String result = ScanCamera.scan();
        // A null scan result does nothing, leaving the page open until the user goes back.
        if (result != null) {
            dealResult(result);
        }
    }

    @Override
    protected void customDestroy() {

    }

    /**
     * 处理扫码结果
     */
    private void dealResult(String result) {
        // Markers are tested in this order, so text containing both "firmId=" and "uniqueCode=" is
        // treated as a store payment code.
        if (result.contains("firmId=")) {
            //门店收款码
            Intent intent = new Intent(this, ScanPayActivity.class);
            intent.putExtra("scanResult", result);
            startActivity(intent);
            finish();
        } else if (result.contains("uniqueCode=")) {
            //售货机二维码
            String uniqueCode = getParam(result, "uniqueCode");
            // A missing key yields "", which is passed on unchanged.
            String randomCode = getParam(result, "randomCode");
            if (orderCode != null) {
                Intent intent = new Intent(this, ScanMachinePickupActivity.class);
                intent.putExtra("uniqueCode", uniqueCode);
                intent.putExtra("randomCode", randomCode);
                intent.putExtra("orderCode", orderCode);
                startActivity(intent);
                finish();
            } else {
                scanLoginPickUp(uniqueCode, randomCode);
            }
        } else if (result.contains("actId=")) {
            //拼团分享码
            Intent intent = new Intent(this, DetailsToGroupActivity.class);
            intent.putExtra("actId", getParam(result, "actId"));
            startActivity(intent);
            finish();
        } else {
            showToast("无法识别该二维码");
            finish();
        }
    }

    /**
     * 取出 key=value 形式的参数值，没有时返回""
     */
    private String getParam(String result, String key) {
        // Example: in "uniqueCode=ab12&randomCode=9" the key "randomCode" is found at index 16,
        // the value starts at 27 and, with no "&" after it, "9" is returned whole; for
        // "uniqueCode" the rest starts "ab12&..." and is cut at the first "&", giving "ab12".
        int index = result.indexOf(key + "=");
        if (index < 0) {
            return "";
        }
        String value = result.substring(index + key.length() + 1);
        int end = value.indexOf("&");
        return end < 0 ? value : value.substring(0, end);
    }

    /**
     * 扫码登录售货机取货
     * method   scan_login_pick_up
     * userId、source、sign、tokenId
     * uniqueCode   机器唯一标识
     * randomCode   randomCode
     */
    private void scanLoginPickUp(String uniqueCode, String randomCode) {
        // The four identity values are read from SharedPreferencesUtil at call time, so they
        // reflect whatever was last stored there.
        Map<String, String> map = new HashMap<>();
        map.put("method", "scan_login_pick_up");
        map.put("userId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        // The literal "userId" followed by the stored id, for example "userId42".
        map.put("source", "userId" + SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign", SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("uniqueCode", uniqueCode);
        map.put("randomCode", randomCode);
        MyHttpRequest.getInstance().post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String statusCode = jsonObject.optString("statusCode");
                    String statusStr = jsonObject.optString("statusStr");
                    // Only statusCode "100000" counts as success; any other code shows the
                    // server's statusStr.
                    if ("100000".equals(statusCode)) {
                        showToast("扫码成功，请在售货机上取货");
                    } else {
                        showToast(statusStr);
                    }
                    // The page closes whichever message was shown.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("扫码登录失败，请重试");
                    finish();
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

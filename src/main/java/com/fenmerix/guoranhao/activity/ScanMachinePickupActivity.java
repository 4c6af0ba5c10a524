/*
 * Confirms a vending machine pickup after a scan. The machine and order codes arrive in the
 * launching Intent, and tapping pickup posts them to the server together with the stored user
 * credentials. A success status shows a short notice and closes the screen. Any other status shows
 * the server's message and leaves the screen open for another try. The cancel button simply closes
 * the screen without sending anything.
 */
package com.fenmerix.guoranhao.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WATM取货
 */

public class ScanMachinePickupActivity extends BaseActivity {
    private TextView tv_pickup;
    private TextView tv_cancel;
    /**
     * Filled from the Intent in initNetData. getStringExtra returns null for a missing extra,
     * which replaces these empty defaults.
     */
    private String uniqueCode="";
    private String randomCode="";
    private String orderCode="";
    @Override
    protected void initView() {

        setTitle("扫码取货");

        setBackAndLeftTitle("返回")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        tv_pickup = (TextView) findViewById(R.id.tv_pickup);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);

        tv_pickup.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        // All three values must be set here before watmPickUp builds its request from them.
        uniqueCode = getIntent().getStringExtra("uniqueCode");
        randomCode = getIntent().getStringExtra("randomCode");
        orderCode = getIntent().getStringExtra("orderCode");
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_pickup://立即取货
                watmPickUp();
                break;
            case R.id.tv_cancel://取消
                // Cancel sends nothing to the server.
                finish();
                break;
        }
    }

    /**
     *
     * 发送自动售货机取货指令
     * method   scan_confirm_pick_up
     * userId   用户ID
     * source   "userId"+用户id
     * sign     secretKey
     * tokenId  用户令牌标识
     * uniqueCode   机器唯一标识
     * randomCode   randomCode
     * orderCode    订单号
     */
    private void watmPickUp() {
        // User id, source, sign and token are read from SharedPreferencesUtil at click time, so
        // they reflect whatever is stored then. Source is the literal "userId" followed by the id;
        // for example, id 42 gives "userId42".
        Map<String,String> map = new HashMap<>();
        map.put("method","scan_confirm_pick_up");
        map.put("userId",SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("source","userId"+SharedPreferencesUtil.getValue(SharedPreferencesUtil.userId));
        map.put("sign",SharedPreferencesUtil.getValue(SharedPreferencesUtil.secretKey));
        map.put("tokenId",SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        map.put("uniqueCode",uniqueCode);
        map.put("randomCode",randomCode);
        map.put("orderCode",orderCode);

        MyHttpRequest.getInstance()
                .post(this, "https://api.shop.example/server/api.do", map, new RequestCallback() {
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
                                // Uses the application context, so the toast is not tied to this
                                // activity.
                                Toast.makeText(ScanMachinePickupActivity.this.getApplicationContext(), statusStr, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Toast.makeText(ScanMachinePickupActivity.this.getApplicationContext(), "即将出货，请稍后......", Toast.LENGTH_SHORT).show();
                            // Closes right after the toast. Because the toast uses the application
                            // context, the message still shows after the activity is gone.
                            finish();


                        } catch (JSONException e) {
                            // A malformed response is only logged: no message appears and the
                            // screen stays open.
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

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_scan_machine_pickup;
    }
}

/*
 * Shows the account settings screen, with entries for the login password, the pay password and
 * account deletion, plus logout. Each password entry reads as set or change depending on whether a
 * value is stored in shared preferences. Logout posts a request to the server and, on success,
 * empties the local cart, wipes stored preferences and returns to the main screen's mine tab. A
 * CartManager observer is registered when data loads and unregistered in customDestroy.
 */
package com.fenmerix.guoranhao.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmerix.guoranhao.MainApplication;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.delete.DeleteAccountActivity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.databaseUtils.CartManager;
import com.fenmerix.guoranhao.https.MyHttpRequest;
import com.fenmerix.guoranhao.https.RequestCallback;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    private LinearLayout ll_change_login_pwd, ll_change_pay_pwd, ll_delete_account;
    private TextView tv_logout, tv_login_pwd, tv_pay_pwd;
    /**
     * Created in initCartDb; gotoLogout and customDestroy both use it, so they rely on initNetData
     * having run.
     */
    private CartManager cartManager;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        setBackAndLeftTitle("返回").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle("设置");
        ll_change_login_pwd = findViewById(R.id.ll_change_login_pwd);
        ll_change_pay_pwd = findViewById(R.id.ll_change_pay_pwd);
        ll_delete_account = findViewById(R.id.ll_delete_account);
        tv_logout = findViewById(R.id.tv_logout);
        tv_login_pwd = findViewById(R.id.tv_login_pwd);
        tv_pay_pwd = findViewById(R.id.tv_pay_pwd);

        ll_change_login_pwd.setOnClickListener(this);
        ll_change_pay_pwd.setOnClickListener(this);
        ll_delete_account.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    protected void initNetData() {
        initCartDb();
        // 判断当前用户是否设置登录密码和支付密码
        if (TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.loginPassword))) {
            tv_login_pwd.setText("设置登录密码");
        } else {
            tv_login_pwd.setText("修改登录密码");
        }
        if (TextUtils.isEmpty(SharedPreferencesUtil.getValue(SharedPreferencesUtil.payPassword))) {
            tv_pay_pwd.setText("设置支付密码");
        } else {
            tv_pay_pwd.setText("修改支付密码");
        }
    }

    @Override
    public void onClick(View view) {
        // Passes the click to the base class first, then routes the three rows and the logout text
        // by view id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_change_login_pwd:
                startActivity(SettingLoginPwdActivity.class);
                break;
            case R.id.ll_change_pay_pwd:
                startActivity(SettingPayPwdActivity.class);
                break;
            case R.id.ll_delete_account:
                startActivity(DeleteAccountActivity.class);
                break;
            case R.id.tv_logout:
                gotoLogout();
                break;
        }
    }

    private void initCartDb() {
        cartManager = new CartManager(getActivity());
        // This registration is paired with unRegisterObserver in customDestroy; the update
        // callback does nothing on this screen.
        cartManager.registerOberver();
        cartManager.setCartUpdateListener(new CartManager.CartUpdateListener() {// 监听是否更新购物车
            @Override
            public void cartToUpdate() {
            }
        });
    }

    private void gotoLogout() {
        Map<String, String> params = new HashMap<>();
        // The request names its action in the method parameter and sends the stored token.
        params.put("method", "logout");
        params.put("tokenId", SharedPreferencesUtil.getValue(SharedPreferencesUtil.tokenId));
        MyHttpRequest.getInstance().post("https://api.fruitshop.example/server/api.do", params, new RequestCallback() {
            @Override
            public void onSucceed(String statusResult) {
                JSONObject json;
                String statusCode, statusStr;
                try {
                    json = new JSONObject(statusResult);
                    // optString yields an empty string for a missing key, so a reply without
                    // statusCode takes the else branch.
                    statusCode = json.optString("statusCode");
                    statusStr = json.optString("statusStr");
                    // Status 100000 is the only reply treated as a successful logout; any other
                    // code shows the server's status text.
                    if ("100000".equals(statusCode)) {
                        cartManager.deleteGoods(); //清空购物车
                        showToast("退出登录成功");
                        // clearData runs before isLogin is written, so the false login flag is
                        // what remains stored after the wipe.
                        SharedPreferencesUtil.clearData();
                        SharedPreferencesUtil.setValue(SharedPreferencesUtil.isLogin, false);
                        // Reopens the main screen with GO_TO_MAIN set to mine, then closes
                        // settings.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra(MainApplication.GO_TO_MAIN, "mine");
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(statusStr);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is printed, and a failure message is shown
                    // to the user.
                    e.printStackTrace();
                    showToast("退出登录失败");
                }
            }

            @Override
            public void onFailed(String ex) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void customDestroy() {
        cartManager.unRegisterObserver();
    }
}

/*
 * Receives the WeChat pay callback. The SDK object, built with the stored app id, hands the
 * launching intent to onResp. onResp picks a toast and the next screen from the wxGotoWhile and
 * wxOrderCode values saved before paying, then closes this screen. Only pay responses are handled,
 * and onReq does nothing.
 */
package com.fenmerix.guoranhao.wxapi;

import android.content.Intent;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.activity.SubmitGoodsOrderActivity;
import com.fenmerix.guoranhao.activity.SubmitGroupOrderActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGoodsActivity;
import com.fenmerix.guoranhao.activity.order.OrderDetailsToGroup0Activity;
import com.fenmerix.guoranhao.base.BaseActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：按支付前保存的 wxGotoWhile 跳转
 * goods：商品订单详情；group：支付成功后拼团订单页；wallet：回到钱包；orderRefresh：回到订单页刷新
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.activity_wx_pay_entry;
    }

    @Override
    protected void initView() {
        setTitle("支付结果");
    }

    @Override
    protected void initNetData() {
        // The app id is read from preferences; if it was never saved, getValue yields an empty
        // string.
        api = WXAPIFactory.createWXAPI(this, SharedPreferencesUtil.getValue(SharedPreferencesUtil.wxAppId), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for a callback delivered to an already open instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void customDestroy() {

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        // Only code 0 counts as success; every other code takes the failure path.
        boolean success = resp.errCode == 0;
        String gotoWhile = SharedPreferencesUtil.getValue(SharedPreferencesUtil.wxGotoWhile);
        String orderCode = SharedPreferencesUtil.getValue(SharedPreferencesUtil.wxOrderCode);
        if ("goods".equals(gotoWhile)) {
            //提交商品订单：成功或失败都进入订单详情
            showToast(success ? "支付成功" : "支付失败");
            Intent intent = new Intent(this, OrderDetailsToGoodsActivity.class);
            intent.putExtra("OrderCode", orderCode);
            startActivity(intent);
            // The submit screen is reached through its static instance and finished so that going
            // back skips it. It may already be gone, hence the null check.
            if (SubmitGoodsOrderActivity.instance != null) {
                SubmitGoodsOrderActivity.instance.finish();
            }
        } else if ("group".equals(gotoWhile)) {
            //提交拼团订单：成功进入支付成功页，失败留在提交页
            showToast(success ? "支付成功" : "支付失败");
            // On failure nothing is started, so finishing below returns to the submit screen.
            if (success) {
                Intent intent = new Intent(this, OrderDetailsToGroup0Activity.class);
                intent.putExtra("OrderCode", orderCode);
                startActivity(intent);
                if (SubmitGroupOrderActivity.instance != null) {
                    SubmitGroupOrderActivity.instance.finish();
                }
            }
        } else if ("wallet".equals(gotoWhile)) {
            //钱包充值：返回钱包，钱包在 onResume 刷新余额
            showToast(success ? "充值成功" : "充值失败");
        } else {
            //orderRefresh：返回订单列表或详情，在 onResume 刷新
            showToast(success ? "支付成功" : "支付失败");
        }
        // Runs for every pay response, so an empty or unknown wxGotoWhile also just shows a toast
        // and returns to the previous screen.
        finish();
    }
}

// Stand-in for com.tencent.mm.opensdk.openapi.WXAPIFactory (WeChat Pay is a billing service; no
// WeChat here; it answers unpaid). sendReq(PayReq) starts the app's own
// <packageName>.wxapi.WXPayEntryActivity with a cancelled pay response in the Intent extras
// EXTRA_ERR_CODE (int, -2), EXTRA_ERR_STR (String) and EXTRA_PREPAY_ID (String);
// handleIntent(intent, handler) turns those extras into a PayResp for handler.onResp.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    public static final String EXTRA_ERR_CODE = "wxpay_stub_errCode";
    public static final String EXTRA_ERR_STR = "wxpay_stub_errStr";
    public static final String EXTRA_PREPAY_ID = "wxpay_stub_prepayId";

    /** 用户取消 */
    private static final int ERR_USER_CANCEL = -2;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                intent.putExtra(EXTRA_ERR_STR, "用户取消");
                intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI (WeChat Pay is a billing service; no WeChat
// here). See WXAPIFactory for what the stand-in does.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

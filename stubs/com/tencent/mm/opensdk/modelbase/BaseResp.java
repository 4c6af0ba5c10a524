// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp (WeChat Pay is a billing service; no WeChat
// here): the base of the responses handed to IWXAPIEventHandler.onResp. errCode -2 = user cancelled.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}

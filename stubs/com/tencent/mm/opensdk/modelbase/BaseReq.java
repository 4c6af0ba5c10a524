// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq (WeChat Pay is a billing service; no WeChat
// here): the base of the requests the app sends.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}

// Stand-in for com.tencent.mm.opensdk.modelpay.PayResp (WeChat Pay is a billing service; no WeChat
// here): the pay response, always "user cancelled" (errCode -2) from this stand-in.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String prepayId;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}

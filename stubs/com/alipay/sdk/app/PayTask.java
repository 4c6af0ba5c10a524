// Stand-in for com.alipay.sdk.app.PayTask (Alipay is a billing service; no Alipay here; it answers
// unpaid): pay returns the result string of a payment the user cancelled, resultStatus 6001.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}

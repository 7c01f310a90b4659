// Stand-in for the Alipay SDK (not served; a billing service): it takes no payment and always answers unpaid,
// in Alipay's result form.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};result={};memo={unpaid: payment stand-in}";
    }
}

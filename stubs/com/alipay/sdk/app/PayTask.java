/*
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app), which is not served by any
 * Maven repository. It is a payment service: this stand-in takes no payment and always answers
 * that the order was not paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result form; status 4000 means the order was not paid.
     */
    public String pay(String orderInfo) {
        return "resultStatus={4000};memo={Alipay is not available};result={}";
    }
}

package com.telvanex.framework.natives;

import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs the Alipay payment on its own thread (the SDK blocks until the payer is done) and hands the
 * result text to the payment's handler.
 */
final class PayRunnable implements Runnable {

    final NativeAlipay alipay;
    final String payInfo;

    PayRunnable(NativeAlipay alipay, String payInfo) {
        this.alipay = alipay;
        this.payInfo = payInfo;
    }

    @Override
    public final void run() {
        String result = new PayTask(alipay.activity).pay(payInfo);
        Message msg = Message.obtain();
        msg.obj = result;
        alipay.payHandler.sendMessage(msg);
    }
}

/*
 * Receives the result text that PayRunnable sends from its worker thread. Because the handler is
 * bound to the main looper, it acts on that text on the UI thread.
 */
package com.telvanex.framework.natives;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Alipay result ("resultStatus={9000};memo={...};result={...}") on the main thread: a
 * paid order is submitted to the server, anything else opens the payment's page_no.
 */
final class PayResultHandler extends Handler {

    private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");
    private static final Pattern MEMO = Pattern.compile("memo=\\{([^}]*)\\}");

    final NativeAlipay alipay;

    PayResultHandler(NativeAlipay alipay) {
        super(Looper.getMainLooper());
        this.alipay = alipay;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null result becomes "", so both patterns miss and the payment takes the page_no path.
        String result = msg.obj == null ? "" : msg.obj.toString();
        if ("9000".equals(find(STATUS, result))) {
            alipay.finishAlipay();
        } else {
            String memo = find(MEMO, result);
            if (!TextUtils.isEmpty(memo)) {
                alipay.activity.toast(memo);
            }
            NativeAlipay.openFunction(alipay, alipay.pageNo);
        }
    }

    private static String find(Pattern pattern, String text) {
        Matcher m = pattern.matcher(text);
        // Only the first match counts, and the capture stops at the first "}". In
        // "resultStatus={9000};memo={}", STATUS yields "9000" and MEMO yields "". When there is no
        // match, the result is also "".
        return m.find() ? m.group(1) : "";
    }
}

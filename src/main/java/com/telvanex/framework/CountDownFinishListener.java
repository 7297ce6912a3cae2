/*
 * Timer callback for BaseActivity's background countdown. When the countdown finishes, it writes
 * the current time as text and the end type "02" to SettingsManager under BaseActivity's end keys.
 * Ticks do nothing.
 */
package com.telvanex.framework;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.widget.WeCountDownTimer;

import java.text.SimpleDateFormat;

final class CountDownFinishListener implements WeCountDownTimer.OnCountDownTimer {
    final BaseActivity activity;

    CountDownFinishListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public final void onFinish() {
        // 缓存时间点
        activity.countDownTimer.cancel();
        // HH is the 24-hour clock, and the default locale and time zone apply to the stored text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SettingsManager.getInstance(activity.getApplicationContext()).setValue(BaseActivity.KEY_END_TIME, dateFormat.format(System.currentTimeMillis()));
        SettingsManager.getInstance(activity.getApplicationContext()).setValue(BaseActivity.KEY_END_TYPE, "02");
    }

    public final void onTick(long millisUntilFinished) {
    }
}

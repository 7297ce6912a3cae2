/*
 * Wraps Android's CountDownTimer so tick and finish events go to a listener set at runtime instead
 * of to a subclass. Both callbacks are dropped while no listener is set, so a listener set after
 * start only receives later events.
 */
package com.telvanex.framework.widget;

import android.os.CountDownTimer;

public class WeCountDownTimer extends CountDownTimer {
  private OnCountDownTimer listener;

  public WeCountDownTimer(long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
  }

  @Override
  public void onFinish() {
    if (listener != null) {
      listener.onFinish();
    }
  }

  @Override
  public void onTick(long millisUntilFinished) {
    if (listener != null) {
      listener.onTick(millisUntilFinished);
    }
  }

  public void setOnCountDownTimer(OnCountDownTimer listener) {
    this.listener = listener;
  }

  public interface OnCountDownTimer {
    void onFinish();

    void onTick(long millisUntilFinished);
  }
}

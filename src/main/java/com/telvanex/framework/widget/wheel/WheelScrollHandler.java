package com.telvanex.framework.widget.wheel;

import android.os.Handler;
import android.os.Message;

/**
 * Drives the wheel's scroll animation step by step.
 */
final class WheelScrollHandler extends Handler
{
    /**
     * 滚轮
     */
    final WheelView wheelView;

    /**
     * 构造方法
     * 
     * @param view
     *            滚轮
     */
    WheelScrollHandler(WheelView view)
    {
        super();
        wheelView = view;
    }

    /**
     * 处理消息
     * 
     * @param message
     *            消息
     */
    @Override
    public final void handleMessage(Message message)
    {
        wheelView.scroller.computeScrollOffset();
        int currY = wheelView.scroller.getCurrY();
        // The step moved since the last message. For example, lastScrollY 100 and currY 70 give
        // doScroll(30).
        int i = wheelView.lastScrollY - currY;
        wheelView.lastScrollY = currY;
        if (i != 0)
            wheelView.doScroll(i);
        // This is true only when currY equals the final position.
        if (Math.abs(currY - wheelView.scroller.getFinalY()) <= 0)
        {
            wheelView.scroller.getFinalY();
            wheelView.scroller.forceFinished(true);
        }
        if (!wheelView.scroller.isFinished())
        {
            // The same what is re-posted, so the finishing path chosen below stays the same for
            // the whole animation.
            wheelView.animationHandler.sendEmptyMessage(message.what);
        } else
        {
            // what MESSAGE_FLING ends with justify(). Any other value ends with finishScrolling().
            if (message.what == WheelView.MESSAGE_FLING)
            {
                wheelView.justify();
            } else
            {
                wheelView.finishScrolling();
            }
        }
    }
}

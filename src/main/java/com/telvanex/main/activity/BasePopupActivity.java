/*
 * Base for activities that show a notice banner over their own content. Every setContentView
 * overload adds the banner view and builds its broadcast receiver; onResume registers that
 * receiver, and onPause and onStop unregister it and hide the banner. A matching broadcast fills
 * the banner from a Popup extra, fades it in and schedules it to hide after 15 seconds. A tap
 * hides it and, when the Popup's intent resolves to an activity of this app, starts that intent.
 */
package com.telvanex.main.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.popup.Popup;

public abstract class BasePopupActivity extends BaseActivity {

    private View base_msgs;

    private TextView num;

    private TextView titile;

    private TextView content;

    /**
     * Handler() binds to the looper of the thread that builds the activity, so the auto-hide
     * runnable runs on that thread rather than on a new one.
     */
    private Handler handler = new Handler();

    private OverlayThread overlayThread;

    private BroadcastReceiver popupReceiver;
    private IntentFilter intentFilter;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the layout is set, so the banner is stacked above the content; onResume
        // depends on the receiver and filter this creates.
        initPopup();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initPopup();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            registerPopupReceiver();
        } catch(Exception e){
            // If registering throws, the receiver is unregistered and registered once more.
            unregisterReceiver(popupReceiver);
            registerPopupReceiver();
        }
    }

    private void registerPopupReceiver() {
        Utils.registerReceiver(this, popupReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // onStop repeats these steps after onPause. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, and the empty catch
        // absorbs it.
        try {
            handler.removeCallbacks(overlayThread);
            closePopu();
            if (popupReceiver != null) unregisterReceiver(popupReceiver);
        } catch (Exception e){
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        try {
            handler.removeCallbacks(overlayThread);
            closePopu();
            if (popupReceiver != null) unregisterReceiver(popupReceiver);
        } catch (Exception e){
        }
        super.onStop();
    }

    private void initPopup() {
        base_msgs = View.inflate(this, R.layout.layout_popup_show, null);
        titile = (TextView) base_msgs.findViewById(R.id.show_titile);
        content = (TextView) base_msgs.findViewById(R.id.show_content);
        num = (TextView) base_msgs.findViewById(R.id.show_num);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and its own height, pinned to
        // the top and 50dp down.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.TOP;
        lp.topMargin = (int) Utils.dipToPx(getApplicationContext(), 50);
        addContentView(base_msgs, lp);

        initPopuReceive();
        overlayThread = new OverlayThread();
        registerPopuListener();
    }

    private void initPopuReceive() {
        popupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.telvanex.main.ACTION_SHOW_TIPS")) {
                    showPopu(intent);
                }
            }
        };
        intentFilter = new IntentFilter("com.telvanex.main.ACTION_SHOW_TIPS");
    }

    private void registerPopuListener() {
        //点击事件
        base_msgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj != null && obj instanceof Popup) {
                    Popup pop = (Popup) obj;
                    Intent it = pop.getPopupIntent();
                    if(it != null && isOwnActivity(it)) {
                        // Clears the four URI permission-grant flags before launching, so starting
                        // the intent passes on no grants carried by those flags.
                        it.setFlags(it.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        closePopu();
                        startActivity(it);
                    } else {
                        // Any other intent, or none, only hides the banner. The pending auto-hide
                        // stays posted and finds the banner already GONE when it fires.
                        closePopu();
                    }
                } else {
                    handler.removeCallbacks(overlayThread);
                    closePopu();
                }
            }
        });
    }

    /**
     * True only when the intent resolves to an activity in this app's package; an intent that
     * resolves to nothing gives false.
     */
    private boolean isOwnActivity(Intent intent) {
        ComponentName cn = intent.resolveActivity(getPackageManager());
        return cn != null && getPackageName().equals(cn.getPackageName());
    }

    private void showPopu(Intent intent) {
        Parcelable obj = intent.getParcelableExtra("SHOW_TIPS");
        if (obj != null && obj instanceof Popup) {
            Popup pop = (Popup) obj;
            base_msgs.setTag(pop);
            // The title gets a colon suffix, so "News" shows as "News:"; an empty or null title
            // shows nothing.
            titile.setText(WeUtils.isEmptyOrNull(pop.getContentTitle()) ? "" : pop.getContentTitle() + ":");
            content.setText(WeUtils.messageToString(pop.getContentText(), getApplicationContext()));
            // The counter appears only for positive values: 3 shows "3", and 0 or less hides it.
            if (pop.getNum() > 0) {
                num.setText(pop.getNum() + "");
                num.setVisibility(View.VISIBLE);
            } else {
                num.setVisibility(View.GONE);
            }
            // Each new tip restarts the 15000 ms (15 s) countdown, so back-to-back tips keep the
            // banner up.
            handler.removeCallbacks(overlayThread);
            handler.postDelayed(overlayThread, 15000);
            // It fades in only when coming from hidden, so a tip that arrives while the banner is
            // shown just updates the text.
            if (base_msgs.getVisibility() != View.VISIBLE) {
                base_msgs.setVisibility(View.VISIBLE);
                base_msgs.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_alpha));
            }
        }
    }

    private void closePopu() {
        // It hides and fades out only when not already GONE, so repeated calls from the timer, the
        // tap and the lifecycle do nothing extra.
        if (base_msgs.getVisibility() != View.GONE) {
            base_msgs.setVisibility(View.GONE);
            base_msgs.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_alpha));
        }
    }

    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            closePopu();
        }
    }
}

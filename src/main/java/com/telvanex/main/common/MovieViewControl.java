/*
 * Plays a video as soon as it is constructed: it finds a VideoView in the root view, or adds one
 * that fills the root, then wires completion back to itself and starts. onPause saves the
 * position, and onResume seeks back to it and restarts, but only after such a pause. The
 * MediaPlayer completion callback is forwarded to the subclass's no-argument onCompletion.
 */
package com.telvanex.main.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video in a VideoView inside the given root view (a VideoView already in it, or one
 * added to it), with the standard media controller. The position is kept across pause and
 * resume. Subclasses say what happens when playback ends.
 */
public abstract class MovieViewControl implements MediaPlayer.OnCompletionListener {

    private final VideoView mVideoView;
    /**
     * -1 means no saved position, in which case onResume does nothing.
     */
    private int mPositionWhenPaused = -1;

    public MovieViewControl(View rootView, Activity activity, Uri videoUri) {
        VideoView videoView = findVideoView(rootView);
        if (videoView == null) {
            // When the root holds no VideoView it must itself be a ViewGroup, or the cast below
            // throws.
            videoView = new VideoView(activity);
            ((ViewGroup) rootView).addView(videoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mVideoView = videoView;
        mVideoView.setOnCompletionListener(this);
        mVideoView.setMediaController(new MediaController(activity));
        mVideoView.setVideoURI(videoUri);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    /**
     * Searches depth first in child order, including the view itself, and returns the first
     * VideoView it finds.
     */
    private static VideoView findVideoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                VideoView found = findVideoView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void onPause() {
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void onResume() {
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            // Resetting to -1 means a second onResume without a pause does not seek back again.
            mPositionWhenPaused = -1;
            mVideoView.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Bridges the player callback to the subclass hook; the player itself is not passed on.
        onCompletion();
    }

    public abstract void onCompletion();
}

/*
 * Plays the video whose URI is the host activity's intent data, through a MovieViewControl built
 * over the layout root. Background music is paused in initView and restored in onDestroy, and
 * pause and resume are forwarded to the control. Intent extras may force a screen orientation and
 * decide whether completion finishes the activity, defaulting to true.
 */
package com.telvanex.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.MovieViewControl;

public class PlayVideoFragment extends WeWidget {

    private boolean mFinishOnCompletion;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_movie_view;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        MediaWrap.getMediaWrapInstance().pauseMusic();
        View rootView = findViewById(R.id.root);
        Intent intent = getActivity().getIntent();
        mControl = new MovieViewControl(rootView, getActivity(), intent.getData()) {
            @Override
            public void onCompletion() {
                // Reads the flag assigned at the end of initView, after this control is built.
                if (mFinishOnCompletion)
                    getActivity().finish();
            }
        };

        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            // The -1 default is never used because hasExtra was checked; orientation changes only
            // when it differs.
            int orientation = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (orientation != getActivity().getRequestedOrientation()) {
                getActivity().setRequestedOrientation(orientation);
            }
        }

        mFinishOnCompletion = intent.getBooleanExtra("android.intent.extra.finishOnCompletion", true);

    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault)
            defaultHeader.setTitleContent(getString(R.string.lbl_title_play_video));
    }

    /**
     * Created in initView; onPause and onResume dereference it, so they rely on initView having
     * run first.
     */
    private MovieViewControl mControl;

    @Override
    public void onPause() {
        mControl.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mControl.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        MediaWrap.getMediaWrapInstance().restoreMusic();
        super.onDestroy();
    }
}

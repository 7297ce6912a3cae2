/*
 * Lists validation messages from the local database newest first, one page at a time, and lets the
 * user act on each one through its button. initView reads the page count and loads the first page.
 * It also registers a broadcast receiver that moves a changed message to the top, and wires the
 * header's clear action; onLoadMore appends later pages. A popup filter for the validation-message
 * popup is installed on resume and removed on pause, stop and destroy. onDestroy also moves rows
 * from flag 0 to flag 1, zeroes the popup's count and unregisters the receiver. onClick runs a
 * button's request, and isResponse blocks a second request until the first one answers.
 */
package com.telvanex.main.fragment.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.adapter.msgcenter.VaildMessageAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.msgcenter.ValidMessageDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.ValidButton;
import com.telvanex.main.model.ValidMessage;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.ValidMessagePopup;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.Date;
import java.util.List;

public class ValidMessageFragment extends WeWidget implements ContentListView.IXListViewListener {
    private VaildMessageAdapter mAdapter;
    private ContentListView lvContent;
    private PopupManager pm;
    private SQLiteManager sqm;
    /**
     * mPageCount is read from the database once in initView. mCurrentPage is zero-based and starts
     * at 0, the page that initView loads.
     */
    private int mPageCount, mCurrentPage;
    /**
     * True from the moment a button request starts until its success or failure callback runs;
     * onClick ignores button taps while it is set.
     */
    private boolean isResponse;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vaild_massage;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        lvContent = (ContentListView) findViewById(R.id.lvContent);
        sqm = SQLiteManager.getInstance(getActivity());
        pm = PopupManager.getInstance(getActivity());
        mAdapter = new VaildMessageAdapter(getActivity());
        mAdapter.setOnClickListener(this);
        // The selection and its arguments are empty, so every stored validation message counts
        // toward the page total.
        mPageCount = sqm.getPageCount(ValidMessageDao.class, "", new String[0]);
        // Loads page mCurrentPage, which is 0 here. No arguments are passed for the two limit
        // placeholders, so the offset and size are left to queryPaged.
        mAdapter.addAll((List) sqm.queryPaged(ValidMessageDao.class, mCurrentPage, "", "order by send_date desc limit ?,?", null));
        lvContent.setAdapter(mAdapter);
        lvContent.setPullRefreshEnable(false);
        lvContent.setXListViewListener(this);
        // Load-more is offered only when the first page holds at least 15 messages; a shorter
        // first list means there is nothing more to fetch.
        if (mAdapter.getCount() >= 15) {
            lvContent.setPullLoadEnable(true);
        } else {
            lvContent.setPullLoadEnable(false);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.VAILD_MESSAGE_CHANGE");
        // Registered here and unregistered in onDestroy, so the receiver keeps updating the list
        // while the fragment is paused.
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        final DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader decides whether the default header is used; the title and the clear menu are
        // set up only in that case.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_vaild_msg_title));
            defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.txt_clear));
            defaultHeader.getTxtMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogSure dialog = new DialogSure(getActivity());
                    dialog.setTipMsg(getString(R.string.clear_valid_msg));
                    dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dimissDialog();
                        }
                    });
                    dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dimissDialog();
                            // Confirming empties the list and deletes the validation-message popup
                            // if one exists, then finishes the hosting activity.
                            mAdapter.clear();
                            mAdapter.notifyDataSetChanged();
                            PopupManager pm = PopupManager.getInstance(getActivity());
                            Popup p = pm.findPopup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class));
                            if (p != null) {
                                pm.delPopup(p);
                            }
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        // The filter is added on every resume and removed on pause, stop and destroy, so it is in
        // place only while this screen is in front.
        pm.addFilter(new Popup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class)));
        super.onResume();
    }

    @Override
    public void onPause() {
        pm.removeFilter(new Popup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class)));
        super.onPause();
    }

    @Override
    public void onStop() {
        pm.removeFilter(new Popup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class)));
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pm.removeFilter(new Popup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class)));
        // Rows with flag 0 are set to flag 1; rows already at flag 2 keep their handled state.
        ValidMessageDao.updateStatus(sqm, 1, "flag=?", new String[]{String.valueOf(0)});
        // The popup's counter is set to 0, listeners are notified, and the popup is saved through
        // PopupDao so the stored count is zero too.
        Popup p = pm.findPopup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class));
        if (p != null) {
            p.setNum(0);
            pm.notifyDataSetChanged();
            SQLiteManager.getInstance(getActivity()).save(PopupDao.class, p);
        }
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Pages are zero-based. With mPageCount 3, the first two calls load pages 1 and 2, and a
        // third call shows the no-more-data toast.
        if (mCurrentPage < mPageCount - 1) {
            mCurrentPage++;
            mAdapter.addAll((List) sqm.queryPaged(ValidMessageDao.class, mCurrentPage, "", "order by send_date desc limit ?,?", new String[]{}));
            mAdapter.notifyDataSetChanged();
            lvContent.setRefreshTime(WeUtils.getStringDateTime(new Date()));
        } else {
            MainService.toast(getString(R.string.txt_not_new_data));
        }
        // Runs on both paths so the list's loading footer always stops.
        lvContent.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only views tagged with a ValidButton start a request; other clicks end after
        // super.onClick.
        if (!(v.getTag() instanceof ValidButton)) {
            return;
        }
        if (isResponse) {
            return;
        }
        // Set before the remaining checks. Each early return below clears it again so later taps
        // are not blocked.
        isResponse = true;
        final ValidButton vb = (ValidButton) v.getTag();
        final ValidMessage vm = mAdapter.getVaildMessage(vb.getValidId());
        if (vm == null) {
            MainService.toast(getString(R.string.alt_operation_failed));
            isResponse = false;
            return;
        }
        // flag 2: already handled
        if (2L == vm.getFlag()) {
            isResponse = false;
            return;
        }
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        // The strings are read now because the callbacks can run after the fragment is detached,
        // when getString throws.
        final String successMsg = getString(R.string.alt_operation_success);
        final String failedMsg = getString(R.string.alt_operation_failed);
        vb.execute(new OnResponseListener() {
            @Override
            public void onSuccess() {
                // The in-memory message and its database row both get flag 2, so a later tap on
                // that message returns early.
                vm.setFlag(2L);
                ValidMessageDao.updateStatus(sqm, 2, "guid=?", new String[]{vb.getValidId()});
                // The adapter refresh is posted to the UI thread because the callback is not
                // assumed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
                MainService.toast(successMsg);
                // The progress dialog is closed only while the fragment is still attached to its
                // activity.
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
                isResponse = false;
            }

            @Override
            public void onFailed() {
                MainService.toast(failedMsg);
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
                isResponse = false;
            }
        });
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.VAILD_MESSAGE_CHANGE".equals(action)) {
                // The message arrives as a Parcelable extra keyed by its class name. Removing and
                // then inserting at index 0 moves a matching listed entry to the top instead of
                // adding a duplicate.
                ValidMessage vm = intent.getParcelableExtra(ValidMessage.class.getName());
                mAdapter.remove(vm);
                mAdapter.add(0, vm);
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}

/*
 * Shows a chat-style history of past messages for one account, loading older pages as the user
 * pulls down and inserting each page above the rows already shown. Page numbers live in
 * curentPage: onRefresh advances it before asking the presenter, and each empty or failed answer
 * steps it back so the same page is asked for again. The account id comes from the fragment
 * arguments, possibly replaced by a stored parameter in fillParams; with no id, the page is read
 * through the datasource named by the component's "dsname" value instead. Replies arrive either as
 * onPostRespond, which also reports the page count, or as onDataRequested on the datasource path,
 * and both parse the same three message types.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.R;
import com.telvanex.main.adapter.macroaccount.MicroHistMsgAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.history.HistoryBase;
import com.telvanex.main.model.history.HistoryMsg;
import com.telvanex.main.presenter.MicroHistoryMsgPresenter;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroHistoryMsgWidget extends WeWidget implements ContentListView.IXListViewListener,
        AbsListView.OnScrollListener, MicroHistoryMsgPresenter.MicroHistoryMsgMvpView {
    /**
     * Values of each message's "type" field; entries of any other type are skipped when a page is
     * parsed.
     */
    private static String TEXTPICTURE = "TEXTPICTURE";
    private static String PICTURE = "PICTURE";
    private static String TEXT = "TEXT";
    private ContentListView lvMessage;
    private String dsName;
    private MicroAccount microAccount;
    private String mChatId;
    private LinearLayout tvTip;
    private Component nodata;
    private MicroHistMsgAdapter adapter;
    @Inject
    MicroHistoryMsgPresenter presenter;
    private Datasource.Item dsItem;

    /**
     * Filled only by onPostRespond; onRefresh compares curentPage against totalPage so it stops
     * asking for pages past the last one.
     */
    private int total;
    private int totalPage;
    private int curentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, since a null getArguments() would throw here; the
        // "chat_id" entry holds a whole MicroAccount whose account string becomes the chat id.
        microAccount = (MicroAccount) getArguments().getParcelable("chat_id");
        if (microAccount != null) {
            mChatId = microAccount.getAccount();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An account id makes the presenter fetch page 1 of that account. Otherwise the configured
        // datasource is used with its page number set to 1. With neither, the refresh indicator is
        // stopped at once so it does not keep spinning.
        if (mChatId != null) {
            getMicroAccount(curentPage + "");
        } else {
            dsName = mComponent.getSingleElementValue("dsname");
            if (!WeUtils.isEmptyOrNull(dsName)) {
                dsItem = WeUtils.getDsItem(mAppId, mFunId, dsName);
                if (dsItem.getParams() != null)
                    dsItem.getParams().setPageNo(curentPage);
                presenter.getHisMsg(dsName, mAppId, mFunId);
            } else {
                lvMessage.stopRefresh();
            }
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Runs before the list is set up and may replace the chat id read in onCreate.
        fillParams();
        // Child "widgetcustom" components are indexed by their id attribute, so a later duplicate
        // id replaces an earlier one; the adapter gets the whole map, and the "nodata" entry
        // supplies the empty-state view.
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> customs = new HashMap<>();
        for (Component cmp : cmps) {
            cmp.setAppId(getComponent().getAppId());
            customs.put(cmp.getAttribute("id"), cmp);
        }

        lvMessage = (ContentListView) findViewById(R.id.lvMessage);
        tvTip = (LinearLayout) findViewById(R.id.tvTip);
        nodata = customs.get("nodata");
        // totalPage is still 0 here unless a response has already arrived, so pull refresh is
        // normally enabled. Pulling down is how older pages load, while load-more at the bottom is
        // turned off.
        if (totalPage==1){
            lvMessage.setPullRefreshEnable(false);
        }else{
            lvMessage.setPullRefreshEnable(true);
        }
        lvMessage.setXListViewListener(this);
        lvMessage.setPullLoadEnable(false);
        lvMessage.setHandler(new Handler());
        lvMessage.setOnScrollListener(this);
        lvMessage.showRefreshView();
        adapter = new MicroHistMsgAdapter(getActivity(), customs, getComponent(), getArguments());
        lvMessage.setAdapter(adapter);

        if (nodata != null) {
            InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
            inflaterManager.inflate(getActivity(), nodata, WeUtils.getAppId(getComponent(), getArguments()), tvTip, null);
            // Swaps the list and the tip view whenever the adapter's count crosses zero. Each
            // branch acts only on a flip between GONE and VISIBLE, so a list left in any other
            // visibility state is not touched.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (nodata != null) {
                        if (adapter.getCount() > 0) {
                            if (lvMessage.getVisibility() == View.GONE) {
                                lvMessage.setVisibility(View.VISIBLE);
                                tvTip.setVisibility(View.GONE);
                            }
                        } else {
                            if (lvMessage.getVisibility() == View.VISIBLE) {
                                lvMessage.setVisibility(View.GONE);
                                tvTip.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_message_history;
    }

    private void fillParams() {
        try {
            // Errors are only logged. When a parameter bundle exists, its "micro_id" value
            // replaces mChatId, and Bundle.getString yields null if that key is absent, which
            // sends onActivityCreated down the datasource path.
            Bundle params = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
            if (params != null) {
                mChatId = params.getString("micro_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getMicroAccount(String pageindex) {
        presenter.getMicroAccount(mChatId, pageindex);
    }

    @Override
    public void onRefresh() {
        // Without a datasource, pulling stops at the last page: after a reply with totalpage 2,
        // the first pull asks for page 2 and the next one returns here.
        if (curentPage >= totalPage && TextUtils.isEmpty(dsName)) {//如果是ds获取就一直去上拉
            lvMessage.stopRefresh();
            return;
        }
        // Advanced before the request; onDataRequested, onDataReqFailure, onPostRespond and
        // onPostFailure undo this step when nothing comes back.
        curentPage++;
        if (!TextUtils.isEmpty(dsName)) {
            if (dsItem.getParams() != null)
                dsItem.getParams().setPageNo(curentPage);
            presenter.getHisMsg(dsName, mAppId, mFunId);
        } else {
            getMicroAccount(curentPage + "");
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onDataRequested(DsResult dsResult) {
        try {
            if (!isAdded()) {
                return;
            }
            HistoryMsg historyMsg = new HistoryMsg();
            historyMsg.setReturncode(dsResult.getReturnCode());
            JSONObject resultObject = dsResult.getJSON();

            JSONArray datas = resultObject.optJSONArray("data");
            // A missing "data" array is treated as an empty page.
            int len = datas == null ? 0 : datas.length();
            // An empty page other than the first steps curentPage back, so after asking for page 3
            // and getting nothing, the next pull asks for page 3 again.
            if (len <= 0 && curentPage != 1) {
                curentPage--;
            }
            // Walks the array from its last element to its first, so the page is inserted in the
            // reverse of its received order; a "TEXTPICTURE" entry may add several rows.
            for (int i = len - 1; i >= 0; i--) {
                JSONObject obj = datas.optJSONObject(i);
                String type = obj.optString("type");
                if (TEXT.equals(type)) {
                    historyMsg.list.add(WeUtils.parseHistoryPureText(obj));
                }

                if (PICTURE.equals(type)) {
                    historyMsg.list.add(WeUtils.parseHistoryPicture(obj));
                }

                if (TEXTPICTURE.equals(type)) {
                    historyMsg.list.addAll(WeUtils.parseHistoryTextPicture(obj));
                }
            }

            List<HistoryBase> items = historyMsg.list;
            // Prepending keeps older pages above newer ones, and selecting index items.size()
            // moves the view just past the inserted rows, so it stays near what was shown before
            // the pull instead of jumping to the top.
            adapter.addAll(0, items);
            adapter.notifyDataSetChanged();
            lvMessage.stopRefresh();
            lvMessage.setSelection(items.size());
            lvMessage.setRefreshTime(WeUtils.getStringDateTime(new Date()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataReqFailure() {
        // Undoes the page advance made by onRefresh, so the failed page is requested again next
        // time.
        if (curentPage != 1) {
            curentPage--;
        }
        lvMessage.stopRefresh();
    }

    @Override
    public void onPostRespond(JSONObject response) {
        if (!isAdded()) {
            return;
        }
        HistoryMsg historyMsg = new HistoryMsg();
        // Unlike onDataRequested, this reply carries total and totalpage, which onRefresh uses to
        // stop at the last page; stopping the refresh indicator is left to onPostFinish.
        total = response.optInt("total");
        totalPage = response.optInt("totalpage");
        historyMsg.setReturncode(response.optString("returncode"));
        historyMsg.setTotal(total);
        historyMsg.setTotalpage(totalPage);

        // Same parsing as onDataRequested, but read from the "list" array.
        JSONArray datas = response.optJSONArray("list");
        int len = datas == null ? 0 : datas.length();
        if (len <= 0 && curentPage != 1) {
            curentPage--;
        }
        for (int i = len - 1; i >= 0; i--) {
            JSONObject obj = datas.optJSONObject(i);
            String type = obj.optString("type");
            if (TEXT.equals(type)) {
                historyMsg.list.add(WeUtils.parseHistoryPureText(obj));
            }

            if (PICTURE.equals(type)) {
                historyMsg.list.add(WeUtils.parseHistoryPicture(obj));
            }

            if (TEXTPICTURE.equals(type)) {
                historyMsg.list.addAll(WeUtils.parseHistoryTextPicture(obj));
            }
        }

        List<HistoryBase> items = historyMsg.list;
        adapter.addAll(0, items);
        adapter.notifyDataSetChanged();
        lvMessage.setSelection(items.size());
        lvMessage.setRefreshTime(WeUtils.getStringDateTime(new Date()));
    }

    @Override
    public void onPostFailure() {
        if (!isAdded()) {
            return;
        }
        if (curentPage != 1) {
            curentPage--;
        }
        MainService.toast(getString(R.string.txt_get_data_error));
    }

    @Override
    public void onPostFinish() {
        if (isAdded()) {
            ((BaseActivity) getActivity()).closeProgressDialog();
        }
        lvMessage.stopRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keep the list pinned to the bottom only while the last item is visible
        if (visibleItemCount + firstVisibleItem == totalItemCount) {
            // 2 and 0 are AbsListView's TRANSCRIPT_MODE_ALWAYS_SCROLL and
            // TRANSCRIPT_MODE_DISABLED.
            lvMessage.setTranscriptMode(2);
        } else {
            lvMessage.setTranscriptMode(0);
        }
    }

    @Override
    protected void inject(View view) {
        // Builds the injection graph from the application and activity components and fills the
        // presenter field, which must happen before onActivityCreated or onRefresh reach the
        // presenter.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule()).build().inject(this);
    }

}

/*
 * Shows the message history of one micro account, one server page at a time, with older pages
 * added at the top. initView requests page 1 and creates the adapter. Each successful response
 * reverses the page's list, prepends it, and keeps the old first row in place. Pull-to-refresh
 * advances curentPage up to totalPage, and a failed request rolls the counter back. Transcript
 * mode follows the list only while it is scrolled to the bottom.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;

import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.R;
import com.telvanex.main.adapter.macroaccount.MicroHistoryMsgAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.history.HistoryBase;
import com.telvanex.main.model.history.HistoryMsg;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroHistoryMsgFragment extends WeWidget implements ContentListView.IXListViewListener, AbsListView.OnScrollListener {

	private ContentListView lvMessage;

	private HistoryMsg historyMsg;
	private MicroAccount microAccount;
	private MicroHistoryMsgAdapter adapter;
	/**
	 * One-based page counter, sent as a string in the "pageindex" field.
	 */
	private int curentPage = 1;
	private int totalPage, total;

	private static String TEXTPICTURE = "TEXTPICTURE";
	private static String PICTURE = "PICTURE";
	private static String TEXT = "TEXT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		microAccount = getArguments().getParcelable("chat_id");
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		initHeader();

		lvMessage = (ContentListView) findViewById(R.id.lvMessage);
		// On first creation totalPage is still 0, so pull-to-refresh starts enabled. onRefresh is
		// what stops at the last page.
		if (totalPage == 1) {
			lvMessage.setPullRefreshEnable(false);
		} else {
			lvMessage.setPullRefreshEnable(true);
		}
		lvMessage.setXListViewListener(this);
		lvMessage.setPullLoadEnable(false);
		lvMessage.setHandler(new Handler());
		lvMessage.setOnScrollListener(this);
		// Sends the request before the adapter exists. This relies on the response arriving after
		// the adapter is assigned a few lines below.
		getMicroAccount(MicroHistoryMsgFragment.this.curentPage + "");
		adapter = new MicroHistoryMsgAdapter(getActivity(), getComponent(), getArguments());
		lvMessage.setAdapter(adapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_micro_message_history;
	}

	private void initHeader() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
		if (isDefault) {
			defaultHeader.getTitle().setText(microAccount.getActName());
		}
	}

	/**
	 * Get lịch sử chat
	 * @param curentPage
	 */
	private void getMicroAccount(final String curentPage) {
		((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_querying));

		// A fresh HistoryMsg for every request, so its list holds only the page being fetched.
		historyMsg = new HistoryMsg();
		DsParam dsp = new DsParam.Factory()
				.add("microaccount", microAccount.getAccount())
				.add("pageindex", curentPage)
				.create();

		IHttpResponse ihr = new IHttpResponse() {
			@Override
			public void onHttpStart() {

			}

			@Override
			public void onHttpSuccess(JSONObject jo) {
				if (!isAdded()) return;
				total = jo.optInt("total");
				totalPage = jo.optInt("totalpage");
				historyMsg.setReturncode(jo.optString("returncode"));
				historyMsg.setTotal(total);
				historyMsg.setTotalpage(totalPage);

				JSONArray ja = jo.optJSONArray("list");
				int count = ja.length();

				// sắp xếp tin nhắn 
				for (int i = count - 1; i >= 0; i--) {
					JSONObject json = ja.optJSONObject(i);
					String type = json.optString("type");
					if (TEXT.equals(type)) {
						historyMsg.list.add(WeUtils.parseHistoryPureText(json));
					}
					if (PICTURE.equals(type)) {
						historyMsg.list.add(WeUtils.parseHistoryPicture(json));
					}
					if (TEXTPICTURE.equals(type)) {
						historyMsg.list.addAll(WeUtils.parseHistoryTextPicture(json));
					}
				}

				List<HistoryBase> listHistoryBase = historyMsg.list;
				// Inserts the page ahead of what is already shown. Selecting index size, for
				// example 20 after 20 new items, keeps the previously first message at the top.
				adapter.addAll(0, listHistoryBase);
				adapter.notifyDataSetChanged();
				lvMessage.setSelection(listHistoryBase.size());
				lvMessage.setRefreshTime(WeUtils.getStringDateTime(new Date()));
			}

			@Override
			public void onHttpFailure(JSONObject errorResponse) {
				// A failed page is requested again on the next pull-to-refresh.
				if (curentPage.equals(String.valueOf(MicroHistoryMsgFragment.this.curentPage)) && MicroHistoryMsgFragment.this.curentPage > 1) {
					MicroHistoryMsgFragment.this.curentPage -= 1;
				}
				if (!isAdded()) return;
				MainService.toast(getString(R.string.txt_get_data_error));
			}

			@Override
			public void onHttpFinish() {
				if (!isAdded()) return;
				((BaseActivity) getActivity()).closeProgressDialog();
			}
		};

		RestClientHelper.post(dsp, "/interface/microaccount/getmessagelist", ihr);
	}

	@Override
	public void onRefresh() {
		// Pages beyond totalPage are never requested.
		if (this.curentPage < totalPage) {
			curentPage += 1;
			getMicroAccount(MicroHistoryMsgFragment.this.curentPage + "");
		}
		// Stops the refresh header at once. The progress dialog shows the load itself.
		lvMessage.stopRefresh();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// At the bottom, new rows keep the list pinned to the end. Elsewhere, prepended pages do
		// not scroll the list away from the user's position.
		if ((visibleItemCount + firstVisibleItem) == (totalItemCount)) {
			lvMessage.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		} else {
			lvMessage.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		}
	}

}

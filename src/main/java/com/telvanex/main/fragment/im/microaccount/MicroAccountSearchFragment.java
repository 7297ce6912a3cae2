/*
 * Provides a searchable list of micro accounts, each row labelled by whether it is in the followed
 * set. Building the view starts a background handler thread and posts a task that asks the server
 * for the full account list. Each edit of the search box posts a QueryTask delayed by 500 ms, and
 * only the newest one sends a query request. Both request paths hand their parsed results to
 * searchEnd, which replaces mData on the UI thread and refreshes mAdapter. The followed set comes
 * from the fragment arguments and is kept current by a broadcast receiver.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.microaccount.MicroAccountDetailActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own list item-click and touch listener, and routes the clear button through
 * onClick.
 */
public class MicroAccountSearchFragment extends WeWidget implements AdapterView.OnItemClickListener, View.OnTouchListener {

    private EditText etSearch;
    private Button btnClear;
    private ListView lvAccount;
    private TextView searchResult;

    /**
     * Set in initView and its looper quit in onDestroy. All query tasks run one at a time on that
     * thread, and the delayed posts give the search its debounce.
     */
    private Handler mHandlerQuery;

    private LayoutInflater mLayoutInflater;
    private InputMethodManager mInputMethodManager;
    /**
     * Backs mAdapter. It is only cleared and refilled inside searchEnd's UI-thread runnable.
     */
    private List<MicroAccount> mData = new ArrayList<MicroAccount>();

    /**
     * Latest search text. It is volatile because the QueryTask constructor writes it on the UI
     * thread while run reads it on the handler thread.
     */
    private volatile String inputTxt;
    /**
     * Sent as micro_use in both server requests, and also picks the header title.
     */
    private String mMicroUse;

    /**
     * Accounts the user follows, matched against rows with List.contains and therefore with
     * MicroAccount's equals.
     */
    private List<MicroAccount> mAttens = new ArrayList<MicroAccount>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMicroUse = getArguments().getString("micro_use_type");
        // Keeps the empty list unless the "data" bundle exists and holds an "attens" list.
        if (getArguments().getBundle("data") != null
                && (ArrayList) getArguments().getBundle("data").getParcelableArrayList("attens") != null) {
            mAttens = getArguments().getBundle("data").getParcelableArrayList("attens");
        }
        mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.MICROACCOUNT_CHANGED");
        // Registered here so follow changes made elsewhere reach the list while the fragment
        // exists. onDestroy unregisters it.
        Utils.registerReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void onDestroy() {
        mHandlerQuery.getLooper().quit();
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();

        etSearch = (EditText) findViewById(R.id.etSearch);
        btnClear = (Button) findViewById(R.id.btnClear);
        lvAccount = (ListView) findViewById(R.id.lvAccount);
        searchResult = (TextView) findViewById(R.id.searchResult);

        lvAccount.setAdapter(mAdapter);
        lvAccount.setOnItemClickListener(this);
        lvAccount.setOnTouchListener(this);

		// Queries run on this thread instead of the UI thread. Its looper lives until onDestroy.
		HandlerThread ht = new HandlerThread("ActMicroAccountSearch Thread");
		ht.start();
        mHandlerQuery = new Handler(ht.getLooper());

        etSearch.addTextChangedListener(mTextWatcher);
		// Loads the unfiltered list before the user types anything.
		mHandlerQuery.post(new QueryEnterpriseMicroAccountTask());
        setOnClickListener(R.id.btnClear);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClear:
                btnClearClick();
                break;
        }
    }

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_microaccount_search;
	}

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        // The title is only set when genHeader reports that it built the default header.
        if (isDefault){
            if ("1".equals(mMicroUse)){
                defaultHeader.getTitle().setText(getText(R.string.txt_microaccount_searchaccount2));
            } else {
                defaultHeader.getTitle().setText(getText(R.string.txt_microaccount_searchaccount1));
            }
        }
    }

	public void btnClearClick() {
		etSearch.setText("");
	}
	
	/**
	 * Posts to the UI thread because callers run on the handler thread or in HTTP callbacks. A
	 * null list changes nothing.
	 */
	private void searchEnd(final List<MicroAccount> mas) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mas != null) {
					
					// The no-result text appears only for a non-empty search. Clearing the box
					// yields an empty list and just empties the rows. The text watcher hides the
					// message again on the next edit.
					if(mas != null && mas.size() == 0 && !WeUtils.isEmptyOrNull(inputTxt)) {
						searchResult.setVisibility(View.VISIBLE);
						lvAccount.setVisibility(View.GONE);
					}
					
					mData.clear();
					mData.addAll(mas);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

    /**
     * Debounces typing. Typing "a" then "ab" within 500 ms builds two tasks and leaves inputTxt at
     * "ab". When the "a" task runs it no longer matches and does nothing, so only "ab" is sent.
     */
    private class QueryTask implements Runnable {
		String name;

		QueryTask(String name) {
			this.name = name;
			// Recording the text at construction, not at run time, is what lets an older pending
			// task see that it has been superseded.
			inputTxt = name;
		}

		@Override
		public void run() {
			if(name.equals(inputTxt)) {
				
				// An empty search sends no request and clears the list through searchEnd.
				if(WeUtils.isEmptyOrNull(name)) {
					searchEnd(new ArrayList<MicroAccount>());
					return;
				}
				
				DsParam dsp = new DsParam.Factory()
					.add("microaccount", name)
					.add("micro_use", mMicroUse)
					.create();
				
				((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_querying));
				IHttpResponse ihr = new IHttpResponse() {
					@Override
					public void onHttpStart() {

					}

					@Override
					public void onHttpSuccess(JSONObject jo) {
                        if (!isAdded()) return;
                        List<MicroAccount> result = new ArrayList<MicroAccount>();
						// Drops a response if the box text changed while the request was in
						// flight, so a slow, older reply cannot overwrite newer results.
						if(etSearch.getText().toString().equals(name)) {
							JSONArray ja = jo.optJSONArray("list");
							int count = ja.length();
							for(int i = 0; i < count; i++) {
								result.add(WeUtils.parseMicroAccount(ja.optJSONObject(i)));
							}
							searchEnd(result);
						}
					}
					
					@Override
					public void onHttpFailure(JSONObject errorResponse) {
                        if (!isAdded()) return;
						MainService.toast(getString(R.string.txt_get_data_error));
					}

					@Override
					public void onHttpFinish() {
                        if (!isAdded()) return;
						((BaseActivity) getActivity()).closeProgressDialog();
					}
				};
				RestClientHelper.post(dsp, "/interface/microaccount/query", ihr);
			}
		}
	}
	
	/**
	 * Runs once from initView and fetches every account for mMicroUse without a name filter. Its
	 * results go through the same searchEnd path as a search.
	 */
	private class QueryEnterpriseMicroAccountTask implements Runnable {
		@Override
		public void run() {
			
			((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_querying));
			DsParam dsp = new DsParam.Factory()
				.add("micro_use", mMicroUse)
				.create();
			
			IHttpResponse ihr = new IHttpResponse() {
				@Override
				public void onHttpStart() {
					
				}
				
				@Override
				public void onHttpSuccess(JSONObject jo) {
                    if (!isAdded()) return;
                    List<MicroAccount> result = new ArrayList<MicroAccount>();
					JSONArray ja = jo.optJSONArray("list");
					int count = ja.length();
					for(int i = 0; i < count; i++) {
						result.add(WeUtils.parseMicroAccount(ja.optJSONObject(i)));
					}
					searchEnd(result);
				}
				
				@Override
				public void onHttpFailure(JSONObject errorResponse) {
                    if (!isAdded()) return;
					MainService.toast(getString(R.string.txt_get_data_error));
				}
				
				@Override
				public void onHttpFinish() {
                    if (!isAdded()) return;
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			};
			RestClientHelper.post(dsp, "/interface/microaccount/getlist", ihr);
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The clear button is shown only while the box has text.
            if (s != null && s.length() > 0) {
                btnClear.setVisibility(View.VISIBLE);
            } else {
                btnClear.setVisibility(View.GONE);
            }
            
            // Any edit resets the no-result state left by searchEnd, so the list is visible again
            // before the next result arrives.
            if(searchResult.getVisibility() == View.VISIBLE) {
            	searchResult.setVisibility(View.GONE);
            }
            
            if(lvAccount.getVisibility() == View.GONE) {
                lvAccount.setVisibility(View.VISIBLE);
            }
			// Posts a new task on every change without removing earlier ones. Stale tasks filter
			// themselves out in run.
			mHandlerQuery.postDelayed(new QueryTask(s.toString()), 500);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view holder: a recycled row reuses its cached child views through the tag.
            ViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.layout_microaccount_list_item, null);
                viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                viewHolder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                viewHolder.txtAtten = (TextView) convertView.findViewById(R.id.txtAtten);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The default avatar is set before loading, so a recycled row shows the placeholder
            // rather than the previous account's image. The same bitmap is the loader's
            // placeholder.
            Bitmap bit = WeUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_public_head), UILHelper.roundPixels);
            viewHolder.imgHead.setImageBitmap(bit);
            Object o = getItem(position);
            MicroAccount ma = null;
            if(o != null) {
                ma = (MicroAccount) o;
                viewHolder.txtAtten.setVisibility(View.VISIBLE);
                viewHolder.txtUserName.setText(ma.getActName());

                UILHelper.displayStaffImage(ma.getBareid(), viewHolder.imgHead, new BitmapDrawable(bit), true);

                // The row shows one of two fixed labels depending on whether the account is in
                // mAttens.
                if(mAttens.contains(ma)) {
                    viewHolder.txtAtten.setText("已关注");
                } else {
                    viewHolder.txtAtten.setText("未关注");
                }
            }
            return convertView;
        }
    };

    private static class ViewHolder {
        ImageView imgHead;
        TextView txtUserName;
        TextView txtAtten;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with the account stored under its class name and the follow
        // type. setAppId adds the app id taken from this fragment's component and arguments.
        MicroAccount ma = mData.get(position);
        if(ma != null) {
            Intent intent = new Intent(getActivity(), MicroAccountDetailActivity.class);
            intent.putExtra(MicroAccount.class.getName(), ma);
            intent.putExtra("key_type", MicroAccountDetailFragment.TYPE_FOLLOW);
            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.telvanex.main.action.MICROACCOUNT_CHANGED".equals(action)) {
                MicroAccount ma = intent.getParcelableExtra(MicroAccount.class.getName());
                boolean isAtten = intent.getBooleanExtra("follow", false);
                // A true "follow" extra adds the account, and a missing or false one removes it.
                // notifyDataSetChanged then redraws every row label.
                if(isAtten) {
                    mAttens.add(ma);
                } else {
                    mAttens.remove(ma);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard on any touch of the list. Returning false leaves scrolling and item
        // clicks to the list.
        mInputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        return false;
    }
}

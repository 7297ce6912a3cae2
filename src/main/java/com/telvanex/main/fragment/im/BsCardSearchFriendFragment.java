/*
 * Lets the user pick one of their own contacts and returns it to the calling activity as
 * "result_data" with RESULT_OK. Each change to the search text records the text in mCurrentQuery
 * and posts a QueryTask to a dedicated background thread. The task filters all contacts from
 * WeContactsManager by pinyin, Chinese name and name, skipping the signed-in user. It hands the
 * result list back to the UI thread as a new adapter. A task whose text differs from
 * mCurrentQuery, checked before and after filtering, does nothing, so only the latest query's
 * results are shown.
 */
package com.telvanex.main.fragment.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.main.R;
import com.telvanex.main.adapter.im.ContactAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BsCardSearchFriendFragment extends WeWidget implements View.OnTouchListener {
    private Handler mHandlerQuery;
    /**
     * volatile because the UI thread writes it in the text watcher and QueryTask reads it on the
     * search thread.
     */
    private volatile String mCurrentQuery;
    private ContactAdapter mSearchResultAdapter;
    private ListView lvSearch;
    private EditText etSearch;
    private LinearLayout llTip;

    private InputMethodManager imm;
    private Map<String, Component> mComponents;

    protected View btnBack;
    protected WeIconfont btnMenu;
    protected TextView btnTitle;
    protected LinearLayout llHeader;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the search box's own touch handling in place.
        return false;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        initHeader();
        findView();
        etSearch.setOnTouchListener(this);
        etSearch.addTextChangedListener(mTextWatcher);
        // Every keystroke queues its own task here; nothing is removed, and stale tasks exit early
        // through the mCurrentQuery check.
        HandlerThread ht = new HandlerThread("Search Thread");
        ht.start();
        mHandlerQuery = new Handler(ht.getLooper());
        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a result asks for confirmation before the contact is returned.
                WeContact contact = mSearchResultAdapter.getItem(position);

                if (mSearchResultAdapter != null && contact != null) {
                    sendBsCard(contact);
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bscard_search_friend;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops the search thread; tasks still queued are not run.
        if (mHandlerQuery != null) {
            mHandlerQuery.getLooper().quit();
        }
    }


    private void initHeader(){
        ViewStub stub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), stub);

        if (isDefault) {
            // The header views are assigned only for the default header and stay null otherwise.
            llHeader = (LinearLayout) defaultHeader.getHeaderRoot();
            btnBack = defaultHeader.getBack();
            btnTitle = defaultHeader.getTitle();
            btnMenu = defaultHeader.getIconFontMenu();
            btnMenu.setVisibility(View.GONE);
            btnTitle.setText(getString(R.string.txt_friend_card));
        }
    }

    private void findView() {
        lvSearch = (ListView) findViewById(R.id.lvSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setHint(getString(R.string.txt_microaccount_hint));
        llTip = (LinearLayout) findViewById(R.id.llTip);
    }

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Updating mCurrentQuery before posting makes every earlier queued task see a mismatch
            // and skip its work.
            mCurrentQuery = s.toString();
            if (s.length() > 0) {
                llTip.setVisibility(View.GONE);
                lvSearch.setVisibility(View.VISIBLE);

                mHandlerQuery.post(new QueryTask(s.toString()));

            } else {
                llTip.setVisibility(View.VISIBLE);
                lvSearch.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private class QueryTask implements Runnable {
        String name;

        QueryTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            // Skips the whole scan if the user has typed more since this task was posted.
            if (name.equals(mCurrentQuery)) {
                if (!WeUtils.isEmptyOrNull(name)) {
                    List<WeContact> contacts = WeContactsManager.getInstance(getActivity()).getAll();
                    final List<WeContact> res = new ArrayList<WeContact>();
                    for (WeContact contact : contacts) {
                        // 屏蔽自己
                        if (!contact.getBareAddr().equals(AppManager.getInstance(getActivity()).getBareAddress())) {
                            // The Chinese name is converted to lowercase pinyin, so typing Latin
                            // letters can find names written in Chinese characters.
                            String pinyin = PinYinConverterUtil.getPin(contact.getChName(), true).toLowerCase(Locale.getDefault());
                            if (!WeUtils.isEmptyOrNull(pinyin) && pinyin.contains(name.toLowerCase(Locale.getDefault()))) {
                                res.add(contact);
                                continue;
                            }

                            // Fallback character check: each query character must occur in the
                            // pinyin, and a repeated character is searched from just past its
                            // previous match. For pinyin "zhangsan", "aa" finds 'a' at 2 and then
                            // at 6 and matches, "aaa" fails, and "zs" and "sz" both match because
                            // different characters each search from 0.
                            char[] searchKeys = name.toLowerCase(Locale.getDefault()).toCharArray();
                            boolean has = true;
                            int index = 0;
                            Map<String, Integer> indexs = new HashMap<String, Integer>();
                            for (char c : searchKeys) {
                                index = 0;

                                Integer oldIndex = indexs.get(String.valueOf(c));
                                if(oldIndex != null)
                                    index = oldIndex;

                                index = pinyin.indexOf(c, index);

                                if (index < 0) {
                                    has = false;
                                    break;
                                }
                                // A char is always one long, so the next search for this character
                                // starts one past the match.
                                index += String.valueOf(c).length();

                                has = true;
                                indexs.put(String.valueOf(c), index);
                            }

                            // When the pinyin check fails, a case-insensitive substring of the
                            // Chinese name or of the name still counts as a match.
                            if (has) {
                                res.add(contact);
                            } else if (!WeUtils.isEmptyOrNull(contact.getChName()) && contact.getChName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
                                res.add(contact);
                                continue;
                            } else if (!WeUtils.isEmptyOrNull(contact.getName()) && contact.getName().toLowerCase(Locale.getDefault()).contains(name.toLowerCase(Locale.getDefault()))) {
                                res.add(contact);
                            }
                        }
                    }
                   // Checked again after the scan, since a newer query may have arrived while
                   // contacts were being filtered.
                   if (name.equals(mCurrentQuery)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new adapter is built for each result list instead of updating
                                // the old one.
                                mSearchResultAdapter = new ContactAdapter(getActivity(), res);
                                lvSearch.setAdapter(mSearchResultAdapter);
                                mSearchResultAdapter.notifyDataSetChanged();
                            }
                        });
                   }
                }
            }
        }
    }

    /**
     * Shows a confirm dialog naming the contact. Confirming hides the keyboard, puts the contact
     * into the result intent and finishes the activity.
     */
    private void sendBsCard(final WeContact contact) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.txt_dialog_title));
        builder.setMessage(getActivity().getString(R.string.txt_sen_card, contact.getChName()));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                Intent intent = new Intent();
                intent.putExtra("result_data", contact);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                dialog.dismiss();
            }
        };
        // The confirm action sits on the negative button and cancel on the positive one, so the
        // buttons' positions follow that order.
        builder.setNegativeButton(getActivity().getString(R.string.txt_confirm), listener);
        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(getActivity().getString(R.string.txt_cancel), listener1);

        builder.create().show();
    }

}

/*
 * Lets the user pick members to mention and returns the picks to the calling activity. The members
 * come either from local contacts or, page by page, from a circle's staff endpoint. onCreate reads
 * the circle id and the already checked members from the arguments. initView then wires a
 * pull-to-load list, a horizontal strip of chosen members and a confirm button, and starts
 * loading. Tapping a row adds it to both adapters, tapping a chip in the strip undoes that, and
 * confirming sends the member adapter's checked set back through AtMember parcels.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.widget.indexable.IndexableListView;
import com.telvanex.framework.widget.swipy.SwipyRefreshLayout;
import com.telvanex.framework.widget.swipy.SwipyRefreshLayoutDirection;
import com.telvanex.main.R;
import com.telvanex.main.adapter.sns.AtCheckedAdapter;
import com.telvanex.main.adapter.sns.AtMemberAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtSearchFragment extends WeWidget implements SwipyRefreshLayout.OnRefreshListener {

    private SwipyRefreshLayout refreshLayout;
    private IndexableListView listview;
    private RecyclerView rcyBar;

    private AtMemberAdapter memberAdapter;
    private AtCheckedAdapter checkedAdapter;
    /**
     * Members already checked when the screen opened, read from the "checkedlist" argument;
     * tapping a row whose member is in this list does nothing.
     */
    private List<AtMember> checkedList;
    /**
     * Next page to request from the staff endpoint. It starts at 0 and advances only after a page
     * returns at least one staff entry, so an empty or failed page is requested again on the next
     * pull.
     */
    private int pageIndex;
    private String circleId;
    /**
     * Assigned only in initHeader when the default header is generated; the header's text menu is
     * reused as the confirm button.
     */
    private TextView btnOk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are read here, before initView, because the member adapter built there is
        // given checkedList.
        circleId = getArguments().getString("circle_id");
        checkedList = getArguments().getParcelableArrayList("checkedlist");
    }


    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.refreshLayout);
        listview = (IndexableListView) findViewById(R.id.listview);
        rcyBar = (RecyclerView) findViewById(R.id.rcyBar);
        memberAdapter = new AtMemberAdapter(getActivity(), checkedList);
        checkedAdapter = new AtCheckedAdapter(getActivity());
        listview.setAdapter(memberAdapter);

        listview.setFastScrollEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // Pulls are only allowed from the bottom, which is how further pages are loaded.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions count list header views, so they are shifted; a negative
                // result means a header was tapped and is ignored.
                position -= listview.getHeaderViewsCount();
                if (position >= 0) {
                    AtMember atMember = memberAdapter.getItem(position);
                    // contains relies on AtMember.equals, so members are matched by bareId alone.
                    if(!checkedList.contains(atMember)) {
                        memberAdapter.changeCheck(atMember);
                        memberAdapter.notifyDataSetChanged();
                        checkedAdapter.changeCheck(atMember);
                        checkedAdapter.notifyDataSetChanged();
                        // The label tracks the number of chips: three chips give the ok text
                        // followed by "(3)", and with none the button is disabled and the count
                        // dropped.
                        if (checkedAdapter.getItemCount() > 0) {
                            rcyBar.scrollToPosition(checkedAdapter.getItemCount() - 1);
                            setEnabled(btnOk, true);
                            btnOk.setText(getString(R.string.lbl_ok) + "(" + checkedAdapter.getItemCount() + ")");
                        } else {
                            setEnabled(btnOk, false);
                            btnOk.setText(getString(R.string.lbl_ok));
                        }
                    }
                }
            }
        });

        // Chosen members appear as a horizontally scrolling strip that is kept scrolled to its
        // last chip.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcyBar.setLayoutManager(layoutManager);
        rcyBar.setAdapter(checkedAdapter);

        checkedAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each chip carries its AtMember as the view tag.
                AtMember atMember = (AtMember) v.getTag();
                checkedAdapter.remove(atMember);
                checkedAdapter.notifyDataSetChanged();
                if (checkedAdapter.getItemCount() > 0) {
                    rcyBar.scrollToPosition(checkedAdapter.getItemCount() - 1);
                    btnOk.setText(getString(R.string.lbl_ok) + "(" + checkedAdapter.getItemCount() + ")");
                } else {
                    setEnabled(btnOk, false);
                    btnOk.setText(getString(R.string.lbl_ok));
                }
                // Toggling again in the member adapter unchecks the same row, keeping the list and
                // the strip in step.
                memberAdapter.changeCheck(atMember);
                memberAdapter.notifyDataSetChanged();
            }
        });

        getData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_at_search;
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader reports whether the default header is used for this app id; only then are the
        // title, confirm button and its listener set up.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_at_list));
            btnOk = defaultHeader.getTxtMenu();
            btnOk.setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.txt_confirm));
            setEnabled(btnOk, false);
            btnOk.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result is taken from the member adapter's checked set, not from the
                    // strip adapter. It is sent as a parcelable list so the caller reads AtMember
                    // objects back.
                    intent.putParcelableArrayListExtra("result", (ArrayList)memberAdapter.getAllChecked());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
    }

    private void getData() {
        // Local mode applies when circle_id is "9999" or the public-user setting is "1". The whole
        // contact list is loaded at once and no paging happens.
        if ("9999".equals(circleId) || "1".equals(AppManager.getLoginSettings().getPublicUser())) {
            // List local contacts instead of loading the circle's staff
            List<WeContact> list = WeContactsManager.getInstance(getActivity()).getAllExceptXiaoWei();
            // Drops the signed-in user's own contact, matched through a WeContact built from the
            // user's bare address.
            list.remove(new WeContact(AppManager.getInstance(getActivity()).getBareAddress()));
            for (WeContact c : list) {
                AtMember atMember = convertAtMember(c);
                memberAdapter.add(atMember);
            }
            memberAdapter.notifyDataSetChanged();
        } else {
            onLoadMore();
        }
    }

    /**
     * Copies only name, pinyin, signature and bare address; the pinyin is stored as given and
     * normalised later by getPinYin.
     */
    private AtMember convertAtMember(WeContact c) {
        AtMember atMember = new AtMember();
        atMember.setNickName(c.getChName());
        atMember.setPinYin(c.getPinYin());
        atMember.setDes(c.getSignature());
        atMember.setBareId(c.getBareAddr());
        return atMember;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Uses the same local-mode test as getData; in that mode there is nothing more to load, so
        // a bottom pull only stops the spinner.
        if ("9999".equals(circleId) || "1".equals(AppManager.getLoginSettings().getPublicUser())) {
            switch (direction) {
                case BOTTOM:
                    refreshLayout.setRefreshing(false);
                    break;
                case TOP:
                    break;
            }
        } else {
            switch (direction) {
                case BOTTOM:
                    onLoadMore();
                    break;
                case TOP:
                    break;
            }
        }
    }

    private void onLoadMore() {
        // The progress dialog is shown only while the list is still empty, that is, on the first
        // load; later pages rely on the pull spinner.
        if (memberAdapter.isEmpty()) {
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_querying));
        }
        // Sends the current page index and the circle id to the circle staff endpoint.
        DsParam param = new DsParam.Factory().add("pageindex", String.valueOf(pageIndex)).add("circle_id", circleId).create();
        IHttpResponse response = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // The response can arrive after the fragment is detached; without this check
                // getActivity would be null and the calls below would fail.
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    // Expects a "staffs" array of objects with "jid" and "nick_name". A missing or
                    // empty array adds nothing and leaves pageIndex unchanged.
                    JSONArray array = response.optJSONArray("staffs");
                    if (array != null) {
                        int count = array.length();
                        if (count != 0) {
                            for (int i = 0; i < count; i++) {
                                JSONObject json = array.optJSONObject(i);
                                AtMember atMember = new AtMember(json.optString("jid"));
                                atMember.setNickName(json.optString("nick_name"));
                                // Skips the signed-in user by comparing their bare address with
                                // the jid.
                                if(!AppManager.getInstance(getActivity()).getBareAddress().equals(atMember.getBareId())) {
                                    memberAdapter.add(atMember);
                                }
                            }
                            memberAdapter.notifyDataSetChanged();
                            pageIndex++;
                        }
                    }
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    refreshLayout.setRefreshing(false);
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    // On failure the page index is not advanced, so pulling again retries the same
                    // page.
                    MainService.toast(R.string.txt_get_data_error);
                }
            }

            @Override
            public void onHttpFinish() {

            }
        };

        RestClientHelper.post(param, "/interface/baseinfo/circlestaff", response);
    }


    /**
     * Row model for a selectable member; two instances are equal when their bareId strings are
     * equal.
     */
    public static class AtMember implements Parcelable {

        /**
         * 微聊id
         */
        private String bareId;

        /**
         * 昵称
         */
        private String nickName;

        /**
         * 描述
         */
        private String des;

        private String pinYin;

        public AtMember() {

        }

        public AtMember(String bareId) {
            this.bareId = bareId;
        }

        /**
         * Returns a pinyin string that starts with an upper-case A–Z letter, or "#". An empty
         * pinyin is derived from the nickname by PinYinConverterUtil and becomes "#" if still
         * empty. The first character is upper-cased and written back to the field, so "wang"
         * becomes "Wang" and is returned. "3abc" yields "#", while the field keeps "3abc".
         */
        public String getPinYin() {
            if (TextUtils.isEmpty(pinYin)) {
                pinYin = PinYinConverterUtil.getPin(getNickName(), true);
            }
            if (TextUtils.isEmpty(pinYin)) {
                pinYin = "#";
            }

            pinYin = String.format("%s%s", Character.toUpperCase(pinYin.charAt(0)), pinYin.subSequence(1, pinYin.length()));
            return pinYin.charAt(0) >= 'A' && pinYin.charAt(0) <= 'Z' ? pinYin : "#";
        }

        public void setPinYin(String pinYin) {
            this.pinYin = pinYin;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o == null || !(o instanceof AtMember)) {
                return false;
            }
            // Only the other member's bareId is compared with this one; nickname, description and
            // pinyin play no part.
            return ((AtMember) o).getBareId().equals(bareId);
        }

        public String getBareId() {
            return bareId;
        }

        public void setBareId(String bareId) {
            this.bareId = bareId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * Never returns null: an empty or null description comes back as an empty string.
         */
        public String getDes() {
            if (WeUtils.isEmptyOrNull(des)) {
                return "";
            }
            return des;
        }

        public void setDes(String des) {
            this.des = des;
        }

        /**
         * Fields are read in the order writeToParcel writes them; changing one order without the
         * other would shift values between fields.
         */
        protected AtMember(Parcel in) {
            bareId = in.readString();
            nickName = in.readString();
            des = in.readString();
            pinYin = in.readString();
        }

        public static final Creator<AtMember> CREATOR = new Creator<AtMember>() {
            @Override
            public AtMember createFromParcel(Parcel source) {
                return new AtMember(source);
            }

            @Override
            public AtMember[] newArray(int size) {
                return new AtMember[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bareId);
            dest.writeString(nickName);
            dest.writeString(des);
            dest.writeString(pinYin);
        }
    }

}

/*
 * Lets the user pick people from an organisation tree to add as friends, in either a single-pick
 * or a multi-pick mode read from the app's launch parameters. onCreate reads the mode before
 * initView uses it to decide whether to show a horizontal strip of selected avatars, backed by the
 * inner CheckedAdapter. Taps on employees go to clickEmployee: single mode returns the pick at
 * once and finishes the activity, while multiple mode toggles the person in both the list adapter
 * and the strip. A submit view found in the activity sends a friend request for each selected
 * entry, then clears the selection and reloads the data.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.OrgAddFriendAdapter;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.fragment.im.OrgWidget;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.ATImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgAddFriendWidget extends OrgWidget {
    /**
     * Maps the string form of the "mode" parameter to a selection mode; toString returns that same
     * string, so a mode can round-trip through a Bundle.
     */
    public enum Mode {
        SINGLE("single"), MULTIPLE("multiple");

        private String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        /**
         * Any string other than "single" or "multiple", for example "many", falls back to SINGLE.
         */
        public static Mode parse(String mode) {
            switch (mode) {
                case "single":
                    return SINGLE;
                case "multiple":
                    return MULTIPLE;
                default:
                    return SINGLE;
            }
        }

        @Override
        public String toString() {
            return mode;
        }
    }

    /**
     * Stored as a string and parsed wherever it is used; it stays "multiple" unless the launch
     * parameters hold a "mode" value.
     */
    private String mode = Mode.MULTIPLE.toString();
    private RecyclerView multipleMember;
    private CheckedAdapter checkedAdapter;
    private WeText submit;
    private WeContactsManager cm;
    @Override
    protected int getLayoutId() {
        return R.layout.widget_org_add_friend;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here, before initView, because initView and clickEmployee branch on the mode it
        // sets.
        getParams();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        cm=WeContactsManager.getInstance(getActivity());
        // The submit view lives in the hosting activity's layout and is looked up by a generated
        // id. When it is absent, no submit listener is set, and the null checks elsewhere skip the
        // enable and colour changes.
        submit=(WeText)getActivity().findViewById(Utils.generateId("save_friend_org"));
        if (submit != null) {
            setEnabled(submit,false);
            // Alpha 127 of 255 draws the label at about half opacity to mark it disabled;
            // CheckedAdapter restores full alpha once something is selected.
            submit.setTextColor(Color.argb(127, 255, 250, 250));
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray jsonArray = new JSONArray();
                        WeContactsManager cm = WeContactsManager.getInstance(getActivity());
                        // Each selected node becomes an entry with its login name as jid and its
                        // node name as nickname.
                        for (Node node : checkedAdapter.getAll()) {
                            JSONObject json = new JSONObject();
                            json.put("jid", node.getLoginName());
                            json.put("nickname", node.getNodeName());
                            jsonArray.put(json);
                        }
                        Intent intent = new Intent();
                        intent.putExtra("result", jsonArray.toString());
                        for(int i=0;i<jsonArray.length();i++){
                            // Entries with an empty jid get no friend request. The callbacks
                            // ignore both outcomes, so the screen is reset below without waiting
                            // for the replies.
                            if (!jsonArray.getJSONObject(i).optString("jid").isEmpty()) {
                                cm.addFriend(jsonArray.getJSONObject(i).optString("jid"), "","",new OnResponseListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }
                        }
                        // The result intent carries the JSON array of every selected entry,
                        // including any skipped above, and is set with RESULT_CANCELED; the
                        // activity stays open.
                        getActivity().setResult(Activity.RESULT_CANCELED, intent);
                        refreshMbar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        multipleMember = (RecyclerView) findViewById(R.id.multipleMember);
        switch (Mode.parse(mode)) {
            case SINGLE:
                multipleMember.setVisibility(View.GONE);
                break;
            case MULTIPLE:
                multipleMember.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                multipleMember.setLayoutManager(layoutManager);
                checkedAdapter = new CheckedAdapter();
                multipleMember.setAdapter(checkedAdapter);
                checkedAdapter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag set in onBindViewHolder gives back the node behind the tapped
                        // avatar, which is then unchecked in both adapters.
                        Node node = (Node) v.getTag();
                        ((OrgAddFriendAdapter)adapter).changeChecked(node);
                        adapter.notifyDataSetChanged();
                        checkedAdapter.changeCheck(node);
                        checkedAdapter.notifyDataSetChanged();
                        if (checkedAdapter.getItemCount() > 0) {
                            multipleMember.scrollToPosition(checkedAdapter.getItemCount() - 1);
                        } else {
                            // Unlike clickEmployee, this path never makes the strip visible again;
                            // it only hides the strip once the last avatar is removed.
                            multipleMember.setVisibility(View.GONE);
                        }

                    }
                });
                break;
            default:
                break;
        }
        // item cmp
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        // Child components tagged widgetcustom are indexed by their id attribute, and a later
        // child with the same id replaces an earlier one. An "org_item" child must exist, since
        // setAppId is called on it without a null check.
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(mAppId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component orgItem = components.get("org_item");
        orgItem.setAppId(mAppId);
        Component contactItem = components.get("contact_item");
        orgItem.setAppId(mAppId);
        Map<String, Component> ps = new HashMap<>();
        ps.put("org_item", orgItem);
        ps.put("contact_item", contactItem);
        // The list adapter receives both item templates and the mode string. It is stored in the
        // inherited adapter field, which the click handlers cast back to OrgAddFriendAdapter.
        adapter = new OrgAddFriendAdapter(getActivity(), ps, mode);
        mListView.setAdapter(adapter);

        // 数据
        initData();
    }

    private void getParams(){
        // Parameters are looked up by the union of the app id and function id; with no Bundle, the
        // default mode is kept.
        Bundle bundle= MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        if(null!=bundle){
            mode=bundle.getString("mode", mode);
        }
    }

    @Override
    protected void clickEmployee(View view, Node node) {
        switch (Mode.parse(mode)) {
            case SINGLE:
                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("jid", node.getLoginName());
                    json.put("nickname", node.getNodeName());
                    jsonArray.put(json);
                    Intent intent = new Intent();
                    intent.putExtra("result", jsonArray.toString());
                    getActivity().setResult(Activity.RESULT_CANCELED,intent);
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 选完结束
                break;
            case MULTIPLE:
                // People already in the contacts manager's friend list are refused with a toast,
                // and their checked state is left unchanged.
                if(cm.getFriend(node.getLoginName())!=null){
                    MainService.toast(R.string.txt_already_friend_tips);
                }else {
                    ((OrgAddFriendAdapter)adapter).changeChecked(node);
                    adapter.notifyDataSetChanged();
                    checkedAdapter.changeCheck(node);
                    checkedAdapter.notifyDataSetChanged();
                    // While anything is selected, shows the strip scrolled to the newest avatar;
                    // hides the strip when the selection empties.
                    if (checkedAdapter.getItemCount() > 0) {
                        multipleMember.scrollToPosition(checkedAdapter.getItemCount() - 1);
                        multipleMember.setVisibility(View.VISIBLE);
                    }else {
                        multipleMember.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Resets after a submit: empties the strip and the list adapter's checked data, hides the
     * strip, clears the inherited refresh flag and reloads the tree through initData.
     */
    private void refreshMbar(){
        checkedAdapter.clearCheckdata();
        ((OrgAddFriendAdapter)adapter).clearAdapterdata();
        multipleMember.setVisibility(View.GONE);
        setIsRefreshmbarAdapter(false);
        initData();
    }
    /**
     * Holds the ordered list of selected nodes shown as avatars in the strip, and sets whether the
     * submit view is enabled from whether that list is empty.
     */
    public class CheckedAdapter extends RecyclerView.Adapter<CheckedAdapter.ViewHolder> {
        private List<Node> data = new ArrayList<>();
        private View.OnClickListener onClickListener;


        /**
         * Removal is checked first, so a selected node can always be removed; adding is refused
         * with a toast once 10 nodes are held. For example, with 10 selected, tapping an eleventh
         * returns before the submit state is touched, while tapping one of the ten leaves nine.
         */
        public void changeCheck(Node node) {
            if (data.contains(node)) {
                data.remove(node);
            } else {
                if (getItemCount() == 10) {
                    MainService.toast(R.string.tip_check_count_limit);
                    return ;
                }
                data.add(node);
            }
            if(data.isEmpty()){
                if (submit != null) {
                    setEnabled(submit,false);
                    submit.setTextColor(Color.argb(127, 255, 250, 250));
                }
            }else{
                if (submit != null){
                    setEnabled(submit,true);
                    submit.setTextColor(Color.argb(255, 255, 250, 250));
                }
            }
        }
        public void clearCheckdata(){
            data.clear();
            if (submit != null){
                setEnabled(submit,false);
                submit.setTextColor(Color.argb(127, 255, 250, 250));
            }
            notifyDataSetChanged();
        }
        /**
         * Returns the live list, not a copy, so the submit handler sees the current selection.
         */
        public List<Node> getAll() {
            return data;
        }

        /**
         * 点击事件
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public CheckedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each avatar is a 40dp square with a 5dp left margin, built in code instead of
            // inflated.
            int size = (int) ATImageView.getDip(getActivity(), 40);
            int margin = (int) ATImageView.getDip(getActivity(), 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, 0, 0);
            ATImageView imageView = new ATImageView(getActivity());
            imageView.setLayoutParams(params);
            return new ViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(CheckedAdapter.ViewHolder holder, int position) {
            Node node = getItem(position);
            // The default head is set first so a recycled holder does not show the previous person
            // while UILHelper loads this person's staff image.
            holder.imageView.setImageResource(R.drawable.default_person_head);
            holder.imageView.setText(node.getNodeName());
            holder.imageView.setTag(node);
            UILHelper.displayStaffImage(node.getLoginName(), holder.imageView, 0, true);
        }

        public Node getItem(int position) {
            // Returns null for any position outside 0 to size-1.
            if (position >= 0 && position < getItemCount()) {
                return data.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ATImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ATImageView) itemView;
                // The listener is read when the holder is built, so holders made before
                // setOnClickListener keep whatever listener was set at that time.
                itemView.setOnClickListener(onClickListener);
            }
        }
    }
}

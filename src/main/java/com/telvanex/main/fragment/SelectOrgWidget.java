/*
 * Lets the user pick members from the list the parent widget shows and collects them as JSON for
 * the surrounding form. A tap on the main list or on the horizontal strip of picked avatars
 * toggles that node in both adapters. The strip is then shown or hidden, and the save button
 * enabled or disabled, to match. Pressing save turns the main adapter's checked nodes into objects
 * holding jid and nick_name, stores them in checklist and fires the component's click action.
 * getValue hands back that same list.
 */
package com.telvanex.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.adapter.SelectOrgUserAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.fragment.im.OrgWidget;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.ATImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectOrgWidget extends OrgWidget implements IValueGetter {

    /**
     * Wire names are "single" and "muti". parse maps any other string to SINGLE, and a null
     * argument throws because Java switches on a String by calling its hashCode.
     */
    public enum Mode {
        SINGLE("single"),
        MULTIPLE("muti");
        private String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        public static Mode parse(String mode) {
            switch (mode) {
                case "single":
                    return SINGLE;
                case "muti":
                    return MULTIPLE;
            }
            return SINGLE;
        }

        public String toString() {
            return mode;
        }
    }

    private RecyclerView multipleMember;
    private WeContactsManager weContactsManager;
    private CheckedAdapter checkedAdapter;
    /**
     * Passed to SelectOrgUserAdapter when it is built in initView, so its value must be set before
     * initView runs.
     */
    private String selectType;

    private View save;


    /**
     * Filled only when save is pressed, and cleared first each time. getValue returns an empty
     * list until then.
     */
    private List<JSONObject> checklist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectType = "muti";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_select_org_user;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        checklist = new ArrayList<>();
        weContactsManager = WeContactsManager.getInstance(getActivity());
        multipleMember = (RecyclerView) findViewById(R.id.multipleMember);
        // The save button belongs to the host activity, not to this fragment's layout, so it is
        // looked up through getActivity with the generated "save" id. It stays disabled until at
        // least one node is picked.
        save = getActivity().findViewById(Utils.generateId("save"));
        setOnClickListener(save);
        setEnabled(save, false);

        // Child widgetcustom components are indexed by their id attribute. If two share an id, the
        // later one wins, and get returns null for an id no child declares.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(mAppId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component orgItem = components.get("org_item");
        orgItem.setAppId(mAppId);
        Component contactItem = components.get("contact_item");
        orgItem.setAppId(mAppId);
        //控件初始化
        Map<String, Component> ps = new HashMap<>();
        ps.put("org_item", orgItem);
        ps.put("contact_item", contactItem);
        adapter = new SelectOrgUserAdapter(getActivity(), ps, selectType);
        mListView.setAdapter(adapter);

        ((SelectOrgUserAdapter) adapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Node node = (Node) v.getTag(R.id.key_item);
                ((SelectOrgUserAdapter) adapter).changeChecked(node);
                adapter.notifyDataSetChanged();
                checkedAdapter.changeCheck(node);
                checkedAdapter.notifyDataSetChanged();
                // Scrolling to the last index keeps the newest pick in view. For example, with 3
                // picks it scrolls to position 2.
                if (checkedAdapter.getItemCount() > 0) {
                    multipleMember.scrollToPosition(checkedAdapter.getItemCount() - 1);
                    multipleMember.setVisibility(View.VISIBLE);
                    setEnabled(save, true);
                } else {
                    multipleMember.setVisibility(View.GONE);
                    setEnabled(save, false);
                }

            }
        });

        multipleMember.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        multipleMember.setLayoutManager(layoutManager);

        checkedAdapter = new CheckedAdapter();
        multipleMember.setAdapter(checkedAdapter);
        // Strip items carry their Node as the plain view tag, set in onBindViewHolder. A tap
        // therefore removes that node from both adapters, and the save button is disabled once the
        // strip empties.
        checkedAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Node node = (Node) v.getTag();
                ((SelectOrgUserAdapter) adapter).changeChecked(node);
                adapter.notifyDataSetChanged();

                checkedAdapter.changeCheck(node);
                checkedAdapter.notifyDataSetChanged();
                if (checkedAdapter.getItemCount() > 0) {
                    multipleMember.scrollToPosition(checkedAdapter.getItemCount() - 1);
                    setEnabled(save, true);
                } else {
                    multipleMember.setVisibility(View.GONE);
                    setEnabled(save, false);
                }

            }
        });

        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == Utils.generateId("save")) {
            // The saved list comes from the main adapter's checked nodes, not from the strip's
            // data.
            List<Node> tmplist = ((SelectOrgUserAdapter) adapter).getCheckedList();
            checklist.clear();
            for (int i = 0; i < tmplist.size(); i++) {
                JSONObject object = new JSONObject();
                try {
                    object.put("jid", tmplist.get(i).getLoginName());
                    object.put("nick_name", tmplist.get(i).getNodeName());
                    checklist.add(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // checklist is refilled before the click action fires, so anything that reads getValue
            // during that action sees the current selection.
            if (v instanceof Mapp.IDefine) {
                Component cmp = ((Mapp.IDefine) v).getComponent();
                if (cmp.getClick() != null) {
                    cmp.getClick().fire(v, null);
                }
            }
        }
    }

    //进入员工个人空间
    @Override
    protected void clickEmployee(View view, Node node) {
        // NEW_TASK is added, and WeUtils.setAppId attaches this component's app context to the
        // intent before the personal home screen starts.
        Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
        intent.putExtra("login_account", node.getLoginName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }


    @Override
    public Object getValue() {
        return checklist;
    }

    /**
     * Backs the horizontal strip of picked nodes, one 40dp avatar each, with a cap of 10 entries.
     */
    public class CheckedAdapter extends RecyclerView.Adapter<CheckedAdapter.ViewHolder> {
        private List<Node> data = new ArrayList<Node>();
        private View.OnClickListener onClickListener;

        /**
         * Toggles by List.contains, so it relies on Node equality. With 10 entries already
         * present, a new node is refused with a toast and the list stays at 10, while removing a
         * present node still works.
         */
        public void changeCheck(Node node) {
            if (data.contains(node)) {
                data.remove(node);
            } else {
                if (getItemCount() == 10) {
                    MainService.toast(R.string.tip_check_count_limit);
                } else {
                    data.add(node);
                }
            }
        }

        /**
         * Empties the strip and refreshes it in one call.
         */
        public void clearCheckdata() {
            data.clear();
            notifyDataSetChanged();
        }

        public List<Node> getAll() {
            return data;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Sizes are converted from dp to pixels: a 40 by 40 square with a 5dp gap on its left
            // between avatars.
            int width = (int) ATImageView.getDip(getActivity(), 40);
            int height = (int)ATImageView.getDip(getActivity(), 40);
            int leftMargin = (int)ATImageView.getDip(getActivity(), 5);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.setMargins(leftMargin, 0, 0, 0);

            ATImageView view = new ATImageView(getActivity());
            view.setLayoutParams(params);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Node node = getItem(position);
            // The default head is set first so that a recycled view does not show the previous
            // person while the staff image loads.
            holder.imageView.setImageResource(R.drawable.default_person_head);
            holder.imageView.setText(node.getNodeName());
            holder.imageView.setTag(node);
            UILHelper.displayStaffImage(node.getLoginName(), holder.imageView, 0, true);

        }

        /**
         * Returns null for any position outside 0 to size minus 1 instead of throwing.
         */
        public Node getItem(int position) {
            return position >= 0 && position < getItemCount() ? data.get(position) : null;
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
                // The listener is captured when the holder is created. A listener set later does
                // not reach holders that already exist.
                itemView.setOnClickListener(onClickListener);
            }
        }
    }
}

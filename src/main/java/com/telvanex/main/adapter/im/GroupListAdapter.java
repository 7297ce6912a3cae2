/*
 * Shows the groups from ChatGroupManager: default-class groups first, then discussion groups, each
 * block sorted by the group comparator. Groups of any other class are left out. The data is
 * rebuilt from the manager in the constructor and on every notifyDataSetChanged. Row views are
 * built by inflating the component's "list" child into a LinearLayout, and convert finds the head
 * image and title by ids generated from names. Setting a group name needs the title's measured
 * width, so when the title has not been laid out yet, the name is set from a one-shot pre-draw
 * listener.
 */
package com.telvanex.main.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.im.ChatGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupListAdapter extends BaseAdapter<GroupItem> {

    /**
     * One comparator, used to sort both the default and the discussion blocks.
     */
    private Comparator<GroupItem> mComparable = new GroupItem.ComparatorGroupItem<GroupItem>();

    /**
     * Its "list" child describes each row's layout, and its app id is passed to the inflater.
     */
    private Component mComponent;

    public GroupListAdapter(Context context, Component component) {
        super(context);
        this.mComponent = component;

        initData();

    }

    private void initData() {

        ChatGroupManager cgm = ChatGroupManager.getInstance(mContext);
        List<GroupItem> list = cgm.getGroups();

        List<GroupItem> defaultGroup = new ArrayList<GroupItem>();
        List<GroupItem> discussGroup = new ArrayList<GroupItem>();

        // Empties the base adapter's data before refilling it; discussGroup is new and already
        // empty at this point.
        clear();
        discussGroup.clear();

        for (GroupItem item : list) {

            // Only these two class strings are kept; a group with any other class, or a null
            // class, is skipped.
            if ("defaultgroup".equals(item.getGroupClass())) {
                defaultGroup.add(item);
            } else if ("discussgroup".equals(item.getGroupClass())) {
                discussGroup.add(item);
            }
        }

        Collections.sort(defaultGroup, mComparable);
        Collections.sort(discussGroup, mComparable);

        // Order matters: all default groups come before all discussion groups in the final list.
        addAll(defaultGroup);
        addAll(discussGroup);

    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds from the manager before the base notification, so each refresh replaces any
        // data set through addAll from outside.
        initData();
        super.notifyDataSetChanged();
    }

    @Override
    protected View genConvertView(int itemViewType, int position,
                                  ViewGroup parent) {

        LinearLayout layout = new LinearLayout(mContext);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        // The id comes from Utils.generateId with a name, the same kind of call convert uses to
        // look views up.
        layout.setId(Utils.generateId("item"));

        InflaterManager instance = InflaterManager.getInstance(mContext);
        Component component = mComponent.getChildCmp("list");
        // The adapter's context must be an Activity; any other Context type throws
        // ClassCastException at this cast.
        instance.inflate((Activity) mContext, component, mComponent.getAppId(), layout, null);

        return layout;
    }

    @Override
    protected void convert(int itemViewType, final ViewHolderHelper helper,
                           final GroupItem item, ViewGroup parent) {

        // The head image and title are looked up by ids generated from "headpic" and "title", so
        // the inflated component must define views under those names.
        WeImage imgHead = (WeImage) helper.getView(Utils.generateId("headpic"));
        final WeText tvGroupName = (WeText) helper.getView(Utils.generateId("title"));

        // The default head is set first so a recycled row does not keep another group's logo.
        imgHead.setImageResource(R.drawable.default_group_head);

        setGroupName(item, tvGroupName);

        UILHelper.displayHeadImage(item.getGroupLogo(), imgHead, R.drawable.default_group_head, true);
    }


    private void setGroupName(final GroupItem item, final TextView viewGroupName) {
        // A width of 0 means the title has not been laid out, and the name helpers need that
        // width. Naming therefore waits for the next pre-draw, each listener removes itself after
        // one call, and returning true lets that draw go ahead.
        if (viewGroupName.getWidth() == 0) {
            ViewTreeObserver viewTreeObserver = ((TextView) viewGroupName)
                    .getViewTreeObserver();
            if ("discussgroup".equals(item.getGroupClass())) {
                viewTreeObserver
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                setDiscussGroupName(viewGroupName, item);

                                viewGroupName.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                return true;
                            }
                        });
            } else if ("defaultgroup".equals(item.getGroupClass())) {
                viewTreeObserver
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                setDefaultGroupName(viewGroupName, item);

                                viewGroupName.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                return true;
                            }
                        });
            }
        } else {
            if ("discussgroup".equals(item.getGroupClass())) {
                setDiscussGroupName(viewGroupName, item);


            } else if ("defaultgroup".equals(item.getGroupClass())) {
                setDefaultGroupName(viewGroupName, item);
            }
        }

    }

    private void setDefaultGroupName(TextView viewGroupName, GroupItem item) {
        // The name, a space and the official-group drawable go to the span helper, and its result
        // becomes the text.
        CharSequence groupName = WeUtils.setImagSpanTextString(viewGroupName, item.getGroupName(), " ", R.drawable.group_official);
        viewGroupName.setText(groupName);
    }

    private void setDiscussGroupName(TextView viewGroupName, GroupItem item) {
        // The number suffix, for example " (12)", is passed to the ellipsize helper with the name
        // and then appended after the helper's result.
        String groupNum = String.format(" (%s)", item.getGroupNumber());
        CharSequence groupName = WeUtils.setEllipsizeString(viewGroupName, item.getGroupName(), groupNum);
        viewGroupName.setText(String.format("%s%s", groupName, groupNum));
    }

}

/*
 * Groups GroupItem entries under one ChatGroupType and gives the group a display title chosen from
 * that type. Callers fill the list through add, which drops duplicates. They order it by group id
 * with sort, and read it by index or through a read-only view.
 */
package com.telvanex.main.model;

import com.telvanex.core.xmpp.extension.group.GroupItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatGroupCluster {
    public enum ChatGroupType {IM, MEET, CIRCLEGROUP, DISCUSSGROUP}

    private ChatGroupType type;
    private String chatGroupName;
    private List<GroupItem> data = new ArrayList<GroupItem>();

    /**
     * IM, MEET and CIRCLEGROUP each get a fixed title; DISCUSSGROUP falls to default, which leaves
     * chatGroupName null.
     */
    public ChatGroupCluster(ChatGroupType type) {
        this.type = type;
        switch (type) {
            case IM:
                chatGroupName = "我的群组";
                break;
            case MEET:
                chatGroupName = "我的会议";
                break;
            case CIRCLEGROUP:
                chatGroupName = "我的圈子";
                break;
            default:
                break;
        }
    }

    /**
     * Orders by comparing groupId strings, so ids sort lexically and "10" comes before "9".
     */
    private Comparator<GroupItem> mCompar = new Comparator<GroupItem>() {

        @Override
        public int compare(GroupItem lhs, GroupItem rhs) {
            return lhs.getGroupId().compareTo(rhs.getGroupId());
        }
    };

    public void sort() {
        Collections.sort(data, mCompar);
    }

    public ChatGroupType getType() {
        return type;
    }

    public String getChatGroupName() {
        return chatGroupName;
    }

    /**
     * Returns a read-only view over the live list: later add or remove calls show through it, but
     * callers cannot change the list through it.
     */
    public List<GroupItem> getDatas() {
        return Collections.unmodifiableList(data);
    }

    public GroupItem getData(int pos) {
        return data.get(pos);
    }

    /**
     * GroupItem.equals decides what counts as a duplicate; the indexed add below does not make
     * this check.
     */
    public void add(GroupItem item) {
        if (!data.contains(item)){
            data.add(item);
        }
    }

    public void remove(GroupItem item) {
        data.remove(item);
    }

    public void remove(int i) {
        data.remove(i);
    }

    public int getCount() {
        return data.size();
    }

    public int indexOf(GroupItem groupItem) {
        return data.indexOf(groupItem);
    }

    public void add(int i, GroupItem groupItem) {
        data.add(i, groupItem);
    }

    public void clear() {
        data.clear();
    }
}

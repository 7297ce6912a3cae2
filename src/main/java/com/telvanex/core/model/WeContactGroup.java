/*
 * Holds one named roster group's contacts in a copy-on-write list and keeps a running online count
 * beside it. Each add, remove, clear and status change adjusts the count, treating a status below
 * TYPE_OFFLINE as online, and the remove paths never take it below zero. Status changes should go
 * through setWeContactStatus, which adjusts the count from the old status before storing the new
 * one. Parcelling writes contacts, name, count and expanded flag in the order the Parcel
 * constructor reads them back.
 */
package com.telvanex.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvanex.core.common.StatusUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeContactGroup implements Parcelable {

    private List<WeContact> contacts = new CopyOnWriteArrayList<WeContact>();
    /**
     * Set in both constructors; sortWeContact depends on it being non-null.
     */
    private WeContact.ComparatorContact contactComparator;
    private boolean expanded = false;
    private String groupName;
    private int online;

    public WeContactGroup(Parcel parcel) {
        this.contactComparator = new WeContact.ComparatorContact();
        // Reads fields in writeToParcel order; this class's loader is used to resolve the
        // WeContact entries.
        parcel.readList(this.contacts, getClass().getClassLoader());
        this.groupName = parcel.readString();
        this.online = parcel.readInt();
        this.expanded = parcel.readInt() != 0;
    }

    public WeContactGroup(String groupName) {
        this.groupName = groupName;
        this.contactComparator = new WeContact.ComparatorContact();
    }

    // a status type below TYPE_OFFLINE counts as online
    public void addWeContact(int index, WeContact contact) {
        // Duplicates are detected by bare address through WeContact.equals, so adding the same
        // contact again neither inserts it nor changes the count.
        if (!this.contacts.contains(contact)) {
            this.contacts.add(index, contact);
            if (contact.getStatusType() < StatusUtils.TYPE_OFFLINE)
                this.online++;
        }
    }

    public void addWeContact(WeContact contact) {
        if (!this.contacts.contains(contact)) {
            this.contacts.add(contact);
            if (contact.getStatusType() < StatusUtils.TYPE_OFFLINE)
                this.online++;
        }
    }

    /**
     * Appends contacts in iteration order; a contact repeated inside the collection is added once,
     * because contains sees the earlier copy.
     */
    public void addWeContact(Collection<WeContact> collection) {
        for (WeContact contact : collection) {
            if (this.contacts.contains(contact))
                continue;
            int i = contact.getStatusType();
            int j = 6;
            if (i < j)
                this.online = (1 + this.online);
            this.contacts.add(contact);
        }
    }

    /**
     * Resets the count together with the list so both stay consistent.
     */
    public void clear() {
        this.online = 0;
        this.contacts.clear();
    }

    public boolean contains(WeContact contact) {
        return this.contacts.contains(contact);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Groups are equal when their names match; groupName must be non-null for a non-identical
     * comparison.
     */
    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object)
            result = true;
        else if ((object == null) || (!(object instanceof WeContactGroup)))
            result = false;
        else
            result = this.groupName.equals(((WeContactGroup) object).getGroupName());
        return result;
    }

    public int getCount() {
        return this.contacts.size();
    }

    public String getGroupName() {
        return this.groupName;
    }

    public int getOnline() {
        return this.online;
    }

    public WeContact getWeContact(int index) {
        return this.contacts.get(index);
    }

    /**
     * Returns a read-only view of the live list, so later adds and removes show through it.
     */
    public List<WeContact> getWeContacts() {
        return Collections.unmodifiableList(this.contacts);
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void removeWeContact(int index) {
        // The removed contact's status decides whether the count drops; an index outside the list
        // throws IndexOutOfBoundsException from the list.
        if ((this.contacts.remove(index).getStatusType() < StatusUtils.TYPE_OFFLINE) && (this.online > 0))
            this.online -= 1;
    }

    /**
     * Returns whether a contact with the same bare address was present; the count drops only in
     * that case.
     */
    public boolean removeWeContact(WeContact contact) {
        boolean removed = this.contacts.remove(contact);
        if (removed && (contact.getStatusType() < StatusUtils.TYPE_OFFLINE) && (this.online > 0))
            this.online -= 1;
        return removed;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Changes the count only when the status crosses the online/offline boundary. For example, 2
     * to TYPE_OFFLINE decrements, TYPE_OFFLINE to 3 increments, and 2 to 4 leaves it unchanged.
     */
    public void setOnlineWithStatus(WeContact contact, int status) {
        if ((contact.getStatusType() < StatusUtils.TYPE_OFFLINE) && (status == StatusUtils.TYPE_OFFLINE)) {
            if (this.online > 0)
                this.online -= 1;
        } else if ((contact.getStatusType() == StatusUtils.TYPE_OFFLINE) && (status < StatusUtils.TYPE_OFFLINE))
            this.online += 1;
    }

    /**
     * The count must be updated first, because setOnlineWithStatus compares against the contact's
     * old status.
     */
    public void setWeContactStatus(WeContact contact, int status) {
        setOnlineWithStatus(contact, status);
        contact.setStatusType(status);
    }

    /**
     * Sorts a copy by status then bare address and swaps it into the list with clear and addAll.
     */
    public synchronized void sortWeContact() {
        List<WeContact> sorted = new ArrayList<WeContact>(this.contacts);
        Collections.sort(sorted, this.contactComparator);
        this.contacts.clear();
        this.contacts.addAll(sorted);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Contacts are written as Parcelables and rebuilt through WeContact.CREATOR.
        parcel.writeList(this.contacts);
        parcel.writeString(this.groupName);
        parcel.writeInt(this.online);
        parcel.writeInt(this.expanded ? 1 : 0);
    }

    public static final Parcelable.Creator<WeContactGroup> CREATOR = new WeContactGroupCreator();
}

/*
 * Models one roster contact, parsed from an XMPP bare address, with its presence-derived devices,
 * status, display names and an alphabetical index key. Devices are matched by resource string:
 * addDevice replaces any device with an equal resource, and getDevices and getPriorityResource
 * order devices by descending priority using the shared deviceComparator. Three nested comparators
 * order contacts by status then address, devices by priority, and contacts by index key with "#"
 * placed last. writeToParcel and readFromParcel must keep the same field order, because
 * WeContactCreator fills a fresh instance by calling readFromParcel.
 */
package com.telvanex.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.common.StatusUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class WeContact implements Parcelable {

    /**
     * equals and hashCode use only this field, so it must be set before the contact is compared or
     * placed in a hashed collection.
     */
    private String bareAddr;
    public boolean expanded = false;
    private boolean both;
    private String chName;
    private String name;
    /**
     * Starts offline; WeContactGroup counts any value below TYPE_OFFLINE as online.
     */
    private int statusType = StatusUtils.TYPE_OFFLINE;
    private String domain;
    private String groupName;
    private String signature;
    /**
     * The getDevices method returns this same list rather than a copy, so its copy-on-write
     * iteration lets callers walk a snapshot while the synchronized methods change entries.
     */
    private List<Device> devices = new CopyOnWriteArrayList<Device>();
    private ComparatorDevice deviceComparator = new ComparatorDevice();
    /**
     * Cached index key, computed lazily from chName by getPinYin and stored with its first
     * character upper-cased.
     */
    private String pinYin;
    private boolean nonFriend;

    /**
     * One connected resource of the contact, with the priority and status taken from its presence.
     */
    public static class Device implements Parcelable {

        String bareId;
        int priority;
        String resource;
        int status;

        public Device() {

        }

        /**
         * Reads bareId, resource, priority and status, the same order writeToParcel writes them.
         */
        public Device(Parcel parcel) {
            this.bareId = parcel.readString();
            this.resource = parcel.readString();
            this.priority = parcel.readInt();
            this.status = parcel.readInt();
        }

        public Device(String resource) {
            this.resource = resource;
        }

        /**
         * Splits the full sender address into its bare part and resource; priority is derived from
         * the resource string via StatusUtils, not read from the presence.
         */
        public Device(Presence presence) {
            this.bareId = StringUtils.parseBareAddress(presence.getFrom());
            this.resource = StringUtils.parseResource(presence.getFrom());
            this.priority = StatusUtils.getPriority(this.resource);
            this.status = StatusUtils.getTypeFromPresence(presence);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object object) {
            // Two devices are equal when their resources match; bareId, priority and status are
            // ignored, which is what lets addDevice and removeDevice find a device by resource
            // alone. this.resource must be non-null here.
            boolean result = false;
            if (object != null) {
                boolean isDevice = object instanceof Device;
                result = false;
                if (isDevice) {
                    String ownResource = this.resource;
                    String otherResource = ((Device) object).getResource();
                    result = ownResource.equals(otherResource);
                }
            }
            return result;
        }

        public String getBareId() {
            return this.bareId;
        }

        public int getPriority() {
            return this.priority;
        }

        public String getResource() {
            return this.resource;
        }

        public int getStatus() {
            return this.status;
        }

        public void setBareId(String bareId) {
            this.bareId = bareId;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.bareId);
            parcel.writeString(this.resource);
            parcel.writeInt(this.priority);
            parcel.writeInt(this.status);
        }

        /**
         * Required by Parcelable so Device entries inside a WeContact's device list can be
         * rebuilt.
         */
        public static final Parcelable.Creator<Device> CREATOR = new DeviceCreator();
    }

    /**
     * Orders contacts by ascending status type, so a contact with status 2 sorts before one at
     * TYPE_OFFLINE; equal statuses fall back to lexicographic bare address.
     */
    public static class ComparatorContact implements Comparator<WeContact> {
        @Override
        public int compare(WeContact contact1, WeContact contact2) {
            int i = contact1.getStatusType();
            int j = contact2.getStatusType();
            int k;
            if (i != j)
                k = Integer.valueOf(contact1.getStatusType()).compareTo(Integer.valueOf(contact2.getStatusType()));
            else
                k = contact1.getBareAddr().compareTo(contact2.getBareAddr());
            return k;
        }
    }

    /**
     * Orders devices by descending priority: priorities 5 and 10 sort as 10 then 5.
     */
    public static class ComparatorDevice implements Comparator<WeContact.Device> {
        @Override
        public int compare(WeContact.Device device1, WeContact.Device device2) {
            Integer priority1 = Integer.valueOf(device1.getPriority());
            Integer priority2 = Integer.valueOf(device2.getPriority());
            // Negating the ascending comparison reverses the order so the highest priority comes
            // first.
            return -priority1.compareTo(priority2);
        }
    }

    /**
     * Orders contacts by index key, with every "#" key after all letter keys and two "#" keys
     * equal; for example "#" against "Li" gives 1, putting "#" last.
     */
    public static class ComparatorIndexContact implements Comparator<WeContact> {
        @Override
        public int compare(WeContact contact1, WeContact contact2) {
            int k;
            String pinYin1 = contact1.getPinYin();
            String hash = "#";
            if ((pinYin1.equals(hash)) && (!contact2.getPinYin().equals(hash))) {
                k = 1;
            } else if ((!contact1.getPinYin().equals(hash)) && (contact2.getPinYin().equals(hash))) {
                k = -1;
            } else if ((contact1.getPinYin().equals(hash)) && (contact2.getPinYin().equals(hash))) {
                k = 0;
            } else {
                k = contact1.getPinYin().compareTo(contact2.getPinYin());
            }
            return k;
        }
    }

    public static final Parcelable.Creator<WeContact> CREATOR = new WeContactCreator();

    public WeContact() {
    }

    /**
     * Derives name from the local part and domain from the server part of the bare address.
     */
    public WeContact(String bareAddr) {
        this.bareAddr = bareAddr;
        this.name = StringUtils.parseName(bareAddr);
        this.domain = StringUtils.parseServer(bareAddr);
    }

    /**
     * Removing before adding replaces an existing device with the same resource and moves it to
     * the end; a device with a null or empty resource is ignored.
     */
    public synchronized void addDevice(Device device) {
        if (!TextUtils.isEmpty(device.resource)) {
            this.devices.remove(device);
            this.devices.add(device);
        }
    }

    public synchronized void clearDevices() {
        this.devices.clear();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Contacts are equal when their bare addresses match, regardless of status, names or
        // devices.
        return object != null && object instanceof WeContact && bareAddr.equals(((WeContact) object).getBareAddr());
    }

    public String getBareAddr() {
        return this.bareAddr;
    }

    public String getChName() {
        return this.chName;
    }

    /**
     * Sorts a copy by descending priority, then writes it back element by element so the live list
     * ends in priority order; sizes match because the method holds the lock that add and remove
     * use.
     */
    public synchronized List<Device> getDevices() {
        List<Device> sorted = new ArrayList<Device>(this.devices);
        Collections.sort(sorted, this.deviceComparator);
        for (int i = 0; i < sorted.size(); i++)
            this.devices.set(i, sorted.get(i));
        return this.devices;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Computes the key from chName on first use, falls back to "#" when the conversion is empty,
     * and upper-cases the stored key's first character. For example "li" is stored as "Li" and
     * returned, while "3abc" is stored unchanged but "#" is returned because its first character
     * is not A to Z.
     */
    public String getPinYin() {
        String result;
        if (TextUtils.isEmpty(this.pinYin))
            this.pinYin = PinYinConverterUtil.getPin(getChName(), true);
        if (TextUtils.isEmpty(this.pinYin))
            this.pinYin = "#";
        // Rebuilds the key as the upper-cased first character followed by the rest of the string.
        this.pinYin = String.format("%s%s", new Object[]{Character.valueOf(Character.toUpperCase(this.pinYin.charAt(0))), this.pinYin.subSequence(1, this.pinYin.length())});
        if ((this.pinYin.charAt(0) >= 'A') && (this.pinYin.charAt(0) <= 'Z')) {
            result = this.pinYin;
        } else {
            result = "#";
        }
        return result;
    }

    /**
     * Returns the resource of the highest-priority device, or the fixed string "FaFaWin" when no
     * device is known.
     */
    public synchronized String getPriorityResource() {
        List<Device> sorted = new ArrayList<Device>(this.devices);
        Collections.sort(sorted, this.deviceComparator);
        if (sorted.size() > 0) {
            return sorted.get(0).getResource();
        }
        return "FaFaWin";
    }

    public String getSignature() {
        return this.signature;
    }

    public int getStatusType() {
        return this.statusType;
    }

    /**
     * Matches equals by hashing only the bare address.
     */
    @Override
    public int hashCode() {
        return this.bareAddr.hashCode();
    }

    public boolean isBoth() {
        return this.both;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isNonFriend() {
        return nonFriend;
    }

    /**
     * Field order must mirror writeToParcel; the both flag travels as the string "1" or "0".
     */
    public void readFromParcel(Parcel parcel) {
        this.bareAddr = parcel.readString();
        this.both = "1".equals(parcel.readString());
        this.chName = parcel.readString();
        this.name = parcel.readString();
        this.statusType = parcel.readInt();
        this.domain = parcel.readString();
        this.groupName = parcel.readString();
        this.signature = parcel.readString();
        // readList appends to the existing device list, so a fresh instance starts from an empty
        // list.
        parcel.readList(this.devices, Device.class.getClassLoader());
        this.pinYin = parcel.readString();
        this.nonFriend = parcel.readInt() != 0;
    }

    public synchronized void removeDevice(Device device) {
        if (device != null)
            this.devices.remove(device);
    }

    /**
     * Builds a probe device holding only the resource, which is enough because Device equality
     * compares resources.
     */
    public void removeDevice(String resource) {
        removeDevice(new Device(resource));
    }

    public void setBareAddr(String bareAddr) {
        this.bareAddr = bareAddr;
    }

    public void setBoth(boolean both) {
        this.both = both;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNonFriend(boolean nonFriend) {
        this.nonFriend = nonFriend;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    /**
     * The order here is the contract readFromParcel depends on; adding a field means adding it at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.bareAddr);
        parcel.writeString(this.both ? "1" : "0");
        parcel.writeString(this.chName);
        parcel.writeString(this.name);
        parcel.writeInt(this.statusType);
        parcel.writeString(this.domain);
        parcel.writeString(this.groupName);
        parcel.writeString(this.signature);
        // Each Device is written as a Parcelable and read back through its CREATOR.
        parcel.writeList(this.devices);
        parcel.writeString(this.pinYin);
        parcel.writeInt(this.nonFriend ? 1 : 0);
    }
}

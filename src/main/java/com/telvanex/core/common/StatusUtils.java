/*
 * Maps XMPP presence to the app's status type codes, labels and icons and back again, and maps
 * client resource names to priorities, device labels and device icons. getTypeFromPresence and
 * getStatusString(Presence) follow the same decision tree, so they agree on every branch. The int
 * type they produce feeds getStatusString(int) and getStatusImg, and getPresence rebuilds a
 * Presence from that type. The dnd mode carries three statuses (busy, do-not-disturb and meeting),
 * which are told apart only by the presence status text, so that text must match what getPresence
 * writes. Resource strings are compared exactly, case included.
 */
package com.telvanex.core.common;

import com.telvanex.main.R;

import org.jivesoftware.smack.packet.Presence;

public class StatusUtils {

    /**
     * XMPP resource strings that identify the client kind; every device lookup below matches them
     * exactly.
     */
    public static final String PC = "FaFaWin";
    public static final String ANDROID = "FaFaAndroid";
    public static final String IPAD = "FaFaIpad";
    public static final String IPHONE = "FaFaIPhone";
    public final static String WEBIM = "FaFaWeb";
    /**
     * Type codes are not contiguous: 1 is unused, so each switch on type falls to its default for
     * 1.
     */
    public static final int TYPE_ONLINE = 0;
    public static final String STATUS_ONLINE = "我在线上";
    public static final int TYPE_AWAY = 2;
    public static final String STATUS_AWAY = "离开";
    public static final int TYPE_BUSY = 3;
    public static final String STATUS_BUSY = "忙碌";
    public static final int TYPE_DND = 4;
    public static final String STATUS_DND = "请勿打扰";
    public static final int TYPE_CONFIENCE = 5;
    public static final String STATUS_CONFIENCE = "会议中";
    public static final int TYPE_OFFLINE = 6;
    public static final String STATUS_OFFLINE = "离线";


    public static final String MY_ANDROID = "我的Android";
    public static final String MY_IPHONE = "我的IPhone";
    public static final String MY_PC = "我的PC";
    public static final String MY_WEBIM = "我的WebIM";
    /**
     * In XMPP a higher priority is preferred, so PC ranks first and WebIM last.
     */
    public static final int PRIORITY_PC = 10;
    public static final int PRIORITY_IPAD = 9;
    public static final int PRIORITY_IPHONE = 8;
    public static final int PRIORITY_ANDROID = 7;
    public static final int PRIORITY_WEBIM = 1;

    /**
     * Unknown resources fall back to PRIORITY_PC, so "Other" gives 10. The checks are not chained,
     * but the names are distinct, so at most one of them matches.
     */
    public static int getPriority(String resource) {
        int priority = PRIORITY_PC;
        if (resource.equals(PC)) priority = PRIORITY_PC;
        if (resource.equals(IPAD)) priority = PRIORITY_IPAD;
        if (resource.equals(IPHONE)) priority = PRIORITY_IPHONE;
        if (resource.equals(ANDROID)) priority = PRIORITY_ANDROID;
        if (resource.equals(WEBIM)) priority = PRIORITY_WEBIM;
        return priority;
    }

    /**
     * There is no MY_ label for IPAD, so an iPad resource returns null, as does an unknown or null
     * one; callers must handle null.
     */
    public static String getMyDevice(String resource) {
        if (PC.equals(resource)) {
            return MY_PC;
        }
        if (ANDROID.equals(resource)) {
            return MY_ANDROID;
        }
        if (IPHONE.equals(resource)) {
            return MY_IPHONE;
        }
        if (WEBIM.equals(resource)) {
            return MY_WEBIM;
        }
        return null;
    }


    /**
     * Presence types other than available and unavailable, and modes other than available, away
     * and dnd, keep the STATUS_ONLINE default.
     */
    public static String getStatusString(final Presence presence) {
        String status = STATUS_ONLINE;
        if (presence.getType() == Presence.Type.unavailable) {
            status = STATUS_OFFLINE;
        } else if (presence.getType() == Presence.Type.available) {
            if (presence.getMode() == Presence.Mode.available) {
                status = STATUS_ONLINE;
            } else if (presence.getMode() == Presence.Mode.away) {
                status = STATUS_AWAY;
            } else if (presence.getMode() == Presence.Mode.dnd) {
                // Within dnd the status text picks the label: null or any unrecognised text means
                // busy, and an exact match picks DND or meeting.
                if (presence.getStatus() == null) {
                    status = STATUS_BUSY;
                } else if (presence.getStatus().equals(STATUS_DND)) {
                    status = STATUS_DND;
                } else if (presence.getStatus().equals(STATUS_CONFIENCE)) {
                    status = STATUS_CONFIENCE;
                } else {
                    status = STATUS_BUSY;
                }
            }
        }
        return status;
    }

    /**
     * Same decision tree as getStatusString(Presence) but returns the type code, so
     * getStatusString(getTypeFromPresence(p)) equals getStatusString(p).
     */
    public static int getTypeFromPresence(final Presence presence) {
        int type = TYPE_ONLINE;
        if (presence.getType() == Presence.Type.unavailable) {
            type = TYPE_OFFLINE;
        } else if (presence.getType() == Presence.Type.available) {
            if (presence.getMode() == Presence.Mode.available) {
                type = TYPE_ONLINE;
            } else if (presence.getMode() == Presence.Mode.away) {
                type = TYPE_AWAY;
            } else if (presence.getMode() == Presence.Mode.dnd) {
                if (presence.getStatus() != null) {
                    if (presence.getStatus().equals(STATUS_DND)) {
                        type = TYPE_DND;
                    } else if (presence.getStatus().equals(STATUS_CONFIENCE)) {
                        type = TYPE_CONFIENCE;
                    } else {
                        type = TYPE_BUSY;
                    }
                } else {
                    type = TYPE_BUSY;
                }
            }
        }
        return type;
    }

    /**
     * An unknown code such as 1 keeps the online label.
     */
    public static String getStatusString(final int type) {
        String status = STATUS_ONLINE;
        switch (type) {
            case TYPE_ONLINE:
                status = STATUS_ONLINE;
                break;
            case TYPE_AWAY:
                status = STATUS_AWAY;
                break;
            case TYPE_BUSY:
                status = STATUS_BUSY;
                break;
            case TYPE_DND:
                status = STATUS_DND;
                break;
            case TYPE_CONFIENCE:
                status = STATUS_CONFIENCE;
                break;
            case TYPE_OFFLINE:
                status = STATUS_OFFLINE;
                break;
        }

        return status;
    }

    /**
     * Any code not listed returns -1, so callers should test for it before loading an image.
     */
    public static int getStatusImg(final int type) {
        int status = -1;
        switch (type) {
            case TYPE_ONLINE:
                status = R.drawable.status_online;
                break;
            case TYPE_AWAY:
                status = R.drawable.status_away;
                break;
            case TYPE_BUSY:
                status = R.drawable.status_busy;
                break;
            case TYPE_DND:
                status = R.drawable.status_ddt;
                break;
            case TYPE_CONFIENCE:
                status = R.drawable.status_meeting;
                break;
            case TYPE_OFFLINE:
                status = R.drawable.status_offline;
                break;
        }
        return status;
    }

    /**
     * PC and any unknown or null resource get the PC icon; WebIM reuses a menu icon.
     */
    public static int getDeviceImg(final String resource) {
        return (ANDROID.equals(resource)) ? R.drawable.android : (WEBIM.equals(resource)) ? R.drawable.icon_menu2_sns
                : (IPHONE.equals(resource)) ? R.drawable.iphone : (IPAD.equals(resource)) ? R.drawable.ipad : R.drawable.pc;
    }

    /**
     * iPhone and iPad share one glyph reference; PC and unknown resources get an empty string.
     */
    public static String getDeviceFontId(final String resource) {
        return (ANDROID.equals(resource)) ? "&#xe64b;" : (WEBIM.equals(resource)) ? "&#xe6b2;"
                : (IPHONE.equals(resource)) ? "&#xe64a;" : (IPAD.equals(resource)) ? "&#xe64a;" : "";

    }

    /**
     * Inverse of getTypeFromPresence. Busy, DND and meeting all use dnd mode and differ only by
     * their status text, which is what lets getTypeFromPresence recover the type. Each presence
     * built here is given the Android priority.
     */
    public static Presence getPresence(final int status) {
        Presence presence = null;
        switch (status) {
            case TYPE_ONLINE:
                presence = new Presence(Presence.Type.available, null, 0, Presence.Mode.available);
                break;
            case TYPE_AWAY:
                presence = new Presence(Presence.Type.available, null, 0, Presence.Mode.away);
                break;
            case TYPE_BUSY:
                presence = new Presence(Presence.Type.available, null, 0, Presence.Mode.dnd);
                break;
            case TYPE_DND:
                presence = new Presence(Presence.Type.available, STATUS_DND, 0, Presence.Mode.dnd);
                break;
            case TYPE_CONFIENCE:
                presence = new Presence(Presence.Type.available, STATUS_CONFIENCE, 0, Presence.Mode.dnd);
                break;
            case TYPE_OFFLINE:
                // Offline is sent as unavailable with no mode.
                presence = new Presence(Presence.Type.unavailable, null, 0, null);
                break;
        }
        presence.setPriority(StatusUtils.PRIORITY_ANDROID);
        return presence;
    }
}

package com.telvanex.main.manager.sns;

import android.content.Context;
import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.Actions;
import com.telvanex.main.Roles;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeCircleDao;
import com.telvanex.main.data.dao.sns.WeStaffAttenDao;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeAtMePopup;
import com.telvanex.main.model.sns.Circle;
import com.telvanex.main.model.sns.StaffFull;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the work circles (SNS) for the signed-in user: the circles and the current one, their
 * unread conversation counts, the staff the user follows, reply drafts, and values handed from
 * one screen to the next (e.g. "pos_conv", "key_conv_or_conv_id").
 */
public class SnsManager {

    /**
     * Passed to notifyUnReadConvNum to mean every circle.
     */
    private static final String ALL_CIRCLES = "9999";

    private static volatile SnsManager sInstance;

    private final Context mContext;
    private final Map<String, Object> mValues = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Map<String, String> mTempReply = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<Circle> mCircles = new CopyOnWriteArrayList<Circle>();
    private final Set<String> mAttens = Collections.synchronizedSet(new HashSet<String>());
    private volatile Circle mCircle;

    private SnsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SnsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SnsManager.class) {
                if (sInstance == null) {
                    sInstance = new SnsManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void clearup() {
        sInstance = null;
    }

    public Object get(String key) {
        return mValues.get(key);
    }

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public void remove(String key) {
        mValues.remove(key);
    }

    /**
     * Reply drafts, keyed by conversation and reply target.
     */
    public Map<String, String> getTempReply() {
        return mTempReply;
    }

    /**
     * Loads the user's circles: those stored in we_circle, plus the enterprise circle named in the
     * login profile when it is not stored yet. The first one becomes current if none is. Ends with
     * the CIRCLE_LOGINED broadcast.
     */
    public void loadSnsCircles() {
        SQLiteManager sqm = SQLiteManager.getInstance(mContext);
        List<?> stored = sqm.query(WeCircleDao.class, null, null);
        if (stored != null) {
            for (Object o : stored) {
                Circle c = (Circle) o;
                if (!mCircles.contains(c)) {
                    mCircles.add(c);
                }
            }
        }
        LoginSettings ls = AppManager.getLoginSettings();
        StaffFull staff = ls == null ? null : ls.getStaffFull();
        if (staff != null && !WeUtils.isEmptyOrNull(staff.getCircleid()) && getCircle(staff.getCircleid()) == null) {
            Circle c = new Circle();
            c.setCircleId(staff.getCircleid());
            c.setCircleName(staff.getCirclename());
            c.setEnterpriseNo(staff.getEno());
            // as a circle parsed without "allow_copy" (SnsUtil.getCircle): forwarding not barred
            c.setAllowCopy("");
            mCircles.add(c);
            sqm.save(WeCircleDao.class, c);
        }
        if (mCircle == null && !mCircles.isEmpty()) {
            mCircle = mCircles.get(0);
        }
        WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CIRCLE_LOGINED"));
    }

    public List<Circle> getCircles() {
        return mCircles;
    }

    /**
     * The current circle, or null before any circle is known.
     */
    public Circle getCircle() {
        return mCircle;
    }

    public Circle getCircle(String circleId) {
        if (circleId != null) {
            for (Circle c : mCircles) {
                if (circleId.equals(c.getCircleId())) {
                    return c;
                }
            }
        }
        return null;
    }

    public void setCircle(Circle circle) {
        mCircle = circle;
    }

    public String getCircleId() {
        Circle c = mCircle;
        return c == null ? null : c.getCircleId();
    }

    /**
     * Marks the circle's new conversations as read and refreshes the message list, whose circle
     * entries show this count.
     */
    public void notifyReadedConvNum(Circle circle) {
        if (circle != null) {
            circle.setNewConvNum(0);
        }
        PopupManager.getInstance(mContext).notifyDataSetChanged();
    }

    /**
     * Tells the SNS screens how many new conversations the circle (or, for "9999", all circles)
     * has: ACTION_MSGTO_SNS with cmd 31, "circle_id" and "num".
     */
    public void notifyUnReadConvNum(String circleId) {
        int num = 0;
        if (ALL_CIRCLES.equals(circleId)) {
            for (Circle c : mCircles) {
                num += c.getAllNewConvNum();
            }
        } else {
            Circle c = getCircle(circleId);
            if (c != null) {
                num = c.getAllNewConvNum();
            }
        }
        Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_CIRCLE);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("num", num);
        WeUtils.sendBroadcast(intent);
    }

    /**
     * Sends GOT_ATNUM with the number of unread "@me" messages as "num".
     */
    public void getAtNumber() {
        Popup pop = PopupManager.getInstance(mContext).findPopup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class));
        Intent intent = new Intent("com.telvanex.main.action.GOT_ATNUM");
        intent.putExtra("num", pop == null ? 0 : pop.getNum());
        WeUtils.sendBroadcast(intent);
    }

    /**
     * Lets the listener go on only when the user may take part in circle conversations; a user
     * without the role is told so.
     */
    public void trendRole(RoleListener listener) {
        RoleManager.getInstance(mContext).checkRole(Roles.ROLE_RE_TREND_PUBLISH,
                mContext.getString(R.string.txt_not_role), listener);
    }

    /**
     * Reloads the followed staff from we_staff_atten and sends ATTEN_SUCCESS.
     */
    public void refreshAttenList() {
        List<?> stored = SQLiteManager.getInstance(mContext).query(WeStaffAttenDao.class, null, null);
        synchronized (mAttens) {
            mAttens.clear();
            if (stored != null) {
                for (Object o : stored) {
                    mAttens.add((String) o);
                }
            }
        }
        WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ATTEN_SUCCESS"));
    }

    public int attenListSize() {
        return mAttens.size();
    }

    public boolean containsAtten(String loginAccount) {
        return mAttens.contains(loginAccount);
    }

    public void addAtten(String loginAccount) {
        mAttens.add(loginAccount);
        SQLiteManager.getInstance(mContext).save(WeStaffAttenDao.class, loginAccount);
    }

    public void removeAtten(String loginAccount) {
        mAttens.remove(loginAccount);
        SQLiteManager.getInstance(mContext).delete(WeStaffAttenDao.class, "atten_id=?", new String[]{loginAccount});
    }
}

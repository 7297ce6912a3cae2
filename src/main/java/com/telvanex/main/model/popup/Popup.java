/*
 * Base model for a popup-list entry, holding id, title, text, count, a type prefix, a sort order
 * and an operation time. The static types map ties each class to a prefix, and the no-arg
 * constructor uses it to set popupType. Entries round-trip through JSON and through a Parcel.
 * Subclasses extend both with the child JSON hooks and by chaining the parcel methods.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.data.dao.msgcenter.PopupDao;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Popup implements Parcelable {
    private String id;
    private Intent popupIntent;
    private String contentTitle;
    private String contentText;
    private long date;
    private int num;
    private String popupType = "";
    private int sortOrder = 0;
    /**
     * Breaks ties between entries with equal sortOrder in ComparatorPopup, where a larger value
     * sorts earlier.
     */
    private long operationTime;//操作时间

    /**
     * Pinned entries carry this order. ComparatorPopup sorts by descending sortOrder, so they come
     * before unpinned entries at 0.
     */
    public static final int SET_TO_TOP_SORT_ORDER = 10000;//置顶顺序值
    public static final int SET_CANCEL_TO_TOP_SORT_ORDER = 0;//未置顶顺序值

    // enter a type correspond to the class
    public static Map<String, String> types = new HashMap<String, String>();
    static {
        // Keys are class names and values are type prefixes. getClassName returns the first class
        // found for a prefix, so a prefix shared by two classes could map back to either.
        types.put(Popup.class.getName(), "p0_");
        types.put(ChatPopup.class.getName(), "p1_");
        types.put(ChatGroupPopup.class.getName(), "p2_");
        types.put(FilePopup.class.getName(), "p5_");
        types.put(WeAtMePopup.class.getName(), "p6_");
        types.put(WeBusinessPopup.class.getName(), "p7_");
        types.put(WeMessagePopup.class.getName(), "p8_");
        types.put(FafaMsgPopup.class.getName(), "p12_");
        types.put(ValidMessagePopup.class.getName(), "p14_");
        types.put(CirclePopup.class.getName(), "p15_");
        types.put(JoinEntApplyPopup.class.getName(), "p16_");
        types.put(CustomPopup.class.getName(), "p19_");
    }

    public Popup() {
        // The runtime class is used, so new ChatPopup() gets "p1_". A class missing from the map
        // gets null.
        setPopupType(getType(this.getClass()));
    }

    public Popup(String id) {
        this();
        this.id = id;
    }

    public Popup(String id, String s) {
        this(id);
        // The explicit type replaces the prefix that the no-arg constructor chose.
        popupType = s;
    }

    public Popup(String id, String type, String popupJson) {
        this(id, type);
        try {
            // parseJson sets id and popupType from the JSON, empty when a key is absent, so the
            // JSON replaces the arguments. A JSONException is only printed.
            parseJson(popupJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Intent getPopupIntent() {
        // The intent is built lazily and cached. When createDefaultIntent returns null, nothing is
        // cached and it is called again on the next request.
        if (popupIntent == null) {
            this.popupIntent = createDefaultIntent();
        }
        return popupIntent;
    }

    public void setPopupIntent(Intent popupIntent) {
        this.popupIntent = popupIntent;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getPopupType() {
        return this.popupType;
    }

    public void setPopupType(String type) {
        this.popupType = type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setIcon(ImageView imageView) {
        imageView.setImageResource(R.drawable.default_person_head);
    }

    public Intent createDefaultIntent() {
        return null;
    }

    public String toJson() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", this.id);
        jsonObj.put("contentTitle", this.contentTitle);
        jsonObj.put("contentText", this.contentText);
        jsonObj.put("date", this.date);
        jsonObj.put("num", this.num);
        jsonObj.put("popupType", this.popupType);
        jsonObj.put("sortOrder", this.sortOrder);
        jsonObj.put("operationTime", operationTime);
        getChildToJson(jsonObj);

        return jsonObj.toString();
    }

    public void getChildToJson(JSONObject jsonObj) throws JSONException {
    }

    public void parseJson(String json) throws JSONException {
        JSONTokener tk = new JSONTokener(json);
        // Every missing key reads as an empty string or zero through the opt getters.
        // parseChildJson then sees the same object.
        JSONObject jsonObj = (JSONObject) tk.nextValue();

        this.id = jsonObj.optString("id");
        this.contentTitle = jsonObj.optString("contentTitle");
        this.contentText = jsonObj.optString("contentText");
        this.date = jsonObj.optLong("date");
        this.num = jsonObj.optInt("num");
        this.popupType = jsonObj.optString("popupType");
        this.sortOrder = jsonObj.optInt("sortOrder");
        this.operationTime = jsonObj.optLong("operationTime");

        parseChildJson(jsonObj);
    }

    public void parseChildJson(JSONObject jsonObj) {
    }

    protected void readFromParcel(Parcel in) {
        // This read skips the class name that writeToParcel puts first, which CREATOR only peeked
        // at. The remaining reads mirror writeToParcel field by field and must keep its order.
        in.readString();
        this.id = in.readString();
        this.popupIntent = in.readParcelable(Intent.class.getClassLoader());
        this.contentTitle = in.readString();
        this.contentText = in.readString();
        this.date = in.readLong();
        this.num = in.readInt();
        this.popupType = in.readString();
        this.sortOrder = in.readInt();
        this.operationTime = in.readLong();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The class name comes first so CREATOR can choose the subclass. Subclasses write their
        // own fields after this method returns.
        dest.writeString(getClass().getName());
        dest.writeString(id);
        dest.writeParcelable(popupIntent, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(contentTitle);
        dest.writeString(contentText);
        dest.writeLong(date);
        dest.writeInt(num);
        dest.writeString(popupType);
        dest.writeInt(sortOrder);
        dest.writeLong(operationTime);
    }

    public static final Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {

        public Popup createFromParcel(Parcel in) {
            // The class name is read, then the position is rewound so readFromParcel starts at the
            // beginning. The class is loaded uninitialised and built through its no-arg
            // constructor. If it cannot be loaded or instantiated, or is not a Popup, a plain
            // Popup reads the shared fields and any subclass fields stay unread.
            int index = in.dataPosition();
            String cn = in.readString();
            in.setDataPosition(index);
            Popup p = null;
            try {
                Class<?> clazz = Class.forName(cn, false, Popup.class.getClassLoader());
                if (Popup.class.isAssignableFrom(clazz)) {
                    p = (Popup) clazz.newInstance();
                    p.readFromParcel(in);
                }
            } catch (Exception e) {
            }
            if (p == null) {
                p = new Popup();
                p.readFromParcel(in);
            }
            return p;
        }

        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };

    public void delete() {
        // The row is matched on both id and type. Subclasses whose getId returns a constant
        // therefore remove that constant's row.
        SQLiteManager.getInstance(WeApp.get()).delete(PopupDao.class, " id=? and type=? ", new String[] { getId(), getPopupType() });
    }

    @Override
    public boolean equals(Object o) {
        if ((this == o)) {
            return true;
        }
        if ((o == null) || (!(o instanceof Popup))) {
            return false;
        }

        Popup popup = (Popup) o;
        String myId = getId();
        // Equality uses the id, null-aware, together with popupType, so the same id under two
        // types gives two distinct entries.
        return (myId == null ? popup.getId() == null : myId.equals(popup.getId())) && this.popupType.equals(popup.getPopupType());
    }

    public static String getType(Class<?> cls) {
        return types.get(cls.getName());
    }

    /**
     * This is a reverse lookup by linear scan. For example, "p1_" gives ChatPopup's class name,
     * and an unknown prefix gives null.
     */
    public static String getClassName(String type) {
        String cls = null;
        Set<Map.Entry<String, String>> entrys = types.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            if (entry.getValue().equals(type)) {
                cls = entry.getKey();
                break;
            }
        }
        return cls;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public static class ComparatorPopup<T extends Popup> implements Comparator<T> {
        @Override
        public int compare(Popup l, Popup r) {
            int compare;
            // A larger sortOrder comes first. With a pinned l at 10000 and r at 0,
            // 0.compareTo(10000) is negative, so l leads. Equal orders fall back to operationTime,
            // again newest first.
            if(r.getSortOrder() != l.getSortOrder()){
                Integer r0 = r.getSortOrder();
                Integer l0 = l.getSortOrder();
                compare = r0.compareTo(l0);
            } else {
                Long r0 = r.getOperationTime();
                Long l0 = l.getOperationTime();
                compare = r0.compareTo(l0);
            }
            return compare;
        }
    }
}

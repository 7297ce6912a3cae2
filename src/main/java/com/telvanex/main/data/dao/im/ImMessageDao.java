/*
 * Stores chat messages in im_message, keyed by guid, and adds paging and attachment bookkeeping on
 * top of the BaseDao mapping. convert(Object) serialises a message's extension element to XML
 * text; convert(Cursor) parses it back and rebuilds sub-messages when msg_type is 1. queryPaged
 * reads one conversation a page at a time. The attachment helpers run SQL that records an
 * attachment name in success_attachs or error_attachs on every message whose text contains it, and
 * queryAttachs looks the name up in success_attachs.
 */
package com.telvanex.main.data.dao.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.List;

public class ImMessageDao extends BaseDao {

    public ImMessageDao(SQLiteDatabase db) {
        super(db);
    }

    public static final String TABLE_NAME = "im_message";

    /**
     * Fifteen messages per page; the other DAOs here return 0 from getPageSize.
     */
    public static final int PAGE_SIZE = 15;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected String getPKClause() {
        return "guid=?";
    }

    @Override
    protected String[] getPKArgs(Object data) {
        String[] pks = null;
        if (null != data && data instanceof ImMessage) {
            ImMessage msg = (ImMessage) data;
            pks = new String[1];
            pks[0] = msg.getGuid();
        }
        return pks;
    }

    @Override
    protected Object convert(Cursor cursor) {
        ImMessage imMessage = new ImMessage(cursor.getString(cursor.getColumnIndex("guid")));
        imMessage.setMsgBareId(cursor.getString(cursor.getColumnIndex("msg_bareid")));
        imMessage.setMsgResource(cursor.getString(cursor.getColumnIndex("msg_resource")));
        imMessage.setMsgText(cursor.getString(cursor.getColumnIndex("msg_text")));
        imMessage.setMsgTime(cursor.getLong(cursor.getColumnIndex("msg_time")));
        imMessage.setSelf(cursor.getString(cursor.getColumnIndex("self")));
        imMessage.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
        imMessage.setFrom(cursor.getString(cursor.getColumnIndex("from_id")));
        imMessage.setFromName(cursor.getString(cursor.getColumnIndex("from_name")));
        imMessage.setSuccessAttachs(cursor.getString(cursor.getColumnIndex("success_attachs")));
        imMessage.setErrorAttachs(cursor.getString(cursor.getColumnIndex("error_attachs")));
        imMessage.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        // A null or empty extend_xml skips parsing; convert(Object) stores "" when a message has
        // no extension element. Otherwise the parsed element is cast to FafaMsg, so an element of
        // any other type throws ClassCastException.
        String extendXml = cursor.getString(cursor.getColumnIndex("extend_xml"));
        imMessage.setExtendXml(extendXml);
        if (!TextUtils.isEmpty(extendXml)) {
            imMessage.setExtendElement((FafaMsg) Utils.tryParseElement(extendXml));
        }
        imMessage.setElementType(cursor.getString(cursor.getColumnIndex("element_type")));
        // Called last, once every field including the extension is set; messages with any other
        // msg_type skip it.
        if (imMessage.getMsgType() == 1) {
            imMessage.genBaseMessages();
        }
        return imMessage;
    }

    @Override
    protected ContentValues convert(Object o) {
        ContentValues cv = null;
        if (null != o && o instanceof ImMessage) {
            ImMessage imMessage = (ImMessage) o;
            cv = new ContentValues();
            cv.put("guid", imMessage.getGuid());
            cv.put("msg_bareid", imMessage.getMsgBareId());
            cv.put("msg_resource", imMessage.getMsgResource());
            cv.put("msg_text", imMessage.getMsgText());
            cv.put("msg_time", imMessage.getMsgTime());
            cv.put("self", imMessage.getSelf());
            cv.put("flag", imMessage.getFlag());
            cv.put("from_id", imMessage.getFrom());
            cv.put("from_name", imMessage.getFromName());
            cv.put("success_attachs", imMessage.getSuccessAttachs());
            cv.put("error_attachs", imMessage.getErrorAttachs());
            cv.put("msg_type", imMessage.getMsgType());
            Element extendElement = imMessage.getExtendElement();
            // Writes "" rather than null when there is no extension element, and convert(Cursor)
            // treats "" as having none.
            cv.put("extend_xml", extendElement != null ? extendElement.toXML() : "");
            cv.put("element_type", imMessage.getElementType());
        }
        return cv;
    }

    /**
     * Returns one page of messages, oldest first.
     */
    public static List<ImMessage> queryPaged(SQLiteManager sqm, int page, String msgBareId, int msgType) {
        List<ImMessage> tlist = new ArrayList<ImMessage>();
        // msgType is an int, so concatenating it yields text such as "msg_type=1". msgBareId is
        // bound through the one-element args array, and the two limit placeholders are not filled
        // from that array here. The descending order puts the newest messages on the earliest
        // pages.
        List<?> list = sqm.queryPaged(ImMessageDao.class, page, "msg_bareid=? and msg_type=" + msgType + " ", "order by msg_time desc limit ?,?", new String[]{msgBareId});
        // Inserting each row at index 0 reverses the descending order, so rows at times 30, 20, 10
        // come out as 10, 20, 30.
        for (Object o : list) {
            tlist.add(0, (ImMessage) o);
        }
        return tlist;
    }

    public static void saveSucessAttach(SQLiteManager sqm, String att) {
        if (TextUtils.isEmpty(att)) return;
        if (null == sqm) return;
        // sqlEscapeString wraps the name in single quotes and doubles any quote inside it, so it
        // can be spliced into the SQL below. A % or _ in the name still acts as a LIKE wildcard.
        String quotedAtt = DatabaseUtils.sqlEscapeString(att);
        StringBuilder sbSql = new StringBuilder();
        // Appends the name with no separator, so success_attachs "a.png" plus "b.jpg" becomes
        // "a.pngb.jpg". The not like test stops the same name being appended twice. A row whose
        // success_attachs is NULL makes both the concatenation and the test NULL, so that row is
        // left unchanged.
        sbSql.append("update im_message set success_attachs=success_attachs||");
        sbSql.append(quotedAtt);
        sbSql.append(" where msg_text like '%'||").append(quotedAtt).append("||'%' ");
        sbSql.append(" and success_attachs not like '%'||").append(quotedAtt).append("||'%'");
        sqm.execSQL(sbSql.toString());
        // The second statement removes the name from error_attachs on the same messages, so an
        // attachment that once failed and now succeeded is no longer listed as an error. replace
        // removes every occurrence.
        StringBuilder sbSql2 = new StringBuilder();
        sbSql2.append("update im_message set error_attachs=replace(error_attachs,");
        sbSql2.append(quotedAtt).append(",'')");
        sbSql2.append(" where msg_text like '%'||").append(quotedAtt).append("||'%' ");
        sbSql2.append(" and error_attachs like '%'||").append(quotedAtt).append("||'%'");
        sqm.execSQL(sbSql2.toString());
    }

    /**
     * Does the same append for error_attachs and leaves success_attachs alone.
     */
    public static void saveErrorAttach(SQLiteManager sqm, String att) {
        if (TextUtils.isEmpty(att)) return;
        String quotedAtt = DatabaseUtils.sqlEscapeString(att);
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("update im_message set error_attachs=error_attachs||");
        sbSql.append(quotedAtt);
        sbSql.append(" where msg_text like '%'||").append(quotedAtt).append("||'%' ");
        sbSql.append(" and error_attachs not like '%'||").append(quotedAtt).append("||'%'");
        sqm.execSQL(sbSql.toString());
    }

    public static String queryAttachs(SQLiteManager sqm, String msgBareId, String att) {
        Cursor cursor = null;
        String reuslt = "";
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("select success_attachs from im_message ");
        sbSql.append(" where msg_bareid=? ");
        sbSql.append(" and success_attachs like ?");
        try {
            // att is wrapped in % for a substring LIKE match, and String.valueOf turns a null
            // msgBareId into the text "null".
            cursor = sqm.getSQLiteDatabase().rawQuery(sbSql.toString(),
                    new String[]{String.valueOf(msgBareId), "%" + att + "%"});
            // Each matching row overwrites reuslt, so the method returns success_attachs from the
            // last row the cursor yields, or "" when no row matches.
            if (cursor.moveToFirst()) {
                do {
                    reuslt = cursor.getString(cursor.getColumnIndex("success_attachs"));
                } while (cursor.moveToNext());
            }
            return reuslt;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reuslt;
    }
}

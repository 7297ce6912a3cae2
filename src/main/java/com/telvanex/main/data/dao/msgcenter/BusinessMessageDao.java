package com.telvanex.main.data.dao.msgcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.telvanex.core.database.BaseDao;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;

import java.util.Date;
import java.util.List;

/**
 * Maps business_message rows and keeps each message's buttons in business_buttons. The two tables
 * are linked by guid and msg_id.
 */
public class BusinessMessageDao extends BaseDao {
	public static final String TABLE_NAME = "business_message";
	public static final int PAGE_SIZE = 15;
	private BusinessButtonDao mBusinessButtonDao;
	public BusinessMessageDao(SQLiteDatabase database) {
		super(database);
		mBusinessButtonDao = new BusinessButtonDao(database);
	}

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
	public void save(List<?> list) {
	}

	/**
	 * Updates the row first and inserts only when nothing matched. The buttons are written after
	 * the message row.
	 */
	@Override
	public void save(Object object) throws SQLException {
		if(object == null || TextUtils.isEmpty(getPKClause()) || !(object instanceof BusinessMessage)) {
			return;
		}
		ContentValues values = convert(object);
		if(values == null) {
			return;
		}
		String[] args = getPKArgs(object);
		if(args == null || args.length == 0) {
			return;
		}
		SQLiteDatabase db = getSQLiteDatabase();
		if(db.update(getTableName(), values, getPKClause(), args) == 0) {
			db.insert(getTableName(), null, values);
		}
		BusinessMessage message = (BusinessMessage) object;
		// getAllButtons must not return null, or the loop throws. An empty list stores no buttons.
		List<BusinessMessage.Button> buttons = message.getAllButtons();
		for(BusinessMessage.Button button : buttons) {
			// Tags each button with the message guid so convert(Cursor) can load it again by
			// msg_id.
			button.setMsgId(message.getId());
			mBusinessButtonDao.save(button);
		}
	}

	@Override
	protected String[] getPKArgs(Object object) {
		return new String[]{"-1"};
	}

	@Override
	protected Object convert(Cursor cursor) {
		BusinessMessage message = new BusinessMessage();
		message.setFrom(cursor.getString(cursor.getColumnIndex("get_from")));
		message.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
		message.setSendername(cursor.getString(cursor.getColumnIndex("sender_name")));
		message.setType(cursor.getString(cursor.getColumnIndex("type")));
		message.setLink(cursor.getString(cursor.getColumnIndex("link")));
		message.setBody(cursor.getString(cursor.getColumnIndex("body")));
		message.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
		message.setMsgDate(new Date(cursor.getLong(cursor.getColumnIndex("msg_date"))));
		// The guid must be read before the button query below, which filters on it.
		message.setId(cursor.getString(cursor.getColumnIndex("guid")));
		message.setOperationFlag(cursor.getString(cursor.getColumnIndex("operation_flag")));

		// String.valueOf turns a null id into the text "null", so that query finds no buttons.
		message.addAllButtons((List) mBusinessButtonDao.query("msg_id=?", new String[]{String.valueOf(message.getId())}));
		return message;
	}

	@Override
	protected ContentValues convert(Object object) {
		ContentValues values = null;
		if(object != null && object instanceof BusinessMessage) {
			BusinessMessage message = (BusinessMessage) object;
			values = new ContentValues();
			values.put("guid", message.getId());
			values.put("caption", message.getCaption());
			values.put("sender_name", message.getSendername());
			values.put("type", message.getType());
			values.put("link", message.getLink());
			values.put("body", message.getBody());
			values.put("flag", message.getFlag());
			// getMsgDate must not be null. The date is stored as epoch milliseconds and rebuilt
			// with new Date(long) when read.
			values.put("msg_date", message.getMsgDate().getTime());
			values.put("operation_flag", message.getOperationFlag());
			values.put("get_from", message.getFrom());
		}

		return values;
	}

	// flag 0 = unread, 1 = read
	public static int queryUnreadCount(SQLiteManager manager, String type) {
		return manager.getCount(BusinessMessageDao.class, "flag=? and type=?", new String[]{
				String.valueOf(0), type
		});
	}

	/**
	 * Marks every unread message of the given type as read, for the same rows queryUnreadCount
	 * counts.
	 */
	public static void updateUnreadMessage(SQLiteManager manager, String type) {
		ContentValues cv = new ContentValues();
		cv.put("flag", 1);
		manager.update(BusinessMessageDao.class, cv, "flag=? and type=?", new String[]{
				String.valueOf(0), type});
	}
}

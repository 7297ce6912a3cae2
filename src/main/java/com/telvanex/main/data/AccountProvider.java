/*
 * Exposes the account, portals and loginfos tables of the GlobalDB database through Android's
 * content-provider interface. onCreate builds the authority, the content URIs and a UriMatcher,
 * and the other methods depend on it having run. Query, update and delete map a URI either to a
 * whole table or, when one more path segment follows the table name, to the row whose key equals
 * that segment. Insert accepts only whole-table URIs. Account queries left-join portals, so each
 * account row also carries its portal's version and XML. Writes call notifyChange on the URI,
 * which refreshes cursors that query registered on that URI.
 */
package com.telvanex.main.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.telvanex.main.Const;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 简述: 账号信息ContentProvider
 */
public class AccountProvider extends ContentProvider {
    private static final String TAG = AccountProvider.class.getSimpleName();

    /**
     * Used both as SQL table names and as the first path segment of the content URIs, so renaming
     * one changes both.
     */
    public final static String TABLE_NAME_ACCOUNT = "account";
    public final static String TABLE_NAME_PORTALS = "portals";
    public final static String TABLE_NAME_LOGINFOS = "loginfos";


    /**
     * Null until onCreate runs; the content URIs below are built from it at that point as well.
     */
    public static String AUTHORITY;
    // content URI
    public static Uri CONTENT_URI_ACCOUNT;
    public static Uri CONTENT_URI_PORTALS;
    public static Uri CONTENT_URI_LOGINFOS;

    // Uri matcher
    private static final int ACCOUNT = 1;
    /**
     * Even codes are single-row URIs, where the extra path segment is the row key: _id for
     * account, portal_id for portals, startlogid for loginfos.
     */
    private static final int ACCOUNT_ID = 2;
    private static final int PORTAL = 3;
    private static final int PORTAL_ID = 4;
    private static final int LOGINFO=5;
    private static final int LOGINFO_ID=6;

    /**
     * Projection maps from requested column name to SQL expression; SQLiteQueryBuilder uses them
     * to rewrite the caller's projection, and they also supply the column lists returned by the
     * static getters.
     */
    private static Map<String, String> mAccountMap;
    private static Map<String, String> mPortalMap;
    private static Map<String, String> mLoginfoMap;

    private SQLiteOpenHelper mDBHelper;
    private UriMatcher mUriMatcher;

    /**
     * The static maps are filled here, not in a static initializer, so they stay null until an
     * instance exists.
     */
    public AccountProvider() {
        mAccountMap = new HashMap<String, String>();
        mAccountMap.put("_id", "_id");
        mAccountMap.put("login_account", "login_account");
        mAccountMap.put("account_data", "account_data");
        mAccountMap.put("last_time", "last_time");
        mAccountMap.put("login_password", "login_password");
        mAccountMap.put("server", "server");
        mAccountMap.put("voice_prompt", "voice_prompt");
        mAccountMap.put("vibrator_prompt", "vibrator_prompt");
        mAccountMap.put("msg_notice_prompt", "msg_notice_prompt");
        mAccountMap.put("msg_detail_prompt", "msg_detail_prompt");
        mAccountMap.put("login_from", "login_from");
        mAccountMap.put("frist_login", "frist_login");
        mAccountMap.put("save_password", "save_password");
        mAccountMap.put("rostercache", "rostercache");
        // Both joined tables have a portal_id column, so the bare name would be ambiguous in the
        // account/portals join; qualifying it with the account table resolves it.
        mAccountMap.put("portal_id", TABLE_NAME_ACCOUNT + "." + "portal_id");
        mAccountMap.put("portal_version", "portal_version");
        mAccountMap.put("portal_xml", "portal_xml");

        mPortalMap = new HashMap<String, String>();
        mPortalMap.put("portal_id", "portal_id");
        mPortalMap.put("portal_version", "portal_version");
        mPortalMap.put("portal_xml","portal_xml");
        
        mLoginfoMap=new HashMap<String,String>();
        mLoginfoMap.put("startlogid", "startlogid");
        mLoginfoMap.put("starttime", "starttime");
        mLoginfoMap.put("endlogid", "endlogid");
        mLoginfoMap.put("endtime", "endtime");
        mLoginfoMap.put("endtype", "endtype");
    }

    /**
     * The array follows the HashMap's key order, which is unspecified, so callers must read cursor
     * columns by name rather than by position.
     */
    public static String[] getAccountProjections() {
        String[] projections = new String[mAccountMap.size()];
        mAccountMap.keySet().toArray(projections);
        return projections;
    }

    public static String[] getPortalProjections() {
        String[] projections = new String[mPortalMap.size()];
        mPortalMap.keySet().toArray(projections);
        return projections;
    }
    public static String[] getLoginfoProjections() {
        String[] projections = new String[mLoginfoMap.size()];
        mLoginfoMap.keySet().toArray(projections);
        return projections;
    }

    @Override
    public boolean onCreate() {
        // Everything derived from the authority is built here, so the static URIs and the matcher
        // exist only after the system has created the provider.
        AUTHORITY = Const.getProviderAuthorities1();

        CONTENT_URI_ACCOUNT = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_ACCOUNT);
        CONTENT_URI_PORTALS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_PORTALS);
        CONTENT_URI_LOGINFOS = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME_LOGINFOS);

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, TABLE_NAME_ACCOUNT, ACCOUNT);
        mUriMatcher.addURI(AUTHORITY, TABLE_NAME_ACCOUNT + "/*", ACCOUNT_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_NAME_PORTALS, PORTAL);
        mUriMatcher.addURI(AUTHORITY, TABLE_NAME_PORTALS + "/*", PORTAL_ID);
        mUriMatcher.addURI(AUTHORITY, TABLE_NAME_LOGINFOS, LOGINFO);
        mUriMatcher.addURI(AUTHORITY, TABLE_NAME_LOGINFOS + "/*", LOGINFO_ID);

        // Shares the process-wide helper, so this provider and GlobalDB's write thread use the
        // same database connection.
        mDBHelper = GlobalDB.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (mUriMatcher.match(uri)) {
            case ACCOUNT:
                qb.setTables(TABLE_NAME_ACCOUNT);
                // The second setTables replaces the first, so account queries always read from the
                // join; accounts without a matching portal still appear, with null portal columns.
                qb.setTables(TABLE_NAME_ACCOUNT + " left join " + TABLE_NAME_PORTALS +
                        " on " + TABLE_NAME_ACCOUNT + "." + "portal_id" + "= " + TABLE_NAME_PORTALS + "." + "portal_id");
                qb.setProjectionMap(mAccountMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    // With no caller ordering, the most recently logged-in account comes first.
                    sortOrder = "last_time" + " desc";
                }
                break;
            case ACCOUNT_ID:
                qb.setTables(TABLE_NAME_ACCOUNT);
                qb.setTables(TABLE_NAME_ACCOUNT + " left join " + TABLE_NAME_PORTALS +
                        " on " + TABLE_NAME_ACCOUNT + "." + "portal_id" + "= " + TABLE_NAME_PORTALS + "." + "portal_id");
                qb.setProjectionMap(mAccountMap);
                // AND-combines any caller selection with the key test; for .../account/abc and
                // selection "server=?" with args ["s1"], the clause becomes "(server=?) AND
                // (_id=?)".
                selection = DatabaseUtils.concatenateWhere(selection, "_id" + "=?");
                // The path segment is combined with the caller's arguments through WeUtils so that
                // it binds to the "_id=?" placeholder added just above.
                selectionArgs = WeUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "last_time" + " desc";
                }
                break;
            case PORTAL:
                qb.setTables(TABLE_NAME_PORTALS);
                qb.setProjectionMap(mPortalMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "portal_id" + " desc";
                }
                break;
            case PORTAL_ID:
                qb.setTables(TABLE_NAME_PORTALS);
                qb.setProjectionMap(mPortalMap);
                selection = WeUtils.concatenateWhere(selection, "portal_id" + "=?");
                selectionArgs = WeUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "portal_id" + " desc";
                }
                break;
            case LOGINFO:
                qb.setTables(TABLE_NAME_LOGINFOS);
                qb.setProjectionMap(mLoginfoMap);
                if(TextUtils.isEmpty(sortOrder))
                    sortOrder="startlogid"+ " desc";
                break;
            case LOGINFO_ID:
                qb.setTables(TABLE_NAME_LOGINFOS);
                qb.setProjectionMap(mLoginfoMap);
                selection=WeUtils.concatenateWhere(selection, "startlogid"+"=?");
                selectionArgs=WeUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
                if(TextUtils.isEmpty(sortOrder))
                    sortOrder="startlogid"+" desc";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No group-by or having clause is applied; the query runs with the projection mapped
        // through the map chosen above.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI so that notifyChange calls from insert, update
        // and delete on the same URI let observers reload it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Table URIs report a directory MIME type and key URIs an item type; an unmatched URI gets
        // null instead of an exception.
        switch (mUriMatcher.match(uri)) {
            case ACCOUNT:
                return "vnd.android.cursor.dir/account";
            case ACCOUNT_ID:
                return "vnd.android.cursor.item/account";
            case PORTAL:
                return "vnd.android.cursor.dir/portals";
            case PORTAL_ID:
                return "vnd.android.cursor.item/portals";
            case LOGINFO:
                return "vnd.android.cursor.dir/loginfos";
            case LOGINFO_ID:
                return "vnd.android.cursor.item/loginfos";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the three whole-table codes are accepted, so inserting through a single-row URI
        // fails here with IllegalArgumentException.
        int tableId = mUriMatcher.match(uri);
        if (tableId != ACCOUNT && tableId != PORTAL && tableId != LOGINFO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success.
        long rowId = 0;
        switch (tableId) {
            case ACCOUNT:
            case ACCOUNT_ID:
                rowId = db.insert(TABLE_NAME_ACCOUNT, null, values);
                break;
            case PORTAL:
            case PORTAL_ID:
                rowId = db.insert(TABLE_NAME_PORTALS, null, values);
                break;
            case LOGINFO:
            case LOGINFO_ID:
                rowId = db.insert(TABLE_NAME_LOGINFOS, null, values);
                break;
        }
        if (rowId > 0) {
            // The returned URI is the table URI plus SQLite's rowid (for example .../portals/3),
            // not the text primary key, so passing it back into the key-based URIs would match on
            // "3" as the key.
            Uri notiUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(notiUri, null);
            return notiUri;
        }

        // Reached when the insert fails, for example on a duplicate primary key, which makes
        // insert return -1.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        String id;
        switch (mUriMatcher.match(uri)) {
            case ACCOUNT:
                // A null selection on a table URI deletes every row of that table.
                count = db.delete(TABLE_NAME_ACCOUNT, selection, selectionArgs);
                break;
            case ACCOUNT_ID:
                id = uri.getLastPathSegment();
                count = db.delete(TABLE_NAME_ACCOUNT
                        , DatabaseUtils.concatenateWhere(selection, "_id" + "=?")
                        , WeUtils.appendSelectionArgs(selectionArgs, new String[]{id}));
                break;
            case PORTAL:
                count = db.delete(TABLE_NAME_PORTALS, selection, selectionArgs);
                break;
            case PORTAL_ID:
                id = uri.getLastPathSegment();
                count = db.delete(TABLE_NAME_PORTALS
                        , WeUtils.concatenateWhere(selection, "portal_id" + "=?")
                        , WeUtils.appendSelectionArgs(selectionArgs, new String[]{id}));
                break;
            case LOGINFO:
                count=db.delete(TABLE_NAME_LOGINFOS,selection,selectionArgs);
                break;
            case LOGINFO_ID:
                id=uri.getLastPathSegment();
                count=db.delete(TABLE_NAME_LOGINFOS
                        ,WeUtils.concatenateWhere(selection,"startlogid"+"=?")
                        ,WeUtils.appendSelectionArgs(selectionArgs, new String[]{id}));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies even when nothing was deleted, so observers may reload after a no-op.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        String id;
        // Key URIs narrow the caller's selection the same way query does, so an update through
        // .../portals/p1 can change at most that one row.
        switch (mUriMatcher.match(uri)) {
            case ACCOUNT:
                count = db.update(TABLE_NAME_ACCOUNT, values, selection, selectionArgs);
                break;
            case ACCOUNT_ID:
                id = uri.getLastPathSegment();
                count = db.update(TABLE_NAME_ACCOUNT
                        , values
                        , DatabaseUtils.concatenateWhere(selection, "_id" + "=?")
                        , WeUtils.appendSelectionArgs(selectionArgs, new String[]{id}));
                break;
            case PORTAL:
                count = db.update(TABLE_NAME_PORTALS, values, selection, selectionArgs);
                break;
            case PORTAL_ID:
                id = uri.getLastPathSegment();
                count = db.update(TABLE_NAME_PORTALS
                                , values
                                , WeUtils.concatenateWhere(selection, "portal_id" + "=?")
                                , WeUtils.appendSelectionArgs(selectionArgs, new String[]{id})
                );
                break;
            case LOGINFO:
                count=db.update(TABLE_NAME_LOGINFOS,values,selection,selectionArgs);
                break;
            case LOGINFO_ID:
                id=uri.getLastPathSegment();
                count=db.update(TABLE_NAME_LOGINFOS, values
                                , WeUtils.concatenateWhere(selection,"startlogid"+"=?")
                                ,WeUtils.appendSelectionArgs(selectionArgs,new String[]{id}));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, the notification goes to the request URI whatever the count, so a zero-row
        // update still triggers observers.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}

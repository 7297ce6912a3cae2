/*
 * Process-wide SQLiteOpenHelper for global.db at schema version 6, whose three CREATE TABLE
 * statements are built once in the static initializer. getInstance lazily creates a single
 * instance, and its constructor starts a dedicated write thread. insert, delete and update post
 * their work to that thread, reach the tables through the ContentResolver, and report results
 * through IAdd or IChange on that thread. query runs synchronously on the caller's thread. cleanUp
 * stops the thread and closes and drops the instance, so the next getInstance builds a fresh one.
 */
package com.telvanex.main.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * 简述: 全局数据库
 */
public class GlobalDB extends SQLiteOpenHelper {

    /**
     * Filled by the static block at the bottom before any instance exists; onCreate and onUpgrade
     * only read these builders.
     */
    private static StringBuilder accountTable = new StringBuilder();
    private static StringBuilder portalsTable;
    private static StringBuilder loginfosTable;

    private static volatile GlobalDB instance;

    /**
     * Double-checked locking on the volatile field creates one instance; only the first caller's
     * context is used, and later contexts are ignored.
     */
    public static GlobalDB getInstance(Context context){
        if (instance == null){
            synchronized (GlobalDB.class) {
                if (instance == null){
                    instance = new GlobalDB(context);
                }
            }
        }
        return instance;
    }

    private Context mContext;

    private GlobalDB(Context context) {
        // Version 6 must match the highest step in onUpgrade; raising it without adding a step
        // leaves existing databases on the old schema.
        super(context, "global.db", null, 6);
        // The singleton keeps the application context, which lives as long as the process, rather
        // than the context it was given.
        mContext = context.getApplicationContext();

        HandlerThread ht = new HandlerThread("GlobalDB write thread");
        ht.start();
        // The write thread's handler is a static field, so each new instance from getInstance
        // after cleanUp replaces it.
        handler = new Handler(ht.getLooper());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The account table is created with every column the upgrade steps add, so a fresh install
        // needs no upgrade.
        db.execSQL(accountTable.toString());
        db.execSQL(portalsTable.toString());
        db.execSQL(loginfosTable.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // apply every step between the old and the new schema version
        if (oldVersion < 2 && newVersion >= 2) {
            db.execSQL("ALTER TABLE account ADD login_from varchar(1) default ('1')");
        }
        if (oldVersion < 3 && newVersion >= 3) {
            db.execSQL("ALTER TABLE account ADD frist_login varchar(1) default ('1')");
        }
        if (oldVersion < 4 && newVersion >= 4) {
            db.execSQL("ALTER TABLE account ADD msg_notice_prompt varchar(1) default ('1')");
            db.execSQL("ALTER TABLE account ADD msg_detail_prompt varchar(1) default ('1')");
        }
        if (oldVersion < 5 && newVersion >= 5) {
            db.execSQL("ALTER TABLE account ADD save_password varchar(1) default ('1')");
            db.execSQL("ALTER TABLE account ADD portal_id text null");
            // The same "if not exists" statement as onCreate, so it does nothing when the table is
            // already there.
            db.execSQL(portalsTable.toString());
        }
        if (oldVersion < 6 && newVersion >= 6){
            db.execSQL("ALTER TABLE account ADD rostercache varchar(1) default ('0')");
            db.execSQL(loginfosTable.toString());
        }
    }

    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {

        // Runs on the caller's thread, unlike the writes below, so it blocks until the provider
        // returns the cursor.
        return mContext.getContentResolver().query(uri, projection,
                selection, selectionArgs, sortOrder);
    }

    public interface IAdd {
        void insertSuccess(Uri uri);
    }
    public interface IChange {
        void onFinish(int count);
    }

    public void insert(final Uri uri, final ContentValues values, final IAdd listener) {
        // Null arguments are dropped silently and the listener is never called, whereas delete and
        // update do not check their arguments.
        if (uri == null || values == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Uri u = mContext.getContentResolver().insert(uri, values);
                // Callbacks run on the write thread, not the caller's thread, so listeners that
                // touch the UI must switch threads themselves.
                if (listener != null) listener.insertSuccess(u);
            }
        });
    }

    public void delete(final Uri uri, final String selection, final String[] selectionArgs, final IChange listener){
        handler.post(new Runnable() {
            @Override
            public void run() {
                int count = mContext.getContentResolver().delete(uri, selection, selectionArgs);
                if (listener != null) listener.onFinish(count);
            }
        });
    }

    public void update(final Uri uri, final ContentValues values,
                       final String selection, final String[] selectionArgs, final IChange listener){
        handler.post(new Runnable() {
            @Override
            public void run() {
                int count = mContext.getContentResolver().update(uri, values, selection, selectionArgs);
                if (listener != null) listener.onFinish(count);
            }
        });
    }

    private static Handler handler;
    public static void cleanUp(){
        // Quitting the looper discards writes still waiting in the queue; the static handler is
        // kept but is replaced by the next instance's constructor.
        if (handler != null) handler.getLooper().quit();
        if (instance != null) instance.close();
        instance = null;
    }

    //初始化表
    static {
        accountTable.append("create table if not exists account (");
        accountTable.append("_id" + " varchar(60) not null,");
        accountTable.append("login_account" + " varchar(200) null,");
        accountTable.append("login_password" + " varchar(60) null,");
        accountTable.append("account_data" + " text null,");
        accountTable.append("server" + " text,");
        accountTable.append("voice_prompt" + " varchar(1) default ('1'),");
        accountTable.append("vibrator_prompt" + " varchar(1) default ('1'),");
        accountTable.append("msg_notice_prompt" + " varchar(1) default ('1'),");
        accountTable.append("msg_detail_prompt" + " varchar(1) default ('1'),");
        accountTable.append("last_time" + " long null,");//最后一次登录的时间
        accountTable.append("login_from" + " varchar(1) default ('1'),");
        accountTable.append("frist_login" + " varchar(1) default('1'),");//首次登录
        accountTable.append("save_password" + " varchar(1) default('1'),");
        accountTable.append("portal_id" + " text null,");
        accountTable.append("rostercache" + " varchar(1) default ('0'),");
        // _id is a text key, so the provider's single-row account URIs match on this value, not on
        // SQLite's rowid.
        accountTable.append("constraint PK_ACCOUNT primary key (" + "_id" +")");
        accountTable.append(")");

        portalsTable = new StringBuilder("create table if not exists portals (");
        portalsTable.append("portal_id" + " text not null,");
        portalsTable.append("portal_version" + " text null,");
        portalsTable.append("portal_xml" + " text null,");
        portalsTable.append("constraint PK_PORTALS primary key (" + "portal_id" + ")");
        portalsTable.append(")");

        loginfosTable=new StringBuilder("create table if not exists loginfos (");
        loginfosTable.append("startlogid"+" text not null,");
        loginfosTable.append("starttime"+" text not null,");
        loginfosTable.append("endlogid"+" text not null,");
        loginfosTable.append("endtime"+" text not null,");
        loginfosTable.append("endtype"+" text not null,");
        // startlogid is the key that the provider's single-row loginfos URIs match against.
        loginfosTable.append("constraint PK_LOGINFO primary key ("+"startlogid"+")");
        loginfosTable.append(")");
    }
}

/*
 * Opens a versioned SQLite database whose schema comes from SQL scripts grouped by version number.
 * The Builder reads those scripts from an XML parser into a map keyed by the version string. The
 * helper runs them when the platform creates or upgrades the file: every version on creation, only
 * the newer ones on upgrade.
 */
package com.telvanex.core.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.telvanex.core.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Target version, also passed to SQLiteOpenHelper, which compares it with the file's stored
     * version to choose onCreate or onUpgrade.
     */
    private int version;
    /**
     * Keys are version numbers as decimal strings, such as "3", matching how onCreate and
     * onUpgrade look them up.
     */
    private Map<String, List<String>> scripts;
    String dbName;

    private DBHelper(Context context, String dbname, int version, Map<String, List<String>> scripts) {
        super(context, dbname, null, version);
        this.dbName = dbname;
        this.version = version;
        this.scripts = scripts;
        LogHelper.d(TAG, "database name=" + dbname + "; dbname=" + this.dbName + "; version=" + this.version + "; hashCode=" + this.hashCode());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database runs every script from version 1 up to the current one. Each version
        // runs in its own transaction. A failing version is rolled back, printed and rethrown, so
        // no later version runs.
        for (int i = 1; i <= version; i++) {
            List<String> sqls = scripts.get(String.valueOf(i));
            if (sqls == null || sqls.size() == 0) {
                continue;
            }
            try {
                db.beginTransaction();
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Runs the scripts for each version after oldVersion up to newVersion, one transaction per
     * version, in ascending order; going from 2 to 4 runs "3" then "4". A failure rolls back that
     * version, is printed and rethrown, so later versions do not run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            List<String> sqls = scripts.get(Integer.toString(i));
            if (sqls == null || sqls.size() == 0) {
                continue;
            }
            try {
                db.beginTransaction();
                for (String sql : sqls) {
                    db.execSQL(sql);
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                throw e;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Defaults to "default.db" at version 1 with no scripts. build parses the scripts at the
     * moment it is called, so the parser must be set before it.
     */
    public static class Builder {
        private Context context;
        private String dbName = "default.db";
        private int version = 1;
        private XmlPullParser parser;

        public DBHelper build() {
            return new DBHelper(context, dbName, version, parseScripts());
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * An empty or null name keeps the previous name.
         */
        public Builder setDbname(String dbname) {
            if (!TextUtils.isEmpty(dbname)) {
                dbName = dbname;
            }
            return this;
        }

        public Builder setParser(XmlPullParser parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Values of zero or less are ignored and the previous version stays.
         */
        public Builder setVersion(int ver) {
            if (ver > 0)
                version = ver;
            return this;
        }

        /**
         * Expects scripts elements with a ver attribute, each holding sql elements whose text
         * becomes one statement. A later scripts element with the same ver replaces the earlier
         * list. With no parser an empty map is returned; a parse error is printed and whatever was
         * read so far is kept.
         */
        private Map<String, List<String>> parseScripts() {
            Map<String, List<String>> scripts = new HashMap<String, List<String>>();
            List<String> sqls = new ArrayList<String>();
            if (parser == null) {
                return scripts;
            }
            try {
                int eventType = parser.getEventType();
                String tag = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if ("scripts".equals(tag)) {
                                String v = parser.getAttributeValue(null, "ver");
                                // Each scripts element starts a fresh list, and sql text that
                                // follows it is added to that list.
                                sqls = new ArrayList<String>();
                                scripts.put(v, sqls);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Clearing the tag keeps whitespace text between elements from being
                            // taken as SQL, since only text directly inside an sql element passes
                            // the check below.
                            tag = null;
                            break;
                        case XmlPullParser.TEXT:
                            String text = parser.getText();
                            if ("sql".equals(tag)) {
                                sqls.add(text);
                            }
                            break;
                    }

                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scripts;
        }
    }

}

/*
 * Reads and writes string settings in the "user_settings" shared preferences file, storing
 * booleans as "1" or "0" text. The single instance keeps the context it was first given. Each call
 * fetches the preferences again with the mode chosen at construction.
 */
package com.telvanex.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * SettingsManager
 *
 */
public class SettingsManager {
    private static String PREFS_NAME = "user_settings";
    private static volatile SettingsManager instance = null;
    
    private int mode;
    
    private Context context;

    /**
     * 初始化当前类的上下文。
     */
    private SettingsManager(Context context) {
        this.context = context;
        // From Honeycomb on, MODE_MULTI_PROCESS is used so that writes from other processes are
        // reloaded; older releases use MODE_PRIVATE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mode = Context.MODE_MULTI_PROCESS;
        }else{
            mode = Context.MODE_PRIVATE;
        }
    }

    /**
     * getInstance
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager(context);
                }
            }
        }
        return instance;
    }
    
    public boolean getBoolean(String key) {
        // True only for the stored text "1"; a missing key gives null and therefore false.
        return "1".equals(getString(key));
    }
    
    public String getString(String key){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, mode);
        return settings.getString(key, null);
    }
    
    public boolean isLogin(){
        return getBoolean("KEY_ISLOGIN");
    }

    public void setLogin(boolean b) {
        setValue("KEY_ISLOGIN", b);
    }
    
    @SuppressLint("CommitPrefEdits")
    public void setValue(String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, mode);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString(key, value);
        // commit writes synchronously on the calling thread.
        mEditor.commit();
    }
    
    public void setValue(String key, boolean value){
        // setLogin(true) therefore stores "1" under KEY_ISLOGIN.
        setValue(key, value?"1":"0");
    }

}

/*
 * Holds named string constants in one shared instance's map; callers store them with addConst and
 * read them with getConst. cleanup drops the instance, so the next getInstance builds a new one
 * with an empty map.
 */
package com.telvanex.core.manager;

import android.content.Context;

import com.telvanex.core.IClean;
import com.telvanex.core.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class ConstManager implements IClean {

    private static String TAG = ConstManager.class.getSimpleName();

    private static ConstManager instance;
    private Map<String, String> consts = new HashMap<String,String>();

    private ConstManager() {}

    /**
     * ConstManager singleton class initialization
     *
     */
    public static ConstManager getInstance(Context context) {

        // Double-checked: the lock is taken only while no instance exists.
        if (ConstManager.instance == null) {// singleton

            synchronized (ConstManager.class) {

                if (ConstManager.instance == null) {

                    ConstManager.instance = new ConstManager();

                }

            }

        }
        return ConstManager.instance;
    }

    public void addConst(String name,String value){
        consts.put(name,value);
    }

    @Override
    public void cleanup() {
        ConstManager.instance = null;
    }

    public String getConst(String name){
        String ret = null;
        // An unknown name logs at info level and returns null; a name stored with a null value
        // also returns null, but without a log.
        if(!consts.containsKey(name)) {
            LogHelper.i(TAG, "can't find the const, name is:" + name);
        }else{
            ret = consts.get(name);
        }
        return ret;
    }


}

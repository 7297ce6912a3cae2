/*
 * Builds directory paths under the app's folder on external storage and creates each one before
 * returning it. getPath(top) picks a shared subfolder by name, while getPath(host, top) adds a
 * per-account folder taken from an XMPP address for plugin and received files and otherwise falls
 * back to getPath(top). One instance is kept per process, holding the first context passed in.
 */
package com.telvanex.core.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

public class DirManager {

    public static final String PATH_APP_ROOT = "telvanex";
    /**
     * Holds "/telvanex/cache", with a leading slash, unlike the bare names below.
     */
    public static final String PATH_CACHE = String.format("/%s/%s",PATH_APP_ROOT,"cache");
    public static final String PATH_ACCOUNT_ROOT = "account_root";
    public static final String PATH_LOG = "log";
    public static final String PATH_SNS_FILE = "sns";
    public static final String PATH_GLIDE = "glide";
    public static final String PATH_TEMP = "tmp";

    public static final String PATH_PLUGIN = "plugin";
    public static final String PATH_RECV_FILE = "receive";


    private static DirManager instance;

    private Context context;

    private DirManager(Context context) {
        this.context = context;
    }

    /**
     * No slash handling: joinPath("/sdcard", "telvanex") gives "/sdcard/telvanex", and a trailing
     * slash on path would be doubled.
     */
    private static String joinPath(String path,String element){
        return String.format("%s/%s",path,element);
    }

    private static String ensureDir(String dir) {

        // The result of mkdirs is not checked, so the path string is returned whether or not the
        // folder now exists.
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return dir;
    }

    /**
     * Double-checked creation; once an instance exists, the context passed on later calls is
     * ignored.
     */
    public static DirManager getInstance(Context context) {

        if (DirManager.instance == null) {// singleton

            synchronized (DirManager.class) {

                if (DirManager.instance == null) {

                    DirManager.instance = new DirManager(context);

                }

            }

        }
        return DirManager.instance;
    }

    /**
     * Builds <external storage>/telvanex[/name] and creates it. Unknown names, including PATH_PLUGIN
     * and PATH_RECV_FILE, give the app root. A null top throws NullPointerException in the string
     * switch.
     */
    public String getPath(String top) {

        String result = "";
        final String sdPath = Environment.getExternalStorageDirectory()
                .getPath();
        final String dirPath = joinPath(sdPath,PATH_APP_ROOT);

        // Cases match by String.equals, so top must be exactly one of these constants; PATH_CACHE,
        // with its leading slash, also falls to default.
        switch(top){
            case PATH_APP_ROOT:
                result = dirPath;
                result = ensureDir(result);
                break;

            case PATH_TEMP:
                result = joinPath(dirPath, PATH_TEMP);
                result = ensureDir(result);
                break;

            case PATH_LOG:
                result = joinPath(dirPath, PATH_LOG);
                result = ensureDir(result);
                break;

            case PATH_SNS_FILE:
                // This case gives a two-level folder with a trailing slash, for example <external
                // storage>/telvanex/sns/file/.
                result = joinPath(dirPath, "sns/file/");
                result = ensureDir(result);
                break;

            case PATH_GLIDE:
                result = joinPath(dirPath, PATH_GLIDE);
                result = ensureDir(result);
                break;

            default:
                result = dirPath;
                result = ensureDir(result);
        }



        return result;

    }

    public String getPath(String host,String top) {
        String result;
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        String dirPath = joinPath(sdPath, PATH_APP_ROOT);
        // An empty host, or one whose parsed name is empty, gives just the app root.
        if(!TextUtils.isEmpty(host)){
            String account = StringUtils.parseName(host);
            if(!TextUtils.isEmpty(account)){
                dirPath = joinPath(dirPath,account);
                if(PATH_PLUGIN.equals(top)){
                    result = joinPath(dirPath, PATH_PLUGIN);
                    result = ensureDir(result);
                }else if(PATH_RECV_FILE.equals(top)){
                    result = joinPath(dirPath, PATH_RECV_FILE);
                    result = ensureDir(result);
                }else{
                    // Other tops use the shared layout from getPath(top), so the account folder is
                    // left out of the path, and a null top throws there.
                    result = getPath(top);
                }
            }else{
                result = ensureDir(dirPath);
            }
        }else {
            result = ensureDir(dirPath);
        }
        return result;

    }

}

package com.telvanex.main.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.DBHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.core.xmpp.extension.group.GroupChat;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ClientAction;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.Const;
import com.telvanex.main.Keys;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.activity.WebLinkActivity;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.listener.LoadDataCallback;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.WeNotificationManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.AppCompileInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.history.HistoryBase;
import com.telvanex.main.model.history.HistoryHeadItem;
import com.telvanex.main.model.history.HistoryPicture;
import com.telvanex.main.model.history.HistoryPureText;
import com.telvanex.main.model.history.HistorySonList;
import com.telvanex.main.model.history.HistoryTextPicture;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.model.sns.StafffTag;
import com.telvanex.main.service.MainService;
import com.telvanex.main.xmppex.ImMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers of the main app: text and dates, files and images, intents and broadcasts, the
 * per-user database and consts, incoming message conversion and alerts, and server look-ups of
 * staff and public accounts.
 */
public class WeUtils {

    /**
     * XEP-0082 date-time in UTC, e.g. 2016-05-04T10:20:30.000Z.
     */
    public static final DateFormat XEP_0082_UTC_FORMAT;

    static {
        XEP_0082_UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        XEP_0082_UTC_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * A file token in a chat message: {[id.ext]} picture, {(id.ext)} voice, {#id.ext#} video.
     */
    private static final Pattern FILE_TOKEN = Pattern.compile("\\{[\\[\\(#](\\S{32}\\.[\\S]{3,5})[\\]\\)#]\\}");

    private static final long DOUBLE_CLICK_MS = 800;
    private static long sLastClick;

    // ------------------------------------------------------------------ text

    /**
     * True for null, blank text, and the text "null" (what optString gives for a JSON null).
     */
    public static boolean isEmptyOrNull(Object value) {
        if (value == null) {
            return true;
        }
        String s = value.toString().trim();
        return s.length() == 0 || "null".equalsIgnoreCase(s);
    }

    /**
     * True when reg is found in text.
     */
    public static boolean regex(String text, String reg) {
        return text != null && Pattern.compile(reg).matcher(text).find();
    }

    /**
     * True when the text has the form of an e-mail address (name@domain); bare jids of people
     * have this form, group ids do not.
     */
    public static boolean checkEmail(String text) {
        return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*$");
    }

    public static String toSBC(String text) {
        return Utils.toSBC(text);
    }

    public static String pinyinConvert(String text) {
        return PinYinConverterUtil.getPin(text, true);
    }

    public static String jidToBareAddr(String jid) {
        return StringUtils.parseBareAddress(jid);
    }

    /**
     * Puts the cursor at the end of the text.
     */
    public static void setTextSelection(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * The text cut with "…" so that it and the suffix shown after it fit the view's width.
     */
    public static CharSequence setEllipsizeString(TextView view, String text, String suffix) {
        if (text == null) {
            text = "";
        }
        TextPaint paint = view.getPaint();
        float avail = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight() - paint.measureText(suffix);
        if (avail <= 0) {
            return text;
        }
        return TextUtils.ellipsize(text, paint, avail, TextUtils.TruncateAt.END);
    }

    /**
     * The text (cut to leave room) followed by an image: placeholder is the text the image covers,
     * resId the image, drawn at the view's text size.
     */
    public static CharSequence setImagSpanTextString(TextView view, String text, String placeholder, int resId) {
        Drawable d = view.getResources().getDrawable(resId);
        int size = (int) view.getTextSize();
        d.setBounds(0, 0, size, size);
        String suffix = placeholder == null ? " " : placeholder;
        CharSequence name = setEllipsizeString(view, text, suffix + "  ");
        SpannableString ss = new SpannableString(name + suffix);
        ss.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), name.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * A one-line summary of a chat message text: attachments, cards, locations and shares become
     * labels, emoticon codes become images.
     */
    public static CharSequence messageToString(String msg, Context context) {
        if (isEmptyOrNull(msg)) {
            return "";
        }
        String text = msg.trim();
        if (text.startsWith("{") && text.endsWith("}") && text.contains("wefafacode")) {
            if (text.contains("we-share")) {
                return "[分享]";
            }
            if (text.contains("card")) {
                return "[名片]";
            }
            if (text.contains("map")) {
                return "[位置]";
            }
        }
        text = text.replaceAll("\\(voicesec:[^)]*\\)", "");
        Matcher m = FILE_TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String token = m.group();
            String label = token.startsWith("{(") ? "[语音]" : token.startsWith("{#") ? "[视频]" : "[图片]";
            m.appendReplacement(sb, Matcher.quoteReplacement(label));
        }
        m.appendTail(sb);
        return EmotionParser.getInstance(context).addSmileySpans(sb.toString());
    }

    /**
     * A size for people, e.g. 532B, 12.3KB, 4.0MB.
     */
    public static String HRSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    // ------------------------------------------------------------------ dates

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when the text is not a date of that form.
     */
    public static Date formatDate(String date) {
        return formatDate(date, DATE_TIME);
    }

    public static Date formatDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A message time for display: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String formatDate(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String pattern;
        if (sameDay(then, now)) {
            pattern = "HH:mm";
        } else if (sameDay(then, yesterday)) {
            pattern = "'昨天' HH:mm";
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String getStringDateTime(Date date) {
        return getStringDateTime(date, DATE_TIME);
    }

    public static String getStringDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A time stamp to name files by, e.g. 20160504102030123. Two calls in the same millisecond
     * give the same text.
     */
    public static String getStringSends() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * Like getStringSends, with a random tail so that each call gives a new name.
     */
    public static String genStringSends() {
        return getStringSends() + String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    /**
     * When an offline message was sent: the stamp of its delay element (urn:xmpp:delay or the
     * older jabber:x:delay); null for a message delivered live.
     */
    public static Date getDelayDate(Message message) {
        PacketExtension ext = message.getExtension("delay", "urn:xmpp:delay");
        if (ext == null) {
            ext = message.getExtension("x", "jabber:x:delay");
        }
        if (ext == null) {
            return null;
        }
        Matcher m = Pattern.compile("stamp=['\"]([^'\"]+)['\"]").matcher(ext.toXML());
        if (!m.find()) {
            return null;
        }
        String stamp = m.group(1);
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyyMMdd'T'HH:mm:ss"};
        for (String p : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(stamp);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ files

    public static boolean checkIsHaveSD() {
        return Utils.hasSDCard();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes a file or a folder with everything in it.
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * The file name without folder and extension, e.g. "a" for "/x/a.jpg".
     */
    public static String getFileName(String path) {
        return Utils.getFileName(path);
    }

    /**
     * The extension with its dot, e.g. ".jpg"; "" when there is none.
     */
    public static String getFileExt(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getFileExtNoPoint(String fileName) {
        String ext = getFileExt(fileName);
        return ext.length() == 0 ? ext : ext.substring(1);
    }

    /**
     * The kind of a chat file by its extension: 1 voice, 2 video, 0 picture (and anything else).
     */
    public static int getImMsgFileType(String fileName) {
        String ext = getFileExtNoPoint(fileName).toLowerCase(Locale.US);
        if (ext.equals("amr") || ext.equals("mp3") || ext.equals("aac") || ext.equals("wav") || ext.equals("m4a")) {
            return 1;
        }
        if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov")) {
            return 2;
        }
        return 0;
    }

    /**
     * The file path of an image picked from the gallery.
     */
    public static String getMediaStoreImages(Intent data, Context context) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ images

    /**
     * The image file decoded down to about width x height; null when it cannot be decoded.
     */
    public static Bitmap loadImage(String path, int width, int height) {
        return Utils.decodeSampled(path, width, height);
    }

    /**
     * As loadImage, as a drawable; the broken-picture image when the file cannot be decoded.
     */
    public static Drawable loadImage(Resources res, String path, int width, int height) {
        Bitmap bitmap = loadImage(path, width, height);
        if (bitmap == null) {
            return res.getDrawable(R.drawable.picerror);
        }
        return new BitmapDrawable(res, bitmap);
    }

    /**
     * How far the photo must be turned to stand upright, from its EXIF orientation.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImage(int angle, Bitmap bitmap) {
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        return Utils.borderRadius(bitmap, 0, roundPx);
    }

    public static void saveBitmapPic(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        Utils.save(bitmap, format, 100, path);
    }

    /**
     * Shrinks the image file in place to about the screen's size.
     */
    public static void resizePic(Activity activity, String path) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Utils.compress(dm.widthPixels, dm.heightPixels, 80, path);
    }

    /**
     * Shrinks the image file in place to about 80dp square, for thumbnails.
     */
    public static void resizePic_80dip(Activity activity, String path) {
        int size = (int) Utils.dipToPx(activity, 80f);
        Utils.compress(size, size, 80, path);
    }

    /**
     * Starts the camera; the photo will be written to the returned file (result code
     * FLAG_CAMERA_PICS).
     */
    public static File cameraPic(FragmentActivity activity) {
        File file = new File(DirManager.getInstance(activity).getPath("tmp"), getStringSends() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, Keys.FLAG_CAMERA_PICS);
        return file;
    }

    /**
     * Starts cropping the image to a size x size square; the crop will be written to the
     * returned file (result code FLAG_CUT_PIC_RESULT).
     */
    public static File startCutPic(FragmentActivity activity, Uri uri, int size) {
        File file = new File(DirManager.getInstance(activity).getPath("tmp"), getStringSends() + ".png");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, Keys.FLAG_CUT_PIC_RESULT);
        return file;
    }

    // ------------------------------------------------------------------ device

    public static boolean isAppBg(WeApp app) {
        return Utils.isAppBg(app);
    }

    /**
     * True when called again within 800 ms of the last call.
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean twice = now - sLastClick < DOUBLE_CLICK_MS;
        sLastClick = now;
        return twice;
    }

    /**
     * The device's first IPv4 address that is not the loopback; null when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (another mobile kind) or "NONE".
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * A player for the default sound of the given RingtoneManager type (1 ringtone, 2
     * notification, 4 alarm), looping on the ring stream; the app's message sound when there is
     * no such sound.
     */
    public static MediaPlayer ring(Context context, int type) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, RingtoneManager.getDefaultUri(type));
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();
            return player;
        } catch (Exception e) {
            player.release();
            return MediaPlayer.create(context, R.raw.new_msg);
        }
    }

    /**
     * Vibrates for duration ms after delay ms, over and over when repeat is set.
     */
    public static void vibrator(int delay, int duration, boolean repeat) {
        Vibrator vibrator = (Vibrator) WeApp.get().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(new long[]{delay, duration}, repeat ? 0 : -1);
        }
    }

    /**
     * A field's value read by reflection, private ones included; null when it cannot be read.
     */
    public static Object getFieldValue(Object target, Class<?> cls, String fieldName) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ database

    /**
     * Switches the app database to the signed-in user's own file, named after the jid.
     */
    public static void changeDB(String jid, SQLiteManager sqLiteManager) {
        WeApp app = WeApp.get();
        String name = StringUtils.parseBareAddress(jid).replaceAll("[^A-Za-z0-9@._-]", "_") + ".db";
        DBHelper.Builder builder = new DBHelper.Builder();
        builder.setParser(app.getResources().getXml(R.xml.db_init)).setContext(app)
                .setVersion(WeApp.DB_VERSION).setDbname(name);
        sqLiteManager.changeDB(builder.build());
    }

    public static String concatenateWhere(String a, String b) {
        return DatabaseUtils.concatenateWhere(a, b);
    }

    public static String[] appendSelectionArgs(String[] originalValues, String[] newValues) {
        return DatabaseUtils.appendSelectionArgs(originalValues, newValues);
    }

    /**
     * True when a message or packet with this id was received before.
     */
    public static boolean isMsgRepeat(String id) {
        if (isEmptyOrNull(id)) {
            return false;
        }
        return SQLiteManager.getInstance(WeApp.get()).getCount(ImReceivedMessageDao.class, "msg_id=?", new String[]{id}) > 0;
    }

    /**
     * The id a packet is remembered by: its packet id, or a fresh one when it has none, so
     * packets without ids are never taken for repeats.
     */
    public static String dealRepeatMsgId(String packetId) {
        return isEmptyOrNull(packetId) ? UUID.randomUUID().toString() : packetId;
    }

    // ------------------------------------------------------------------ server, consts, app id

    /**
     * The server chosen as default (KEY_DEFAULT_SERVER), else the one the app was built with.
     */
    public static String getDefaultServer() {
        String server = SettingsManager.getInstance(WeApp.get()).getString(Keys.KEY_DEFAULT_SERVER);
        return isEmptyOrNull(server) ? Const.getBaseUrl() : server;
    }

    /**
     * path on the current server (KEY_SERVER).
     */
    public static String getAbsoluteUrl(String path) {
        return Utils.getAbsoluteUrl(SettingsManager.getInstance(WeApp.get()).getString(Keys.KEY_SERVER), path);
    }

    /**
     * A server path such as "/getfile/image/small/id" on the current server.
     */
    public static String compSnsUrl(String url) {
        return getAbsoluteUrl(url);
    }

    /**
     * The address with spaces and non-ASCII characters percent-encoded (UTF-8).
     */
    public static String converUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == ' ') {
                sb.append("%20");
            } else if (c > 0x7f) {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (Exception e) {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void registerConst(Context context, LoginSettings ls) {
        registerConstwithSettingsmanager(context, ls, SettingsManager.getInstance(context));
    }

    /**
     * Makes the signed-in user's data available to templates as consts (OPENID, JID,
     * LOGIN_ACCOUNT, NICK_NAME, SELFDESC, DUTY, ENO, ENAME, DEPT_ID, DEPT_NAME, MOBILE, CIRCLE_ID, the
     * enterprise's circle) and the default server as DEFAULTSERVER.
     */
    public static void registerConstwithSettingsmanager(Context context, LoginSettings ls, SettingsManager settingsManager) {
        ConstManager cm = ConstManager.getInstance(context);
        cm.addConst("OPENID", ls.getOpenId());
        cm.addConst("JID", ls.getJid());
        cm.addConst("LOGIN_ACCOUNT", ls.getLoginAccount());
        StaffFull sf = ls.getStaffFull();
        if (sf != null) {
            cm.addConst("NICK_NAME", sf.getNickName());
            cm.addConst("SELFDESC", sf.getSelfDesc());
            cm.addConst("DUTY", sf.getDuty());
            cm.addConst("ENO", sf.getEno());
            cm.addConst("ENAME", sf.getEname());
            cm.addConst("DEPT_ID", sf.getDeptId());
            cm.addConst("DEPT_NAME", sf.getDeptName());
            cm.addConst("MOBILE", sf.getMobile());
            cm.addConst("CIRCLE_ID", sf.getCircleid());
        }
        String server = settingsManager.getString(Keys.KEY_DEFAULT_SERVER);
        cm.addConst("DEFAULTSERVER", isEmptyOrNull(server) ? Const.getBaseUrl() : server);
    }

    /**
     * The app id a screen belongs to: the "key_app_id" it was opened with, else its component's
     * (none for a native screen's component, whose app id is only WeWidget's marker text).
     */
    public static String getAppId(Component component, Bundle args) {
        String appId = args == null ? null : args.getString(Keys.KEY_APPID);
        if (isEmptyOrNull(appId) && component != null && !"this widget is not from framework.".equals(component.getAppId())) {
            appId = component.getAppId();
        }
        return appId;
    }

    /**
     * Passes the app id of the opening screen on to the screen the intent opens.
     */
    public static Intent setAppId(Intent intent, Component component, Bundle args) {
        intent.putExtra(Keys.KEY_APPID, getAppId(component, args));
        return intent;
    }

    /**
     * Gives the intent the app id of the loaded portal, for screens opened from outside any app
     * (notifications).
     */
    public static Intent setAppId(Intent intent) {
        MappManager mm = MappManager.getInstance(WeApp.get());
        if (mm.getPortalMapp() != null) {
            intent.putExtra(Keys.KEY_APPID, mm.getPortalMapp().getAppId());
        }
        return intent;
    }

    public static Datasource.Item getDsItem(String appId, String funId, String dsName) {
        return MappUtils.getDsItem(WeApp.get(), appId, funId, dsName);
    }

    public static DsParam.Factory getDsParam(String dsName, String appId, String funId, Activity activity) {
        Datasource.Item item = getDsItem(appId, funId, dsName);
        String params = item == null || item.getParams() == null ? "" : MappUtils.genParamsJson(item.getParams(), appId, funId, activity);
        return dsFactory(item, appId, params, activity);
    }

    /**
     * The request for a template data source; its parameters are taken from bundle.
     */
    public static DsParam.Factory getDsParam(String dsName, String appId, String funId, FragmentActivity activity, Bundle bundle) {
        Datasource.Item item = getDsItem(appId, funId, dsName);
        String params = item == null || item.getParams() == null ? "" : MappUtils.genParamsJson(item.getParams(), bundle, activity);
        return dsFactory(item, appId, params, activity);
    }

    private static DsParam.Factory dsFactory(Datasource.Item item, String appId, String params, Context context) {
        DsParam.Factory factory = new DsParam.Factory(item)
                .add("openid", ConstManager.getInstance(context).getConst("OPENID"))
                .add("appid", appId);
        if (item != null) {
            factory.add("dsid", item.getDsId());
        }
        if (!isEmptyOrNull(params)) {
            factory.add("parameters", params);
        }
        return factory;
    }

    // ------------------------------------------------------------------ intents and app life

    public static Intent getCMDIntent(String action, int cmd) {
        Intent intent = new Intent(action);
        intent.putExtra(Keys.KEY_CMD, cmd);
        return intent;
    }

    public static void sendBroadcast(Intent intent) {
        WeApp.get().sendBroadcast(intent);
    }

    /**
     * The intent that opens the app at its start screen, from any context.
     */
    public static Intent getOpenAppIntent() {
        WeApp app = WeApp.get();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            intent = new Intent(app, ContextCloudActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void restartApp(Context context) {
        restartApp(context, true);
    }

    /**
     * Closes every screen and opens the app again at its start screen. With logout the IM
     * session is ended and the signed-in state in memory dropped first, so the start screen
     * signs in again from the saved account (or shows the login when KEY_ISLOGIN is false).
     */
    public static void restartApp(Context context, boolean logout) {
        if (logout) {
            try {
                IWeCoreService service = MainService.getService();
                if (service != null) {
                    service.loginout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppManager.clearup();
        }
        ApplicationManager.getApplicationManager().finishAllActivity();
        Intent intent = getOpenAppIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        WeApp.get().startActivity(intent);
    }

    /**
     * Closes every screen; with killProcess the app's process ends too.
     */
    public static void exitApplication(Context context, boolean killProcess) {
        ApplicationManager.getApplicationManager().finishAllActivity();
        if (killProcess) {
            Process.killProcess(Process.myPid());
        }
    }

    // ------------------------------------------------------------------ incoming messages

    /**
     * A received chat message (one-to-one, or in a group when groupChat is given) as the app
     * stores it.
     */
    public static ImMessage convertChatMessage(Message msg, GroupChat groupChat) {
        ImMessage im = new ImMessage(dealRepeatMsgId(msg.getPacketID()));
        String from = msg.getFrom();
        im.setFrom(from);
        im.setMsgResource(StringUtils.parseResource(from));
        String body = msg.getBody();
        if (groupChat != null) {
            im.setMsgBareId(isEmptyOrNull(groupChat.getGroupId()) ? StringUtils.parseBareAddress(from) : groupChat.getGroupId());
            im.setFromName(groupChat.getNickName());
            if (body == null) {
                body = groupChat.getText();
            }
        } else {
            im.setMsgBareId(StringUtils.parseBareAddress(from));
            im.setFromName(msg.getNickName());
        }
        if (isEmptyOrNull(im.getFromName())) {
            im.setFromName(StringUtils.parseName(from));
        }
        im.setMsgText(body == null ? "" : body);
        setTimeAndFlag(im, msg);
        im.setSelf(ImMessage.TYPE_NOT_SELF);
        im.setMsgType(ImMessage.MSG_TYPE_IM);
        return im;
    }

    /**
     * A received public-account message, with its content element kept as the extension.
     */
    public static ImMessage parseImMessage(Message msg, FafaMsg fm) {
        ImMessage im = new ImMessage(dealRepeatMsgId(msg.getPacketID()));
        String from = msg.getFrom();
        im.setFrom(from);
        im.setMsgBareId(StringUtils.parseBareAddress(from));
        im.setMsgResource(StringUtils.parseResource(from));
        im.setFromName(fm == null ? StringUtils.parseName(from) : fm.getSenderName());
        im.setMsgText(msg.getBody() == null ? "" : msg.getBody());
        if (fm != null) {
            im.setExtendElement(fm);
            im.setExtendXml(fm.toXML());
        }
        setTimeAndFlag(im, msg);
        im.setSelf(ImMessage.TYPE_NOT_SELF);
        im.setMsgType(ImMessage.MSG_TYPE_MICRO);
        return im;
    }

    private static void setTimeAndFlag(ImMessage im, Message msg) {
        Date delay = getDelayDate(msg);
        im.setMsgTime(delay == null ? System.currentTimeMillis() : delay.getTime());
        im.setFlag(delay == null ? ImMessage.FLAG_ONLINE : ImMessage.FLAG_OFFLINE);
    }

    /**
     * Asks the sender for the files of a received message (pictures, voice, video) so they are
     * fetched as soon as the message arrives.
     */
    public static void requestRecveFile(ImMessage im) {
        if (im.getMsgText() == null) {
            return;
        }
        MsgFileManager mfm = MsgFileManager.getInstance(WeApp.get());
        Matcher m = FILE_TOKEN.matcher(im.getMsgText());
        while (m.find()) {
            String fileId = m.group(1);
            MessageFile mf = mfm.getMessageFile(fileId, false);
            if (mf == null) {
                mf = new MessageFile(fileId, false);
                mf.setType(getImMsgFileType(fileId));
                mfm.addMessageFile(mf);
            }
            if (!mfm.hasFile(mf) && !mfm.containsRunnable(mf)) {
                mfm.requestFile(mf, im.getFrom());
            }
        }
    }

    /**
     * Alerts the user to a new chat or public-account message, as the login settings allow.
     */
    public static void notifyNewMessage(final ImMessage im) {
        alert(ImMessage.FLAG_OFFLINE.equals(im.getFlag()), new Runnable() {
            @Override
            public void run() {
                WeNotificationManager nm = WeNotificationManager.getInstace(WeApp.get());
                if (im.getExtendElement() instanceof FafaMsg) {
                    nm.notify(im);
                } else {
                    nm.notifyChatImMessage(im);
                }
            }
        });
    }

    /**
     * Alerts the user to a business message, as the login settings allow.
     */
    public static void notifyBusinessMessage(Packet packet, final BusinessMessage bm) {
        alert(isDelayed(packet), new Runnable() {
            @Override
            public void run() {
                WeNotificationManager.getInstace(WeApp.get()).notify(bm);
            }
        });
    }

    /**
     * Alerts the user to the result of an app compile, as the login settings allow.
     */
    public static void notifyCompileResultMessage(Packet packet, BusinessMessage bm) {
        notifyBusinessMessage(packet, bm);
    }

    private static boolean isDelayed(Packet packet) {
        return packet instanceof Message && getDelayDate((Message) packet) != null;
    }

    /**
     * With message prompts on: posts the notification while the app is in the background, and
     * plays the sound and vibrates as set. Of a run of offline messages only the first makes a
     * sound.
     */
    private static void alert(boolean delayed, Runnable notification) {
        LoginSettings ls = AppManager.getLoginSettings();
        if (ls == null || !ls.isMsgNoticePrompt()) {
            return;
        }
        WeApp app = WeApp.get();
        if (Utils.isAppBg(app)) {
            notification.run();
        }
        if (!delayed || !AppManager.mDelayNotify) {
            AppManager.mDelayNotify = true;
            if (ls.isVoicePrompt()) {
                AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    WeApp.ring(R.raw.new_msg);
                }
            }
            if (ls.isVibratorPrompt()) {
                vibrator(0, 500, false);
            }
        }
    }

    // ------------------------------------------------------------------ parsing

    public static AppCompileInfo convertJsonToAppCompileInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        AppCompileInfo info = new AppCompileInfo();
        info.setAppid(data.optString("appid"));
        info.setAndroidcode(data.optString("androidcode"));
        info.setAndroidmsg(data.optString("androidmsg"));
        info.setIoscode(data.optString("ioscode"));
        info.setIosmsg(data.optString("iosmsg"));
        info.setCompileStatusAndroid(data.optString("compile_status_android"));
        info.setCompileStatusIos(data.optString("compile_status_ios"));
        return info;
    }

    public static StafffTag getPersonTag(JSONObject obj) {
        StafffTag tag = new StafffTag();
        tag.setTagId(obj.optString("tag_id"));
        tag.setLoginAccount(obj.optString("login_account"));
        tag.setTagName(obj.optString("tag_name"));
        tag.setTagDesc(obj.optString("tag_desc"));
        tag.setTagDate(obj.optString("tag_date"));
        return tag;
    }

    /**
     * A public account from its JSON, whose names are those of the micro_account columns.
     */
    public static MicroAccount parseMicroAccount(JSONObject obj) {
        MicroAccount ma = new MicroAccount();
        ma.setId(obj.optString("id"));
        ma.setAccount(obj.optString("account"));
        ma.setActName(obj.optString("act_name"));
        ma.setBareid(obj.optString("bareid"));
        ma.setImState(obj.optString("im_state"));
        ma.setImResource(obj.optString("im_resource"));
        ma.setImPriority(obj.optString("im_priority"));
        ma.setActType(obj.optString("act_type"));
        ma.setMicroUse(obj.optString("micro_use"));
        ma.setLogoPath(obj.optString("logo_path"));
        ma.setLogoPathBig(obj.optString("logo_path_big"));
        ma.setLogoPathSmall(obj.optString("logo_path_small"));
        ma.setIntroduction(obj.optString("introduction"));
        ma.setEno(obj.optString("eno"));
        ma.setPushLimit(obj.optString("push_limit"));
        ma.setConcernApproval(obj.optString("concern_approval"));
        ma.setLevel(obj.optString("level"));
        ma.setFansCount(obj.optInt("fans_count"));
        ma.setWindowTemplate(obj.optString("window_template"));
        ma.setSalutatory(obj.optString("salutatory"));
        ma.setSendStatus(obj.optString("send_status"));
        ma.setEname(obj.optString("ename"));
        ma.setEshortName(obj.optString("eshortname"));
        ma.setIsAtten(obj.optString("isatten"));
        return ma;
    }

    public static HistoryPureText parseHistoryPureText(JSONObject obj) {
        return parseHistoryText(new HistoryPureText(), obj);
    }

    public static HistoryPicture parseHistoryPicture(JSONObject obj) {
        HistoryPicture h = parseHistoryText(new HistoryPicture(), obj);
        h.setLink(obj.optString("link"));
        h.image = parseHistoryImage(obj);
        return h;
    }

    private static <T extends HistoryPureText> T parseHistoryText(T h, JSONObject obj) {
        h.setType(obj.optString("type"));
        h.setDate(obj.optString("date"));
        h.setTitle(obj.optString("title"));
        h.setContent(obj.optString("content"));
        return h;
    }

    /**
     * A multi-article entry: "headitem" is the lead article, "items" the others.
     */
    public static List<HistoryBase> parseHistoryTextPicture(JSONObject obj) {
        HistoryTextPicture h = new HistoryTextPicture();
        h.setType(obj.optString("type"));
        h.setDate(obj.optString("date"));
        JSONObject head = obj.optJSONObject("headitem");
        if (head != null) {
            parseHistoryItem(h.headItem, head);
        }
        JSONArray items = obj.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                h.list.add(parseHistoryItem(new HistorySonList(), items.optJSONObject(i)));
            }
        }
        return Collections.<HistoryBase>singletonList(h);
    }

    private static <T extends HistoryHeadItem> T parseHistoryItem(T h, JSONObject obj) {
        h.setTitle(obj.optString("title"));
        h.setLink(obj.optString("link"));
        h.image = parseHistoryImage(obj);
        return h;
    }

    /**
     * "image" is either an object with a "value" or the address itself.
     */
    private static HistoryBase.Image parseHistoryImage(JSONObject obj) {
        JSONObject image = obj.optJSONObject("image");
        String value = image != null ? image.optString("value") : obj.optString("image");
        return new HistoryBase.Image(value);
    }

    // ------------------------------------------------------------------ server look-ups

    /**
     * Runs the task on the calling thread when that is not the main thread, else on a pool
     * thread; callbacks therefore never run on the main thread.
     */
    private static void runOffMain(Runnable task) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            ThreadPoolHelper.getInstance().execInCached(task);
        } else {
            task.run();
        }
    }

    private static DsResult post(DsParam param, String path) {
        return WeApp.getComponent().getRestClient().post(param, path);
    }

    private static boolean ok(DsResult result) {
        return result != null && "0000".equals(result.getReturnCode()) && result.getJSON() != null;
    }

    /**
     * Fetches a staff's profile (/interface/baseinfo/getstaffcard) and stores it in we_staff.
     */
    public static void getStaffFull(final String jid, final LoadStaffFullListener listener) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                DsResult result = post(new DsParam.Factory().add("staff", jid).create(), "/interface/baseinfo/getstaffcard");
                JSONObject json = ok(result) ? result.getJSON().optJSONObject("staff_full") : null;
                if (json == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(SnsUtil.converStaffFullObj(json));
                }
            }
        });
    }

    /**
     * Fetches a public account by its id (/interface/microaccount/query); the account is passed
     * to onSuccess, not stored.
     */
    public static void getMicroAccountById(final String id, final LoadDataCallback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                DsResult result = post(new DsParam.Factory().add("microaccount", id).create(), "/interface/microaccount/query");
                JSONArray list = ok(result) ? result.getJSON().optJSONArray("list") : null;
                if (list == null || list.length() == 0) {
                    callback.onFailed(result == null ? null : result.getJSON());
                } else {
                    callback.onSuccess(parseMicroAccount(list.optJSONObject(0)));
                }
            }
        });
    }

    /**
     * Succeeds when the user follows the public account (/interface/microaccount/checkatten
     * answers an "isatten" other than "0").
     */
    public static void checkMicroAccount(final String id, final LoadDataCallback callback) {
        runOffMain(new Runnable() {
            @Override
            public void run() {
                DsResult result = post(new DsParam.Factory().add("microaccount", id).create(), "/interface/microaccount/checkatten");
                if (ok(result) && !"0".equals(result.getJSON().optString("isatten"))) {
                    callback.onSuccess(result.getJSON());
                } else {
                    callback.onFailed(result == null ? null : result.getJSON());
                }
            }
        });
    }

    // ------------------------------------------------------------------ app plugins

    public static void startAppPlugin(FragmentActivity activity, ClientAction ca, String jid, String title) {
        startAppPlugin(activity, ca.getHPluginStartPage(), ca.getHPluginId(), ca.getHPluginVer(),
                ca.getHPluginDownUrl(), jid, title, "", "", "", "", false);
    }

    /**
     * Opens a public account's HTML plugin: its start page, from the plugin folder of that
     * account, in the web page screen. A missing plugin (or every time, with update) is first
     * downloaded as a zip from downUrl and unpacked. The message data goes to the page as query
     * parameters.
     */
    public static void startAppPlugin(final Context context, final String startPage, final String pluginId, final String version,
                                      final String downUrl, final String jid, final String title, final String params,
                                      final String content, final String bizdata, final String url, final boolean update) {
        String root = DirManager.getInstance(context).getPath(AppManager.getInstance(context).getJid(), DirManager.PATH_PLUGIN);
        final File dir = new File(root, StringUtils.parseName(jid) + File.separator + pluginId + File.separator + version);
        final File page = new File(dir, isEmptyOrNull(startPage) ? "index.html" : startPage);
        if (!isInside(new File(root), dir) || !isInside(dir, page)) {
            MainService.toast(R.string.txt_get_data_error);
            return;
        }
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                if (update || !page.exists()) {
                    if (isEmptyOrNull(downUrl) || !downloadPlugin(getAbsoluteUrl(downUrl), dir) || !page.exists()) {
                        MainService.toast(R.string.txt_get_data_error);
                        return;
                    }
                }
                StringBuilder link = new StringBuilder(Uri.fromFile(page).toString());
                link.append("?jid=").append(Uri.encode(jid == null ? "" : jid))
                        .append("&content=").append(Uri.encode(content == null ? "" : content))
                        .append("&bizdata=").append(Uri.encode(bizdata == null ? "" : bizdata))
                        .append("&url=").append(Uri.encode(url == null ? "" : url));
                if (!isEmptyOrNull(params)) {
                    link.append('&').append(params);
                }
                Intent intent = new Intent(context, WebLinkActivity.class);
                intent.putExtra("link", link.toString());
                intent.putExtra("key_title", title);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(setAppId(intent));
            }
        });
    }

    private static boolean isInside(File base, File file) {
        try {
            return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean downloadPlugin(String address, File dir) {
        HttpURLConnection conn = null;
        ZipInputStream zip = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            zip = new ZipInputStream(conn.getInputStream());
            deleteDir(dir);
            dir.mkdirs();
            String base = dir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    while ((read = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}

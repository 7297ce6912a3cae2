/*
 * Downloads a file from a URL to a local path on a background thread and reports progress through
 * listener callbacks. download performs the I/O and posts connect, update, complete or error
 * messages to an EventHandler. The handler runs the matching listener on the thread that created
 * the manager. setCancle sets a volatile flag that the download loop checks after each chunk, so
 * cancelling ends with an error callback instead of a complete one.
 */
package com.telvanex.main.common;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadApkManager {


    /**
     * Message codes shared by the download thread and EventHandler. Each maps to exactly one
     * listener.
     */
    private static final int FILE_DOWNLOAD_CONNECT = 0;
    private static final int FILE_DOWNLOAD_UPDATE = 1;
    private static final int FILE_DOWNLOAD_COMPLETE = 2;
    private static final int FILE_DOWNLOAD_ERROR = -1;
    private OnDownloadConnectListener mOnDownloadConnectListener;
    private OnDownloadUpdateListener mOnDownloadUpdateListener;
    private OnDownloadCompleteListener mOnDownloadCompleteListener;
    private OnDownloadErrorListener mOnDownloadErrorListener;

    /**
     * Written by the caller's thread and read by the download thread, so it is volatile to make
     * the change visible between them. It is never reset, so a manager stays cancelled after the
     * first setCancle.
     */
    public volatile boolean isCancle = false;//判断是否终止
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * constructing the manager, which must have one.
     */
    EventHandler mHandler = new EventHandler(this);

    /**
     * Returns at once. All results arrive later through the listeners, and each call starts its
     * own thread.
     */
    public void download(final String url, final String savePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    // Connect is reported before the URL is even parsed, so an invalid URL
                    // produces a connect callback followed by an error.
                    sendMessage(FILE_DOWNLOAD_CONNECT);
                    URL source = new URL(url);
                    // URLs starting with https open as HttpsURLConnection. Both kinds are then
                    // used through the same HttpURLConnection reference.
                    if (!TextUtils.isEmpty(url) && url.startsWith("https")) {
                        HttpsURLConnection conns = (HttpsURLConnection) source.openConnection();
                        conn = conns;
                    } else {
                        conn = (HttpURLConnection) source.openConnection();
                    }
                    inputStream = conn.getInputStream();
                    // The Content-Length header supplies the size that the progress percentage is
                    // computed against.
                    int fileSize = conn.getContentLength();
                    File savefile = new File(savePath);
                    if (savefile.exists()) {
                        savefile.delete();// 如下载不完全的file进行删除；
                    }
                    savefile.createNewFile();
                    outputStream = new FileOutputStream(savePath);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    int percent = 0;
                    int tmpPercent = 0;
                    // Reads 1024-byte chunks until read returns -1 at end of stream, writing each
                    // chunk before checking progress and cancellation.
                    while (true) {
                        int readNum = inputStream.read(buffer);
                        if (readNum == -1) {
                            //下载完成
                            break;
                        }
                        if (readNum > -1) {
                            count += readNum;
                            outputStream.write(buffer, 0, readNum);
                            // The multiplication is done in long so it cannot overflow. For
                            // example, 30,000,000 bytes times 100 exceeds the int range. With
                            // count 5120 and fileSize 10240 the result is 50.
                            percent = (int) ((count * 100L) / fileSize);
                            // An update is posted only when the whole percent rises, so at most
                            // about one message per percent is sent, not one per chunk.
                            if (percent > tmpPercent) {
                                sendMessage(FILE_DOWNLOAD_UPDATE, percent, count);
                                tmpPercent = percent;
                            }
                            // Cancellation is checked after the chunk is written, so the file
                            // keeps the data read so far, and the error carries an Exception with
                            // the message "Stop".
                            if (isCancle) {
                                outputStream.close();// 终止下载
                                sendMessage(FILE_DOWNLOAD_ERROR, new Exception("Stop"));
                                break;
                            }
                        }
                    }
                    outputStream.close();
                    // A cancelled run has already reported its error, so complete is only sent
                    // when the flag is still clear.
                    if(!isCancle) {
                        sendMessage(FILE_DOWNLOAD_COMPLETE, savePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(FILE_DOWNLOAD_ERROR, e);
                } finally {
                    // Each stream is closed in its own try so a failure closing one still lets the
                    // other close and the connection disconnect.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();

    }

    private void sendMessage(int what, Object obj) {
        Message msg = mHandler.obtainMessage(what, obj);
        mHandler.sendMessage(msg);
    }

    private void sendMessage(int what) {
        Message msg = mHandler.obtainMessage(what);
        mHandler.sendMessage(msg);
    }

    /**
     * The percent goes into arg1 and the byte count into arg2. The handler passes only arg1 to the
     * listener.
     */
    private void sendMessage(int what, int progress, int length) {
        Message msg = mHandler.obtainMessage(what, progress, length);
        mHandler.sendMessage(msg);
    }

    /**
     * Runs on the Looper thread captured at construction, so listener callbacks can touch UI when
     * the manager is built on the main thread.
     */
    private class EventHandler extends Handler {

        private DownloadApkManager mManager;

        public EventHandler(DownloadApkManager manager) {
            mManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case calls its listener only if one is set. A message with no listener is
            // dropped.
            switch (msg.what) {
                case FILE_DOWNLOAD_CONNECT:
                    if (mOnDownloadConnectListener != null) {
                        mOnDownloadConnectListener.onDownloadConnect(mManager);
                    }
                    break;
                case FILE_DOWNLOAD_UPDATE:
                    if (mOnDownloadUpdateListener != null) {
                        mOnDownloadUpdateListener.onDownloadUpdate(mManager, msg.arg1);
                    }
                    break;
                case FILE_DOWNLOAD_COMPLETE:
                    if (mOnDownloadCompleteListener != null) {
                        // msg.obj is the savePath string passed to download.
                        mOnDownloadCompleteListener.onDownloadComplete(mManager, msg.obj);
                    }
                    break;
                case FILE_DOWNLOAD_ERROR:
                    if (mOnDownloadErrorListener != null) {
                        // The cast holds because every error message is posted with an Exception
                        // as its object.
                        mOnDownloadErrorListener.onDownloadError(mManager, (Exception) msg.obj);
                    }
                    break;
            }
        }

    }

    /**
     * Only sets the flag. The download thread notices it after its next chunk, so a blocked read
     * or connect is not interrupted.
     */
    public void setCancle() {
        isCancle = true;
        Log.v("setCancle", String.valueOf(isCancle));
    }

    /**
     * Callback interfaces, one per message code, each receiving the manager that raised the event.
     */
    public static interface OnDownloadConnectListener {
        public void onDownloadConnect(DownloadApkManager manager);
    }

    public static interface OnDownloadUpdateListener {
        public void onDownloadUpdate(DownloadApkManager manager, int percent);
    }

    public static interface OnDownloadCompleteListener {
        public void onDownloadComplete(DownloadApkManager manager, Object obj);
    }

    public static interface OnDownloadErrorListener {
        public void onDownloadError(DownloadApkManager manager, Exception e);
    }

    /**
     * Listeners can be set or replaced at any time. The handler reads the field when each message
     * is delivered.
     */
    public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
        this.mOnDownloadUpdateListener = listener;
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener) {
        mOnDownloadCompleteListener = listener;
    }

    public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
        this.mOnDownloadErrorListener = listener;
    }
}

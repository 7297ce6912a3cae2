/*
 * Tracks the chat attachments (images, voice clips, videos) of the current account, decides
 * whether each one needs uploading, requesting, downloading or only displaying, and pushes the
 * outcome into the chat views bound to it. Each call of loadOrSend registers a MessageFile in
 * mDataAll, attaches the caller's view, and then starts a background task from the cached thread
 * pool. That task is either a disc or thumbnail load, an HttpSendFileTask, a RequestFileTask or an
 * HttpReceiveFileTask, and it is remembered in runnables so the same transfer is not started
 * twice. Results come back through sucess, error, refreshProgress and refreshImageView. These hand
 * off to onRefershListener, which posts to the main-looper handler and updates every live view of
 * the matching MessageFile. Bitmaps are decoded from the per-account receive directory and kept in
 * a shared memory cache keyed by file id.
 */
package com.telvanex.main.manager.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.telvanex.core.cache.memory.impl.LRULimitedMemoryCache;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.msgfiletask.LoadDiscTask;
import com.telvanex.main.manager.im.msgfiletask.ReceiveFileTask;
import com.telvanex.main.manager.im.msgfiletask.SendFileTask;
import com.telvanex.main.manager.im.msgfiletask.impl.HttpReceiveFileTask;
import com.telvanex.main.manager.im.msgfiletask.impl.HttpSendFileTask;
import com.telvanex.main.manager.im.msgfiletask.impl.RequestFileTask;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.model.immessage.ViewAware;
import com.telvanex.main.widget.im.ChatImageView;
import com.telvanex.main.widget.im.ChatVideoView;
import com.telvanex.main.widget.im.ChatVoiceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.packet.DataForm;

/**
 * Process-wide singleton. All state lives in the instance fields, so every caller shares one
 * registry, task map and bitmap cache.
 */
public class MsgFileManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile MsgFileManager instance = null;
    private Handler mHander;
    private Context mContext;
    private LRULimitedMemoryCache memoryCache;
    /**
     * Registry of known attachments. Lookups go through indexOf with a fresh probe
     * MessageFile(fileId, isSelf), so finding the stored entry relies on MessageFile equality
     * matching on those fields.
     */
    private volatile List<MessageFile> mDataAll = new CopyOnWriteArrayList<MessageFile>();
    /**
     * Running or queued transfer tasks keyed by getRunnableKey, for example "send_abc" or
     * "recve_abc". An upload and a download of the same id therefore never share an entry.
     */
    private Map<String, Runnable> runnables = Collections.synchronizedMap(new HashMap<String, Runnable>());
    /**
     * Maps a file id to the list of JIDs recorded by putSendFiles for it.
     */
    private Map<String, ArrayList<String>> htSendFiles = Collections.synchronizedMap(new HashMap<String, ArrayList<String>>());

    private MsgFileManager(Context context) {
        mContext = context;
        // The LRU cache gets a limit of 1024 * 1024 * 4 = 4,194,304, shared by image and video
        // thumbnails.
        memoryCache = new LRULimitedMemoryCache(1024 * 1024 * 4);
        // Handler bound to the main looper. Every listener callback is posted here because it
        // touches views, which must happen on the UI thread.
        mHander = new Handler(Looper.getMainLooper());
    }

    /**
     * The context from the first call is the one kept. Context arguments passed on later calls are
     * ignored once the instance exists.
     */
    public static MsgFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgFileManager.class) {
                if (instance == null) {
                    instance = new MsgFileManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 发送或读取文件
     *
     * @param fileId         文件ID
     * @param isSelf         自己的
     * @param type           类型：0:图片，1：音频，2：视频
     * @param successAttachs 成功的附件列表
     * @param errorAttachs   失败的附件列表
     * @param from           过来的
     * @param imageOnFail    Drawable
     */
    public void loadOrSend(String fileId, View view, boolean isSelf, int type, String successAttachs, String errorAttachs, String from, Drawable imageOnFail) {
        // Reuses an already registered MessageFile so views attached earlier stay bound and its
        // status and progress survive. Only the fallback drawable is replaced on a reused entry.
        MessageFile mf = getMessageFile(fileId, isSelf);
        if (null == mf) {
            mf = new MessageFile(fileId, isSelf, imageOnFail);
            mf.setType(type);
            mf.setSelf(isSelf);
        } else {
            mf.setImageOnFail(imageOnFail);
        }
        // A null view is allowed: the transfer still runs, and results simply have no extra view
        // to update.
        if (view != null) {
            mf.putView(new ViewAware(view));
        }
        loadOrSend(mf, successAttachs, errorAttachs, from);
    }

    /**
     * 发送或读取文件
     *
     * @param fileId         文件ID
     * @param isSelf         自己的
     * @param type           类型：0:图片，1：音频，2：视频
     * @param successAttachs 成功的附件列表
     * @param errorAttachs   失败的附件列表
     * @param from           过来的
     * @param imageResOnFail Resource
     */
    public void loadOrSend(String fileId, View view, boolean isSelf, int type, String successAttachs, String errorAttachs, String from, int imageResOnFail) {
        // 是否创建过此MessageFile
        MessageFile mf = getMessageFile(fileId, isSelf);
        // Same flow as the Drawable overload, but the fallback is a resource id. onError applies
        // it only when it is non-zero.
        if (null == mf) {
            mf = new MessageFile(fileId, isSelf, imageResOnFail);
            mf.setType(type);
            mf.setSelf(isSelf);
        } else {
            mf.setImageResOnFail(imageResOnFail);
        }
        if (view != null) {
            mf.putView(new ViewAware(view));
        }
        loadOrSend(mf, successAttachs, errorAttachs, from);
    }

    /**
     * 是否有此文件
     */
    public boolean hasFile(MessageFile mf) {
        // True only when the id resolves inside the receive directory and the file is actually
        // there.
        File file = getReceiveFile(mf.getFileId());
        return file != null && file.exists();
    }

    /**
     * 获得接收目录下的文件，不在接收目录内时返回null
     *
     * @param fileId 文件Id
     */
    public File getReceiveFile(String fileId) {
        // The receive directory depends on the current account JID, so each account's downloads
        // are looked up in their own folder.
        String pathRecv = DirManager.getInstance(WeApp.get()).getPath(AppManager.getInstance(mContext).getJid(), "receive");
        File file = new File(String.format("%s/%s", pathRecv, fileId));
        try {
            // Both paths are canonicalised so that ".." and symbolic links are resolved before
            // comparing. An id such as "../x" resolves to the parent folder, fails the prefix
            // test, and gives null.
            String basePath = new File(String.format("%s/", pathRecv)).getCanonicalPath();
            // Forces a trailing separator so that a sibling such as ".../receive2/x" does not pass
            // a prefix test against ".../receive".
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            // Callers treat null as "no such file", so a path that cannot be resolved behaves like
            // a missing file.
            return null;
        }
        return file;
    }

    /**
     * 获得本地文件
     *
     * @param fileid 文件Id
     */
    public File getLocalFile(String fileid) {
        // Returns null both for ids that resolve outside the receive directory and for files that
        // are not on disc yet.
        File file = getReceiveFile(fileid);
        if (file != null && !file.exists())
            file = null;
        return file;
    }

    /**
     * 获得文件长度
     *
     * @param fileId 文件Id
     */
    public long getFileLength(String fileId) {
        File file = getReceiveFile(fileId);
        // Yields 0 for rejected ids; for a missing file, File.length also returns 0.
        return file == null ? 0 : file.length();
    }

    /**
     * 从内存中读取
     *
     * @param fileId 文件Id
     */
    public Bitmap loadFromMemory(String fileId) {
        // A recycled bitmap still held by the cache is treated as a miss, so callers never draw a
        // recycled bitmap.
        Bitmap bitmap = memoryCache.get(fileId);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 从磁盘中读取
     *
     * @param fileId 文件Id
     */
    public Bitmap loadFromDisc(String fileId) {
        Bitmap bitmap = null;
        // Checks memory first; only on a miss does it decode the file from the receive directory,
        // scaled with 80dp converted by Utils.dipToPx for both bounds.
        bitmap = loadFromMemory(fileId);
        if (bitmap == null) {
            File file = getReceiveFile(fileId);
            if (file != null) {
                bitmap = WeUtils.loadImage(file.getPath(), (int) Utils.dipToPx(mContext, 80), (int) Utils.dipToPx(mContext, 80));
            }
            // Only a usable bitmap is cached; a failed or recycled decode gives null without
            // touching the cache.
            if (bitmap != null && !bitmap.isRecycled()) {
                memoryCache.put(fileId, bitmap);
            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }


    /**
     * 从磁盘中读取视频画面
     *
     * @param fileId 文件Id
     */
    public Bitmap loadFromDiscVideo(String fileId) {
        Bitmap bitmap = null;
        bitmap = loadFromMemory(fileId);
        if (bitmap == null) {
            File file = getReceiveFile(fileId);
            if (file != null) {
                // Takes a micro-size frame from the video, then crops it to an 80dp square.
                // OPTIONS_RECYCLE_INPUT recycles the intermediate frame, so only the cropped
                // bitmap survives.
                bitmap = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) Utils.dipToPx(mContext, 80), (int) Utils.dipToPx(mContext, 80), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }

            // Same caching rule as loadFromDisc, so a video's thumbnail shares the cache key space
            // with images by file id.
            if (bitmap != null && !bitmap.isRecycled()) {
                memoryCache.put(fileId, bitmap);
            } else {
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * 添加此Jid发送的文件
     */
    public void putSendFiles(String fileId, String from) {
        // Appends to an existing list or creates one. Duplicates are kept: recording the same JID
        // twice for one id leaves it in the list twice.
        if (containsSendFile(fileId)) {
            ArrayList<String> froms = htSendFiles.get(fileId);
            froms.add(from);
        } else {
            ArrayList<String> froms = new ArrayList<String>();
            froms.add(from);
            htSendFiles.put(fileId, froms);
        }
    }

    /**
     * 获得请求的文件
     */
    public ArrayList<String> getSendFiles(String fileId) {
        // Returns null when nothing was recorded for the id.
        return htSendFiles.get(fileId);
    }

    /**
     * 发送请求
     *
     * @param fileId      文件Id
     * @param fileSize    文件大小
     * @param from        从此Jid获取
     */
    public void sendStreamInitiation(String fileId, long fileSize, String from, IWeCoreService service) {
        // Builds a stream-initiation IQ of type SET addressed to the given JID. It offers the file
        // by id and size with auto and ranged set, plus a single-choice "stream-method" form
        // listing the bytestreams protocol. Any exception is printed and swallowed, so callers get
        // no failure signal.
        try {
            com.telvanex.core.xmpp.extension.file.File file = new com.telvanex.core.xmpp.extension.file.File(fileId, fileSize);
            file.setAuto("auto");
            file.setRanged(true);

            DataForm df = new DataForm("form");
            FormField f = new FormField("stream-method");
            f.setType(FormField.TYPE_LIST_SINGLE);
            f.addOption(new FormField.Option("http://jabber.org/protocol/bytestreams"));

            df.addField(f);

            StreamInitiation re_siiq = new StreamInitiation();
            re_siiq.setType(IQ.Type.SET);
            re_siiq.setTo(from);
            re_siiq.setFile(file);
            re_siiq.setFeatureNegotiationForm(df);
            // The session id is a random int.
            re_siiq.setSesssionID(String.valueOf(new Random().nextInt()));
            service.sendPacket(re_siiq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有此次请求
     */
    public boolean containsSendFile(String fileId) {
        return htSendFiles.containsKey(fileId);
    }

    /**
     * 去除请求
     */
    public void removeSendFiles(String fileId) {
        htSendFiles.remove(fileId);
    }

    /**
     * 保存图片到内存缓存
     *
     * @param fileId 文件名
     * @param bitmap 图片
     */
    public void putMemoryCache(String fileId, Bitmap bitmap) {
        // Unlike the load paths, this stores the bitmap as given, without a recycled check.
        memoryCache.put(fileId, bitmap);
    }


    /**
     * 获得线程的键
     */
    public String getRunnableKey(MessageFile msgFile) {
        // The key depends only on the side and the id: an own file "abc" maps to "send_abc", a
        // received one to "recve_abc".
        return msgFile.isSelf() ? String.format("%s_%s", "send", msgFile.getFileId()) : String.format("%s_%s", "recve", msgFile.getFileId());
    }

    /**
     * 根据消息文件获得Runnable实体
     *
     * @param msgFile 消息文件
     */
    public Runnable getRunnable(MessageFile msgFile) {
        return runnables.get(getRunnableKey(msgFile));
    }

    /**
     * 添加此文件进队列
     *
     * @param msgFile  消息文件
     * @param runnable 线程任务
     */
    public void putRunnable(MessageFile msgFile, Runnable runnable) {
        // A later task for the same key replaces the stored one.
        runnables.put(getRunnableKey(msgFile), runnable);
    }

    /**
     * 去除文件
     *
     * @param msgFile 消息文件
     */
    public void removeRunnable(MessageFile msgFile) {
        runnables.remove(getRunnableKey(msgFile));
    }

    /**
     * 是否有此线程
     *
     * @param msgFile 消息文件
     */
    public boolean containsRunnable(MessageFile msgFile) {
        String key = getRunnableKey(msgFile);
        return runnables.containsKey(key);
    }

    /**
     * Tasks run on the shared cached pool, off the UI thread; callbacks reach views only through
     * the handler.
     */
    public void runTask(Runnable runnable) {
        // 放进线程
        ThreadPoolHelper.getInstance().execInCached(runnable);
    }

    /**
     * 接受文件
     *
     * @param messageFile 消息文件
     */
    public void receiveFile(MessageFile messageFile) {
        // The task is registered before it starts, so a loadOrSend arriving at once already sees
        // containsRunnable true and does not start a second download.
        ReceiveFileTask task = new HttpReceiveFileTask(messageFile);
        putRunnable(messageFile, task);
        runTask(task);
    }

    /**
     * 请求文件
     *
     * @param msgFile      消息文件
     * @param from         发送者的Jid
     */
    public void requestFile(MessageFile msgFile, String from) {
        // Registered under the "recve_" key, the same key a receiveFile task would use for this
        // file.
        RequestFileTask task = new RequestFileTask(msgFile, from);
        putRunnable(msgFile, task);
        runTask(task);
    }

    /**
     * 发送文件
     *
     * @param to           谁发送过来的
     */
    public void sendFile(MessageFile messageFile, String to) {
        // Registered under the "send_" key before running, for the same duplicate guard as
        // receiveFile.
        SendFileTask task = new HttpSendFileTask(messageFile, to);
        putRunnable(messageFile, task);
        runTask(task);
    }

    /**
     * 成功回调事件
     *
     * @param fileId  文件Id
     * @param isSelf 是自己的
     * @param bitmap 能刷新的图片
     */
    public void sucess(String fileId, boolean isSelf, Bitmap bitmap) {
        // Each of these four forwarders delegates to onRefershListener, which re-posts the work to
        // the main thread, so they may be called from pool threads.
        onRefershListener.onSucess(fileId, isSelf, bitmap);
    }


    /**
     * 刷新ImageView
     *
     * @param fileId  文件Id
     * @param isSelf 是自己的
     * @param bitmap 能刷新的图片
     */
    public void refreshImageView(String fileId, boolean isSelf, Bitmap bitmap) {
        onRefershListener.onRefreshImageView(fileId, isSelf, bitmap);
    }


    /**
     * 失败回调
     *
     * @param fileId  文件Id
     * @param isSelf 是自己的
     */
    public void error(String fileId, boolean isSelf) {
        onRefershListener.onError(fileId, isSelf);
    }

    /**
     * 刷新进度条
     *
     * @param fielId   文件Id
     * @param isSelf 是自己的
     */
    public void refreshProgress(String fielId, boolean isSelf, int progress) {
        onRefershListener.onRefreshProgress(fielId, isSelf, progress);
    }

    /**
     * 获得MessageFile
     */
    public MessageFile getMessageFile(MessageFile msgFile) {
        // Returns the stored instance equal to the probe, which carries the views and status, or
        // null when indexOf finds none.
        int index = mDataAll.indexOf(msgFile);
        MessageFile temp = null;
        if (index != -1 && index <= mDataAll.size()) {
            temp = mDataAll.get(index);
        }
        return temp;
    }

    /**
     * 获得MesssageFile实例
     *
     * @param fileId     文件Id
     * @param isSelf    自己的
     */
    public MessageFile getMessageFile(String fileId, boolean isSelf) {
        // The temporary MessageFile only serves as an equality probe and is never stored.
        return getMessageFile(new MessageFile(fileId, isSelf));
    }

    /**
     * 添加任务
     */
    public void addMessageFile(MessageFile msgFile) {
        // Null and already registered entries are skipped, so loadOrSend can be called repeatedly
        // for one file.
        if (msgFile != null && mDataAll.indexOf(msgFile) == -1) {
            mDataAll.add(msgFile);
        }
    }

    /**
     * 添加全部任务
     */
    public void addAllMessageFile(List<MessageFile> msgFiles) {
        // Unlike addMessageFile, entries are appended without a duplicate check.
        if (msgFiles != null) {
            mDataAll.addAll(msgFiles);
        }
    }

    /**
     * 去除MessageFile
     *
     * @param fileId   文件ID
     * @param isSelf 是自己的
     */
    public void removeMessageFile(String fileId, boolean isSelf) {
        removeMessageFile(new MessageFile(fileId, isSelf));
    }

    /**
     * 去除MessageFile
     */
    public void removeMessageFile(MessageFile msgFile) {
        // Removes only the first equal entry.
        int index = mDataAll.indexOf(msgFile);
        if (index != -1) {
            mDataAll.remove(index);
        }
    }

    /**
     * 请求文件成功广播
     */
    public void sendBroadcastSuccess(MessageFile msgFile) {

        if (msgFile != null) {
            // 请求成功事件
            Intent intent = new Intent("com.telvanex.main.action.FILE_REQUEST_SUCCESS");
            intent.putExtra("filename", msgFile.getFileId());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 请求文件失败广播
     */
    public void sendBroadcastError(MessageFile msgFile) {
        if (msgFile != null) {
            // 请求失败事件
            Intent intent = new Intent("com.telvanex.main.action.FILE_REQUEST_ERROR");
            intent.putExtra("filename", msgFile.getFileId());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 读取和发送文件
     *
     * @param msgFile   消息文件
     * @param successAttachs  成功的附件列表
     * @param errorAttachs  失败的附件列表
     * @param from      发送过来的
     */
    private void loadOrSend(MessageFile msgFile, String successAttachs, String errorAttachs, String from) {
        // Success and error are decided by substring search of the id in each attachment string;
        // with "a1,a2" and id "a2", recv_send_Success is true. Both strings must be non-null.
        String fileId = msgFile.getFileId();
        boolean recv_send_Success = successAttachs.indexOf(fileId) != -1;
        boolean recv_send_Error = errorAttachs.indexOf(fileId) != -1;

        // Registration comes first so that every callback below can find this file and its views
        // by id.
        addMessageFile(msgFile);

        // 接收和发送成功的
        if (recv_send_Success) {
            // A voice clip counts as done only if it is really on disc. Present gives status 2 and
            // sucess; missing gives status 0 and error, so the retry control shows.
            if (msgFile.getType() == 1) {
                if (hasFile(msgFile)) {
                    MessageFile msf = getMessageFile(msgFile);
                    if (msf != null) {
                        msf.setStatus(2);
                    }
                    // 成功事件
                    sucess(fileId, msgFile.isSelf(), null);
                } else {
                    MessageFile msf = getMessageFile(msgFile);
                    if (msf != null) {
                        msf.setStatus(0);
                    }
                    // 失败事件
                    error(fileId, msgFile.isSelf());
                }
            }
            // Finished images and videos only need their preview decoded, which LoadDiscTask does
            // on the pool.
            if (msgFile.getType() == 0 || msgFile.getType() == 2) {
                LoadDiscTask task = new LoadDiscTask(msgFile);
                runTask(task);
            }
        } else {
            // 刷新上次进度
            refreshProgress(msgFile.getFileId(), msgFile.isSelf(), msgFile.getLastProgress());
            // 自己的
            if (msgFile.isSelf()) {
                // For own images and videos, the preview is shown at once from memory or disc
                // while the upload decision below proceeds. Type 0 decodes as an image and type 2
                // as a video frame.
                runTask(new Runnable() {
                    @Override
                    public void run() {
                        if (msgFile.getType() == 0 || msgFile.getType() == 2) {
                            String fileId = msgFile.getFileId();
                            // 从内存中读取图片 图片
                            Bitmap bitmap = loadFromMemory(fileId);
                            if (bitmap == null) {
                                if (msgFile.getType() == 0) {
                                    bitmap = loadFromDisc(fileId);
                                } else {
                                    bitmap = loadFromDiscVideo(fileId);
                                }
                            }
                            if (bitmap != null) {
                                // 设置ImageView
                                refreshImageView(fileId, msgFile.isSelf(), bitmap);
                            }
                        }
                    }
                });

                // 获得失败列表
                if (recv_send_Error) {
                    // 失败事件
                    error(msgFile.getFileId(), msgFile.isSelf());
                } else {
                    // An upload starts only when no "send_" task exists yet. The length sent is
                    // read from the receive directory, so it is 0 when the file is not there.
                    if (!containsRunnable(msgFile)) {
                        msgFile.setFileLength(getFileLength(fileId));
                        // 发送文件
                        sendFile(msgFile, from);
                    }
                }
            } else {
                if (recv_send_Error) {
                    // 失败事件
                    error(msgFile.getFileId(), msgFile.isSelf());
                } else {
                    // A download request starts only when no "recve_" task exists for this file,
                    // so repeated list refreshes do not issue duplicate requests.
                    if (!containsRunnable(msgFile)) {
                        // 请求文件
                        requestFile(msgFile, from);
                    }
                }
            }
        }
    }

    /**
     * Exposes the main-looper handler so other code can post UI work on the same thread as these
     * callbacks.
     */
    public Handler getHandler() {
        return mHander;
    }

    /**
     * Each callback posts to the main thread and looks the MessageFile up again there. It touches
     * only views whose ViewAware is not collected and whose id still equals its map key. Views are
     * cast by file type: type 1 to ChatVoiceView, type 2 to ChatVideoView, anything else to
     * ChatImageView, so a view of another class would throw ClassCastException.
     */
    private OnRefershListener onRefershListener = new OnRefershListener() {

        @Override
        public void onSucess(final String fileId, final boolean isSelf, final Bitmap bitmap) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    MessageFile msf = getMessageFile(fileId, isSelf);
                    if (msf != null) {
                        Map<Integer, ViewAware> vls = msf.getViews();
                        Set<Integer> keys = vls.keySet();
                        for (Integer key : keys) {
                            if (!vls.get(key).isCollected() && vls.get(key).getId() == key) {
                                View view = vls.get(key).getWrappedView();
                                // Voice success only clears the progress and retry controls, since
                                // there is no bitmap to show.
                                if (msf.getType() == 1) {
                                    ChatVoiceView vv = (ChatVoiceView) view;
                                    vv.hideProgress();
                                    vv.hideTry();
                                } else if (msf.getType() == 2) {
                                    ChatVideoView vv = (ChatVideoView) view;
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        vv.setImageViewBitmap(bitmap);
                                    }
                                    vv.hideProgress();
                                    vv.showPlay();

                                    // The retry control follows the actual presence of the local
                                    // file, not the reported success.
                                    if (hasFile(msf)) {
                                        vv.hideTry();
                                    } else {
                                        vv.showTry();
                                    }
                                } else {
                                    ChatImageView iv = (ChatImageView) view;
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        iv.setImageViewBitmap(bitmap);
                                    }
                                    iv.hideProgress();
                                    if (hasFile(msf)) {
                                        iv.hideTry();
                                    } else {
                                        iv.showTry();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRefreshProgress(final String fileId, final boolean isSelf, final int progress) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    MessageFile msf = getMessageFile(fileId, isSelf);
                    if (msf != null) {
                        Map<Integer, ViewAware> vls = msf.getViews();
                        Set<Integer> keys = vls.keySet();
                        for (Integer key : keys) {
                            if (!vls.get(key).isCollected() && vls.get(key).getId() == key) {
                                View view = vls.get(key).getWrappedView();
                                if (msf.getType() == 1) {
                                    ChatVoiceView vv = (ChatVoiceView) view;
                                    vv.setProgress(progress);
                                } else if (msf.getType() == 2) {
                                    ChatVideoView vv = (ChatVideoView) view;
                                    vv.setProgress(progress);
                                } else {
                                    ChatImageView iv = (ChatImageView) view;
                                    iv.setProgress(progress);
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onError(final String fileId, final boolean isSelf) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    MessageFile msf = getMessageFile(fileId, isSelf);
                    if (msf != null) {
                        Map<Integer, ViewAware> vls = msf.getViews();
                        Set<Integer> keys = vls.keySet();
                        for (Integer key : keys) {
                            if (!vls.get(key).isCollected() && vls.get(key).getId() == key) {
                                View view = vls.get(key).getWrappedView();
                                if (msf.getType() == 1) {
                                    ChatVoiceView vv = (ChatVoiceView) view;
                                    // For an own file with status 0 the retry control is hidden;
                                    // every other case shows it. For example, a received clip that
                                    // fails always offers retry.
                                    if (isSelf && msf.getStatus() == 0) {
                                        vv.hideTry();
                                    } else {
                                        vv.showTry();
                                    }
                                } else if (msf.getType() == 2) {
                                    ChatVideoView vv = (ChatVideoView) view;
                                    if (isSelf && msf.getStatus() == 0) {
                                        vv.hideTry();
                                    } else {
                                        vv.showTry();
                                    }
                                    vv.showPlay();
                                } else {
                                    ChatImageView iv = (ChatImageView) view;
                                    if (isSelf && msf.getStatus() == 0) {
                                        iv.hideTry();
                                    } else {
                                        iv.showTry();
                                    }
                                    // When both fallbacks are set, the resource is applied last
                                    // and is the one that stays visible.
                                    if (msf.getImageOnFail() != null) {
                                        iv.setImageViewDrawable(msf.getImageOnFail());
                                    }
                                    if (msf.getImageResOnFail() != 0) {
                                        iv.setImageViewResource(msf.getImageResOnFail());
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onRefreshImageView(final String fileId, final boolean isSelf, final Bitmap bitmap) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    MessageFile msf = getMessageFile(fileId, isSelf);
                    if (msf != null) {
                        Map<Integer, ViewAware> vls = msf.getViews();
                        Set<Integer> keys = vls.keySet();
                        for (Integer key : keys) {
                            if (!vls.get(key).isCollected() && vls.get(key).getId() == key) {
                                View view = vls.get(key).getWrappedView();
                                // Only image and video views take a bitmap; voice entries are
                                // passed over by this callback.
                                if (msf.getType() == 0) {
                                    ChatImageView iv = (ChatImageView) view;
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        iv.setImageViewBitmap(bitmap);
                                    }
                                }
                                if (msf.getType() == 2) {
                                    ChatVideoView iv = (ChatVideoView) view;
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        iv.setImageViewBitmap(bitmap);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Contract of the four UI callbacks; the only instance shown is onRefershListener above.
     */
    public interface OnRefershListener {
        void onSucess(String fileId, boolean isSelf, Bitmap bitmap);

        void onRefreshProgress(String fileId, boolean isSelf, int progress);

        void onError(String fileId, boolean isSelf);

        void onRefreshImageView(String fileId, boolean isSelf, Bitmap bitmap);
    }
}

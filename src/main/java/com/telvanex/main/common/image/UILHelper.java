/*
 * Loads images into ImageViews through Glide and builds server URLs from file ids with getURL,
 * showing placeholders while each load runs. Staff avatars and micro-account logos are first
 * looked up in the local SQLite store. On a miss, the record is fetched on a pooled thread and the
 * result is posted back to the main thread through sHandler before Glide is called. Staff loads
 * record in sStaffViews which jid each view last asked for, so a late result for a view that has
 * since been reused is dropped. init must run before the staff, refresh and micro-account methods,
 * because they use sContext and sHandler.
 */
package com.telvanex.main.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.LoadDataCallback;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.sns.StaffFull;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class UILHelper {

    /**
     * Set by init and handed to SQLiteManager.getInstance for the staff and micro-account lookups;
     * it is null until init runs.
     */
    private static Context sContext;
    /**
     * Main-thread handler created in init; background callbacks and refreshStaffImage post through
     * it, so the Glide calls and view updates in those paths run on the UI thread.
     */
    private static Handler sHandler;
    /**
     * Holds the last jid requested for each view, and the weak keys let entries vanish with their
     * views. Example: a recycled row asks for jid A, then B; when A's remote fetch returns, the
     * map holds B, so A's image is not drawn.
     */
    private static final Map<ImageView, String> sStaffViews = new WeakHashMap<ImageView, String>();

    /**
     * Size codes read by getURL: IMAGE_SIZE_ORIGINAL selects the original path, IMAGE_SIZE_SMALL
     * the small path, and IMAGE_SIZE_MIDDLE or any other value the middle path.
     */
    public static final int IMAGE_SIZE_MIDDLE = 0;
    public static final int IMAGE_SIZE_SMALL = 1;
    public static final int IMAGE_SIZE_ORIGINAL = 2;

    public static final int DEFAULT_ROUND_PIXELS = 10;

    /**
     * Corner radius in pixels, computed in init from DEFAULT_ROUND_PIXELS through
     * Utils.scaleByDensity; it stays 0 until init runs.
     */
    public static int roundPixels;

    /**
     * Call this before any method that uses sContext or sHandler; calling it again replaces both.
     */
    public static void init(Context param) {
        sContext = param;
        sHandler = new Handler(Looper.getMainLooper());
        roundPixels = Utils.scaleByDensity(param, DEFAULT_ROUND_PIXELS);
    }

    static {
        // Glide keeps its request under this key, so the lists' own setTag on image views stays
        // free. Glide takes it once per process, hence here and not in init.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    public static File getFile(int imageSize, String fileId) {
        return null;
    }

    /**
     * 显示小图
     */
    public static void displayImageSmall(String fileId, ImageView view, int imageResOnLoading, boolean justDowload) {
        displayImage(fileId, view, imageResOnLoading, null, null, IMAGE_SIZE_SMALL, justDowload);
    }

    /**
     * 显示图片原图
     */
    public static void displayImageOriginal(String fileId, ImageView view, int imageResOnLoading, boolean justDowload) {
        displayImage(fileId, view, imageResOnLoading, null, null, IMAGE_SIZE_ORIGINAL, justDowload);
    }

    /**
     * Passes 0 as the resource placeholder so only the drawables apply; in displayImage,
     * imageResOnLoading takes precedence over defaultDrawable when it is not null.
     */
    public static void displayImageOriginal(String fileId, ImageView view, Drawable defaultDrawable, Drawable imageResOnLoading, boolean justDowload) {
        displayImage(fileId, view, 0, defaultDrawable, imageResOnLoading, IMAGE_SIZE_ORIGINAL, justDowload);
    }

    public static void displayImageOriginal(String fileId, ImageView view, int defaultResId, Drawable imageResOnLoading, boolean justDowload) {
        displayImage(fileId, view, defaultResId, null, imageResOnLoading, IMAGE_SIZE_ORIGINAL, justDowload);
    }

    public static void displayHeadImage(String fileId, ImageView view, int defaultResId, boolean justDowload) {
        displayImage(fileId, view, defaultResId, null, null, IMAGE_SIZE_ORIGINAL, justDowload);
    }

    public static void displayHeadImage(String fileId, ImageView view, Drawable defaultDrawable, boolean justDowload) {
        displayImage(fileId, view, 0, defaultDrawable, null, IMAGE_SIZE_ORIGINAL, justDowload);
    }

    /**
     * The staff overloads pass either a resource id with a null drawable, or a drawable with id 0.
     * A null staffFull makes displayStaffImg look the staff up itself.
     */
    public static void displayStaffImage(String strFaFaJid, ImageView view, int defaultResId, boolean isPC) {
        displayStaffImg(strFaFaJid, null, view, defaultResId, null, isPC);
    }

    public static void displayStaffImage(String strFaFaJid, ImageView view, Drawable defaultDrawable, boolean isPC) {
        displayStaffImg(strFaFaJid, null, view, 0, defaultDrawable, isPC);
    }

    public static void displayStaffImage(String strFaFaJid, StaffFull staffFull, ImageView view, Drawable defaultDrawable, boolean isPC) {
        displayStaffImg(strFaFaJid, staffFull, view, 0, defaultDrawable, isPC);
    }


    public static void displayStaffImage(String strFaFaJid, StaffFull staffFull, ImageView view, int defaultResId, boolean isPC) {
        displayStaffImg(strFaFaJid, staffFull, view, defaultResId, null, isPC);
    }

    /**
     * Posts the display to the main thread, so it can be called from a worker thread. The new
     * staffFull is used directly, which skips the database lookup when it is not null.
     */
    public static void refreshStaffImage(final String strFaFaJid, String oldPotoPathBig, final StaffFull newStaffFull, final ImageView view, int defaultResId, boolean isPC) {
        refreshStaffImage(strFaFaJid, oldPotoPathBig, newStaffFull, view, defaultResId, null, isPC);
    }

    private static void refreshStaffImage(final String strFaFaJid, String oldPotoPathBig, final StaffFull newStaffFull, final ImageView view, final int defaultResId, final Drawable defaultDrawable, final boolean isPC) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                displayStaffImg(strFaFaJid, newStaffFull, view, defaultResId, defaultDrawable, isPC);
            }
        });
    }

    /**
     * The url comes from getURL and is null for an empty fileId. Both placeholder forms are set:
     * first the resource id, then the loading drawable, or defaultDrawable if the loading drawable
     * is null.
     */
    private static void displayImage(String fileId, final ImageView view, final int defaultResId, final Drawable defaultDrawable, final Drawable imageResOnLoading, int imageSize, boolean justDowload) {
        String url = getURL(imageSize, fileId);
        Glide.with(view.getContext())
                .load(url)
                .asBitmap()
                .placeholder(defaultResId)
                .placeholder(imageResOnLoading != null ? imageResOnLoading : defaultDrawable)
                .animate(R.anim.glide_alpha)
                .into(view);


    }

    /**
     * Registers the view's jid before any lookup, so pending callbacks from earlier calls on the
     * same view fail their staleness check. The database query runs on the calling thread; only a
     * miss moves work to the thread pool.
     */
    private static void displayStaffImg(final String faFaJid, StaffFull staffFull, final ImageView view, final int defaultResId, final Drawable defaultDrawable, final boolean isPC) {
        if (null == view) return;
        sStaffViews.put(view, faFaJid);
        Object obj = staffFull;
        if (null == obj) {
            SQLiteManager dh = SQLiteManager.getInstance(sContext);
            obj = dh.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{faFaJid});
        }
        if (obj != null) {
            StaffFull staff = (StaffFull) obj;
            String path = staff.getPhotoPathBig();
            String url = getURL(IMAGE_SIZE_ORIGINAL, path);
            // A failed image load falls back to the default person head.
            Glide.with(view.getContext())
                    .load(url)
                    .asBitmap()
                    .placeholder(defaultResId)
                    .placeholder(defaultDrawable)
                    .error(R.drawable.default_person_head)
                    .animate(R.anim.glide_alpha)
                    .into(view);
        } else {
            // On a local miss, WeUtils.getStaffFull runs on a cached pool thread; both of its
            // callbacks post back to the main thread through sHandler before touching the view.
            ThreadPoolHelper.getInstance().execInCached(new Runnable() {
                @Override
                public void run() {
                    WeUtils.getStaffFull(faFaJid, new LoadStaffFullListener() {
                        @Override
                        public void onSuccess(final StaffFull staffFull) {
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    String url = getURL(IMAGE_SIZE_ORIGINAL, staffFull.getPhotoPathBig());
                                    // Draws only if the view still maps to this jid and its
                                    // Activity is not finishing; the cast requires the view's
                                    // context to be an Activity.
                                    if (TextUtils.equals(faFaJid, sStaffViews.get(view)) && !((Activity) view.getContext()).isFinishing()) {
                                        Glide.with(view.getContext())
                                                .load(url)
                                                .asBitmap()
                                                .placeholder(defaultResId)
                                                .placeholder(defaultDrawable)
                                                .error(R.drawable.default_person_head)
                                                .animate(R.anim.glide_alpha)
                                                .into(view);
                                    }
                                }
                            };

                            sHandler.post(run);
                        }

                        @Override
                        public void onError() {
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.equals(faFaJid, sStaffViews.get(view)) && !((Activity) view.getContext()).isFinishing()) {
                                        // Clearing first cancels any Glide request still bound to
                                        // the view, so a late load cannot replace the default head
                                        // set on the next line.
                                        Glide.clear(view);
                                        view.setImageResource(R.drawable.default_person_head);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

    }


    public static String getURL(int imageSize, String fileId) {
        // When WeUtils.isEmptyOrNull accepts fileId, null is returned and no path is built.
        if (WeUtils.isEmptyOrNull(fileId)) {
            return null;
        } else {
            String url = null;
            // Each branch builds a relative path and passes it through compSnsUrl, then converUrl.
            // For example, IMAGE_SIZE_SMALL with id abc starts as /getfile/image/small/abc.
            if (imageSize == IMAGE_SIZE_ORIGINAL) {
                url = "/getfile/image/original/" + fileId;
                url = WeUtils.compSnsUrl(url);
                url = WeUtils.converUrl(url);
            } else if (imageSize == IMAGE_SIZE_SMALL) {
                url = "/getfile/image/small/" + fileId;
                url = WeUtils.compSnsUrl(url);
                url = WeUtils.converUrl(url);
            } else {
                url = "/getfile/image/middle/" + fileId;
                url = WeUtils.compSnsUrl(url);
                url = WeUtils.converUrl(url);
            }
            return url;
        }
    }


    /**
     * Takes a complete URL and hands it to Glide unchanged, without getURL's rewriting.
     */
    public static void loadImageUrl(String url, final ImageView view, int imageResOnLoading) {
        Glide.with(view.getContext())
                .load(url)
                .asBitmap()
                .placeholder(imageResOnLoading)
                .animate(R.anim.glide_alpha)
                .into(view);
    }

    /**
     * 显示微生活图片
     *
     * @param micro_jid
     * @param view
     * @param imageResOnLoading
     * @param defaultDrawable
     */
    public static void displayMicroAccountImage(final String micro_jid, final ImageView view, final int imageResOnLoading, final Drawable defaultDrawable) {
        SQLiteManager dh = SQLiteManager.getInstance(sContext);
        Object obj = dh.querySingle(MicroAccountDao.class, "bareid=?", new String[]{micro_jid});
        if (obj == null) {
            // On a miss, the account is fetched on a pool thread and the load is posted to the
            // main thread. This path does not check that the view still wants this account, and a
            // failed fetch leaves the view unchanged.
            ThreadPoolHelper.getInstance().execInCached(new Runnable() {
                @Override
                public void run() {
                    WeUtils.getMicroAccountById(micro_jid, new LoadDataCallback() {
                        @Override
                        public void onSuccess(final Object responseData) {
                            final MicroAccount ma = (MicroAccount) responseData;
                            Runnable run = new Runnable() {
                                @Override
                                public void run() {
                                    // A successful response that carries no account draws nothing.
                                    if (null != ma) {
                                        String url = getURL(IMAGE_SIZE_ORIGINAL, ma.getLogoPathBig());
                                        Glide.with(view.getContext())
                                                .load(url)
                                                .asBitmap()
                                                .placeholder(imageResOnLoading)
                                                .animate(R.anim.glide_alpha)
                                                .into(view);
                                    }
                                }
                            };
                            sHandler.post(run);
                        }

                        @Override
                        public void onFailed(Object responseData) {

                        }
                    });
                }
            });

        } else {
            MicroAccount account = (MicroAccount) obj;
            String url = getURL(IMAGE_SIZE_ORIGINAL, account.getLogoPathBig());
            Glide.with(view.getContext())
                    .load(url)
                    .asBitmap()
                    .placeholder(imageResOnLoading)
                    .animate(R.anim.glide_alpha)
                    .into(view);
        }
    }


}

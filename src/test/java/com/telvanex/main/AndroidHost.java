package com.telvanex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Android host's part under Robolectric, and no more: a device with its external storage
 * mounted; it creates the declared content providers and the services the app starts or binds,
 * fires the alarms the app sets, carries out its download requests, starts the activities it
 * launches (keeping those no activity takes), hands a finished activity's result back to the one that
 * started it for a result, and runs the main looper while the app's own threads (network, XMPP) work.
 */
public final class AndroidHost {
    private final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Each activity started for a result: the one that asked, and the intent it asked with. */
    private final Map<Activity, Object[]> forResult = new HashMap<>();
    /** Results waiting for their activity to come back to the top: the intent asked with, the result code, the data. */
    private final Map<Activity, List<Object[]>> results = new HashMap<>();
    private int startId;
    /** The intents no activity here takes (another app's, such as the installer's). */
    public final List<Intent> untaken = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AndroidHost(Application app, Class<?>... bindable) throws Exception {
        this.app = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAlarmManager.setAutoSchedule(true); // alarms go off as the looper's clock passes them
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name), p.authority);
        }
        for (Class<?> cls : bindable) {
            Service service = service(new Intent(app, cls)).get();
            IBinder binder = service.onBind(new Intent(app, cls));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), binder);
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, c);
        }
        return c;
    }

    /** Starts an activity as Android does: the one below pauses and stops; CLEAR_TOP/CLEAR_TASK close those above. */
    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            untaken.add(intent);
            return null;
        }
        String name = info.activityInfo.name;
        for (int i = 0; i < stack.size(); i++) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.get(i).get().getClass().getName().equals(name)) {
                while (stack.size() > i) {
                    close(stack.get(stack.size() - 1), false);
                }
                break;
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        // a copy: building names the component in the intent, and the one asked with (another app's, implicit) must stay as asked
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), new Intent(intent));
        stack.add(c);
        c.setup();
        if (below != null) {
            below.stop();
        }
        return c.get();
    }

    private void close(ActivityController<? extends Activity> c, boolean resumeBelow) {
        boolean wasTop = c == stack.get(stack.size() - 1);
        stack.remove(c);
        if (wasTop) {
            c.pause().stop();
        }
        Object[] asked = forResult.remove(c.get());
        if (asked != null && c.get().isFinishing()) {
            ShadowActivity finished = shadowOf(c.get());
            results.computeIfAbsent((Activity) asked[0], a -> new ArrayList<>())
                    .add(new Object[]{asked[1], finished.getResultCode(), finished.getResultIntent()});
        }
        c.destroy();
        results.remove(c.get());
        if (wasTop && resumeBelow && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
            List<Object[]> waiting = results.remove(below.get());
            if (waiting != null) {
                for (Object[] r : waiting) {
                    shadowOf(below.get()).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
                }
            }
            below.resume();
        }
    }

    /** The request code the intent was started with, -1 when not for a result. */
    private int requestCode(Intent started) {
        ShadowActivity.IntentForResult r = null;
        if (top() != null) {
            while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null && r.intent != started) {
            }
        }
        return r == null ? -1 : r.requestCode;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The user presses Back on the top screen. */
    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs the main looper for the given time, doing what Android does with what the app asks. */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis, last = System.currentTimeMillis();
        while (last < end) {
            long now = System.currentTimeMillis(); // the looper's clock moves with real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.getComponent() != null) {
                    service(next).withIntent(next).startCommand(0, ++startId);
                }
            }
            DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            try (Cursor c = dm.query(new DownloadManager.Query())) {
                while (c.moveToNext()) {
                    download(dm, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                Activity caller = top();
                int request = requestCode(next);
                Activity started = launch(next);
                if (request >= 0 && caller != null && started != null) {
                    forResult.put(started, new Object[]{caller, next});
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing() && stack.contains(c)) {
                    close(c, true);
                }
            }
            Thread.sleep(20);
        }
    }

    /** As the system's download service: fetches a request not yet done into its file, names it by its file when untitled, tells its end. */
    private void download(DownloadManager dm, long id) {
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        ShadowDownloadManager.ShadowRequest r = shadowOf(request);
        if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED) {
            return;
        }
        if (r.getTitle() == null) {
            request.setTitle(r.getDestination().getLastPathSegment());
        }
        URLConnection fetch;
        try (InputStream in = (fetch = new URL(r.getUri().toString()).openConnection()).getInputStream()) {
            if (r.getMimeType() == null) {
                request.setMimeType(fetch.getContentType());
            }
            Files.copy(in, new File(r.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException e) {
            r.setStatus(DownloadManager.STATUS_FAILED);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The system's download service where Robolectric's lacks it (robolectric.properties): a download's type. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            DownloadManager.Request request = getRequest(id);
            return request == null || shadowOf(request).getMimeType() == null ? null : shadowOf(request).getMimeType().toString();
        }
    }

    /** Runs the looper until the top screen shows the given text, or the time is up. */
    public boolean runUntilShown(String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(100);
            if (texts().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The texts that the top activity's window shows. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Ends what the host made, as Android does when the process goes: the screens, then the services. */
    public void stop() {
        while (!stack.isEmpty()) {
            top().finish();
            close(stack.get(stack.size() - 1), false);
        }
        for (ServiceController<? extends Service> c : services.values()) {
            c.destroy();
        }
        services.clear();
        forResult.clear();
        results.clear();
    }

    /** Draws the top activity's window into a PNG. */
    public void screenshot(File png) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

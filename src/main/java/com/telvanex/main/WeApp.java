/*
 * Sets up the process at startup: it installs MultiDex, records itself as a static singleton,
 * hooks a crash handler, prepares the image loader and a message sound, starts MainService and
 * registers video inflaters and packet listeners. It also builds the injection component and
 * offers a per-instance key-value map that any code holding the app can use as shared state. ring
 * and the static get() rely on onCreate having run first.
 */
package com.telvanex.main;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.multidex.MultiDex;

import com.telvanex.core.common.Utils;
import com.telvanex.core.exception.CrashHandler;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.injector.DaggerWeAppComponent;
import com.telvanex.main.injector.WeAppModule;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.WidgetFactory;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

public class WeApp extends DaggerApp {

	private static final String TAG = WeApp.class.getSimpleName();
	/**
	 * Set in onCreate; the static get() returns null until then.
	 */
	private static WeApp app;
	public static int DB_VERSION = 3;
	private static SoundPool soundPool;
	private static Map<Integer, Integer> mapSound;

	/**
	 * Backs put, get and remove; a plain HashMap accepts null keys and values, so get cannot tell
	 * a missing key from a stored null.
	 */
	private Map<Object, Object> context = new HashMap<Object, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;

		String psname = Utils.getProcessName(this);
		LogHelper.d(TAG, "ProcessName=" + psname);

		ApplicationManager.getApplicationManager();
		// On an uncaught throwable the stored login flag is cleared first, so it already reads
		// false when exitApplication runs.
		CrashHandler.initInstance(this, new CrashHandler.ICrashHandle() {
			@Override
			public void handleException(Throwable e) {
				SettingsManager.getInstance(getApplicationContext()).setValue(Keys.KEY_ISLOGIN, false);
				WeUtils.exitApplication(getApplicationContext(), false);
			}
		});

		// init image loader
		UILHelper.init(this);

		soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
		mapSound = new HashMap<Integer, Integer>();
		// load returns an id at once while decoding continues, so a ring call right after startup
		// may play nothing.
		int soundid = soundPool.load(this, R.raw.new_msg, 0);
		mapSound.put(R.raw.new_msg, soundid);

		// 启动服务
		startService(new Intent(this, MainService.class));

		// 初始化管理组件
		WidgetFactory.getInstance(getApplicationContext());

		InflaterManager inflaterManager = InflaterManager.getInstance(WeApp.this);
		inflaterManager.addInflater("videolive", "com.telvanex.framework.wevideo.WeVideoLiveInflater");
		inflaterManager.addInflater("videoplayer", "com.telvanex.framework.weplayer.WeVideoPlayerInflater");
		inflaterManager.registerWidget("VIDEO_LIVE", "com.telvanex.framework.wevideo.VideoLiveWidget");
		inflaterManager.registerWidget("VIDEO_PLAYER", "com.telvanex.framework.weplayer.VideoPlayerWidget");

		AppManager.registerPacketListener();
		AppManager.registerBMListener();
	}

	@Override
	protected void createComponent() {
		component = DaggerWeAppComponent.builder().weAppModule(new WeAppModule(this)).build();
	}

	public static WeApp get() {
		return app;
	}

	public static void ring(int rawid) {
		if (mapSound.containsKey(rawid)) {
			// Full volume on both channels, priority 0, no loop, normal rate.
			soundPool.play(mapSound.get(rawid), 1, 1, 0, 0, 1);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes from secondary dex files are loadable there.
		MultiDex.install(this);
	}

	public void put(Object key, Object value) {
		context.put(key, value);
	}

	public Object get(Object key) {
		return context.get(key);
	}

	public void remove(Object key) {
		context.remove(key);
	}
}

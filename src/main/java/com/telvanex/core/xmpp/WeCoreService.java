/*
 * Background Android service that keeps an XMPP connection up through a shared static XmppManager.
 * Intents reaching onStartCommand are queued onto one dedicated HandlerThread and processed one at
 * a time in onHandleIntent, which turns connect, disconnect, network change, keepalive and
 * self-check actions into state change requests. onCreate must run before any of this: it builds
 * the handler thread, wake lock, alarm manager and XmppManager, registers a broadcast receiver and
 * schedules a repeating self-check alarm. notifyNetworkStatusChanged compares the active network
 * with lastNetworkType and reports the result back as an intent. After each handled intent, the
 * service tries to stop itself if the connection status is DISCONNECTED.
 */
package com.telvanex.core.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;

/**
 * 应用使用的后台Service，主要是用来保持XMPP连接
 */
public class WeCoreService extends Service {
	public static final String SERVICE_THREAD_NAME = "WeCoreServiceThread";

	final static String TAG = WeCoreService.class.getSimpleName();
	/**
	 * Formats the send time stamped on outgoing chat messages as hours, minutes and seconds; one
	 * static instance is shared by all calls.
	 */
	final static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	public static boolean sBackgroundNotify = true;
	/***************** intents-received handler attributes *******************/
	private static volatile Looper serviceLooper;
	/**
	 * Set in onCreate, so the getters below return null until the service has been created.
	 */
	private static volatile ServiceHandler serviceHandler;
	/**
	 * Created with each service instance and returned unchanged by every onBind call.
	 */
	private volatile IBinder binder = new XmppServiceStub(this);
	/**
	 * Id of the handler thread; onHandleIntent compares against it so intents are only processed
	 * on that thread.
	 */
	private long threadId;
	/**************** private and protected attributes ********************/
	static XmppManager xmppManager;
	ConnectivityManager connectivityManager;
	/**
	 * Partial wake lock; the acquire and release helpers check isHeld, so at most one hold is
	 * taken and a release without a hold does nothing.
	 */
	private static PowerManager.WakeLock wakeLock;
	static AlarmManager alarmManager;
	/**
	 * Request code 3 with FLAG_UPDATE_CURRENT; onDestroy cancels the alarm with this same
	 * PendingIntent.
	 */
	static PendingIntent selfCheckIntent;
	/**
	 * True from the end of handler setup in onCreate until onDestroy; notifyNetworkStatusChanged
	 * sends nothing while it is false.
	 */
	boolean running = false;

	// //////////////////////////////////////////////////////////////////////
	// INTENTS HANDLING
	// //////////////////////////////////////////////////////////////////////
	/**
	 * Intents-handler's internal class
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(android.os.Message msg) {
			// Unpacks what sendToServiceHandler stored: the intent in obj and the start id in
			// arg1.
			onHandleIntent((Intent) msg.obj, msg.arg1);
		}
	}

	/**
	 * Sends the chat message carried by the intent to every recipient in its "list_to" extra
	 */
	static void sendChatMessage(Intent intent) {
		// Builds a separate Message per recipient with the same body and nick name; the for-each
		// loop needs a non-null list_to extra.
		String nickName = intent.getStringExtra("nick_name");
		String[] recipients = intent.getStringArrayExtra("list_to");
		String body = intent.getStringExtra("msg");
		for (String to : recipients) {
			Message message = new Message(to, Message.Type.chat);
			message.setBody(body);
			message.setNickName(nickName);
			// The time is formatted for each message, so recipients in one call can get different
			// seconds.
			message.setSendTime(timeFormat.format(new Date()));
			// If no XmppManager exists, each message is built but not sent.
			if (xmppManager != null) {
				xmppManager.sendPacket(message);
			}
		}
	}

	/**
	 * Reads the active network and, while the service is running, sends a
	 * network status changed intent to the service
	 */
	static void notifyNetworkStatusChanged(WeCoreService service) {
		// A null result means there is no active network, which picks the second branch below.
		NetworkInfo ni = service.connectivityManager.getActiveNetworkInfo();
		LogHelper.i(TAG, "IsRunning:" + service.running);
		Intent intent = new Intent(service, WeCoreService.class);
		intent.setAction("com.telvanex.action.NETWORK_STATUS_CHANGED");
		// Three outcomes: an active network while running reports its flags, no network while
		// running reports all false, and a stopped service sends no intent.
		if (ni != null && service.running) {
			LogHelper.i(TAG, "send action ACTION_NETWORK_STATUS_CHANGED");
			String typeName = ni.getTypeName();
			boolean networkChanged = false;
			boolean connectedOrConnecting = ni.isConnectedOrConnecting();
			boolean connected = ni.isConnected();
			// Example: lastNetworkType is WIFI and the active type is MOBILE, so networkChanged
			// becomes true and MOBILE is stored; a second call still on MOBILE reports false.
			if (!typeName.equals(service.lastNetworkType)) {
				service.lastNetworkType = typeName;
				networkChanged = true;
			}
			LogHelper.d(TAG,
					"NetworkConnectivityReceiver: com.telvanex.action.NETWORK_STATUS_CHANGED name="
							+ ni.getTypeName() + " changed=" + networkChanged + " connected=" + connected
							+ " connectedOrConnecting=" + connectedOrConnecting);
			intent.putExtra("networkChanged", networkChanged);
			intent.putExtra("connectedOrConnecting", connectedOrConnecting);
			intent.putExtra("connected", connected);
			service.startService(intent);
		}
		else if (ni == null && service.running) {
			// Clearing the type makes the next network that appears count as changed, because
			// equals(null) is false.
			service.lastNetworkType = null;
			intent.putExtra("networkChanged", false);
			intent.putExtra("connectedOrConnecting", false);
			intent.putExtra("connected", false);
			service.startService(intent);
		}
	}

	private static void logAction(String action, String msg) {
		// keepalive and self check actions are logged at info level, all others at debug level
		if ("com.telvanex.action.KEEPALIVE".equals(action) || "com.telvanex.action.SELFCHECK".equals(action)) {
			LogHelper.i(TAG, msg);
		}
		else {
			LogHelper.d(TAG, msg);
		}
	}

	private static void acquireWakeLock() {
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	private static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static AlarmManager getAlarmManager() {
		return alarmManager;
	}

	/**
	 * @return the handler
	 */
	public static Handler getServiceHandler() {
		return serviceHandler;
	}

	/**
	 * @return the looper
	 */
	public static Looper getServiceLooper() {
		return serviceLooper;
	}

	public static XmppManager getXmppManager() {
		return xmppManager;
	}

	/**
	 * Send an intent to the intents-pending list
	 * 
	 * @return true if the intent was handed to the service handler
	 */
	public static boolean sendToServiceHandler(int startId, Intent i) {
		boolean sent = false;
		// Before onCreate there is no handler, so the intent is dropped and false is returned;
		// onStartCommand ignores this result.
		if (serviceHandler != null) {
			android.os.Message msg = serviceHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = i;
			serviceHandler.sendMessage(msg);
			sent = true;
		}
		return sent;
	}

	// //////////////////////////////////////////////////////////////////////
	// EXTERNALLY EXPOSED METHODS
	// //////////////////////////////////////////////////////////////////////
	public int getConnectionStatus() {
		// Before onCreate or after onDestroy the connection is reported as DISCONNECTED.
		if (xmppManager == null) {
			return XmppManager.DISCONNECTED;
		}
		return xmppManager.getConnectionStatus();
	}

	/*************************** Service methods *************************************/
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		LogHelper.i(TAG, "WeCoreService onCreate");
		super.onCreate();

		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni != null) {
			// Seeds the last type so the first notification for the same network does not report a
			// change.
			lastNetworkType = ni.getTypeName();
		}
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "Example WakeLock");
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME);
		thread.start();
		threadId = thread.getId();
		// getLooper blocks until the started thread has prepared its looper, so the handler below
		// always gets a valid one.
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
		running = true;

		// on gingerbread or higher, only issue a connect intent here if the lastStatus
		// is not equal to the status currently
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int lastStatus = XmppStatus.getInstance(this).getLastKnowState();
			// On a fresh process xmppManager is still null here, because it is only created
			// further down, so the current status reads as DISCONNECTED.
			int currentStatus = xmppManager == null ? XmppManager.DISCONNECTED : xmppManager
					.getConnectionStatus();
			// Example: a stored CONNECTED against a current DISCONNECTED differs, so a connect
			// intent is queued; a stored DISCONNECTING never triggers one.
			if (lastStatus != currentStatus && lastStatus != XmppManager.DISCONNECTING) {
				LogHelper
						.i(TAG,
								"onCreate(): issuing connect intent because we are on gingerbread (or higher). lastStatus is "
										+ lastStatus + " and currentStatus is " + currentStatus);
				Intent connect = new Intent(this, WeCoreService.class);
				connect.setAction("com.telvanex.action.CONNECT");
				// startService returns at once; the intent comes back through onStartCommand after
				// onCreate finishes.
				startService(connect);
			}
		}

		IntentFilter filter = new IntentFilter("com.telvanex.action.XMPP_CONNECTION_CHANGED");
		filter.addAction("com.telvanex.action.XMPP_DUPLE_LOGIN");
		filter.addAction("com.telvanex.ACTION_SEND_MSG_CHAT");
		filter.addAction("com.telvanex.action.XMPP_LOGIN_TIMEOUT");
        filter.addAction("com.telvanex.action.RECEIVER_NOTIFICATION");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		Utils.registerReceiver(this, receiver, filter);
		if (xmppManager == null) {
			xmppManager = XmppManager.getInstance(this);
		}
		selfCheckIntent = PendingIntent.getService(this,
				3,
				new Intent("com.telvanex.action.SELFCHECK", null, this, WeCoreService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The first self check fires 3 minutes after creation and then every 5 minutes, waking the
		// device, and arrives as a SELFCHECK intent.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + 3 * 60 * 1000 /* 3 minutes */,
				5 * 60 * 1000 /* 5 minutes */, selfCheckIntent);
	}

	@Override
	public void onDestroy() {
		// Stops the receiver from calling into this instance while the manager is being torn down.
		unregisterReceiver(receiver);

		// make sure we are not waiting/working
		running = false;
		XmppManager.clearup();
        xmppManager = null;

		// Quitting the looper discards any intents still queued on the handler thread.
		serviceLooper.quit();
		releaseWakeLock();
		alarmManager.cancel(selfCheckIntent);

		super.onDestroy();
		LogHelper.i(TAG, "WeCoreService onDestroy(): service destroyed");
	}
	

	// //////////////////////////////////////////////////////////////////////
	// INTENTS MANAGEMENT
	// //////////////////////////////////////////////////////////////////////

	// type name of the last active network, used to detect network changes
	String lastNetworkType;

	/**
	 * onHandleIntent() Call by the Looper
	 * 
	 */
	protected void onHandleIntent(Intent intent, int startId) {
		// Guards the single-thread rule: calls from any other thread throw instead of running
		// concurrently with queued intents.
		if (Thread.currentThread().getId() != threadId) {
			throw new IllegalThreadStateException();
		}

		String action = intent.getAction();
		// Status is read once before handling and read again at the end to decide whether to stop.
		int state = getConnectionStatus();
		logAction(action, "handling action '" + action + "' while in state "
			+ XmppManager.statusAsString(state));

		// no action is handled while in state DUPLE_LOGIN
		if (state == XmppManager.DUPLE_LOGIN) {
			// Returning here also skips the stop check below, so the service keeps running in this
			// state.
			return;
		}

		if ("com.telvanex.action.CONNECT".equals(action)) {
			acquireWakeLock();
			// The wake lock is held across the state change request so the device stays awake
			// while it runs.
			xmppManager.xmppRequestStateChange(XmppManager.CONNECTED);
			releaseWakeLock();
		}
		else if ("com.telvanex.action.DISCONNECT".equals(action)) {
			xmppManager.xmppRequestStateChange(XmppManager.DISCONNECTED);
			// reset the retry count
			xmppManager.resetRetryCount();
		}
		else if ("com.telvanex.action.NETWORK_STATUS_CHANGED".equals(action)) {
			// this is fired when the network's state changes
			boolean networkChanged = intent.getBooleanExtra("networkChanged", false);
			// Missing extras default to connected, so an intent without flags cannot take the
			// first branch below.
			boolean connectedOrConnecting = intent.getBooleanExtra("connectedOrConnecting", true);
			boolean connected = intent.getBooleanExtra("connected", true);
			logAction(action, "ACTION_NETWORK_STATUS_CHANGED networkChanged=" + networkChanged
				+ " connected=" + connected + " connectedOrConnecting=" + connectedOrConnecting + " state=" + XmppManager.statusAsString(state) + " is login=" + xmppManager.isLoggedIn());

			// Branches are checked in order: network lost while connected or connecting goes to
			// waiting for network; a connected network with a logged-in manager in a non-connected
			// state reconnects; a new network type while connected forces a disconnect and
			// reconnect.
			if (!connectedOrConnecting && (state == XmppManager.CONNECTED || state == XmppManager.CONNECTING)) {
				sendBroadcast(new Intent("com.telvanex.action.WAITING_FOR_NETWORK"));
				xmppManager.xmppRequestStateChange(XmppManager.DISCONNECTED);
				xmppManager.xmppRequestStateChange(XmppManager.WAITING_FOR_NETWORK);
			}
			else if (connected && xmppManager.isLoggedIn() &&
				// only CONNECT from some states
				(state == XmppManager.WAITING_TO_CONNECT
					|| state == XmppManager.WAITING_FOR_NETWORK
					|| state == XmppManager.CONNECTING
					|| state == XmppManager.DISCONNECTED
					|| state == XmppManager.DISCONNECTING)
					) {
				xmppManager.xmppRequestStateChange(XmppManager.CONNECTED);
			}
			else if (networkChanged && state == XmppManager.CONNECTED) {
				xmppManager.xmppRequestStateChange(XmppManager.DISCONNECTED);
				xmppManager.xmppRequestStateChange(XmppManager.CONNECTED);
			}
		}
		else if ("com.telvanex.action.KEEPALIVE".equals(action)) {
			acquireWakeLock();
			xmppManager.keepAlive();
			releaseWakeLock();
		
		}else if ("com.telvanex.action.SELFCHECK".equals(action)) {
			acquireWakeLock();
			// Only acts while logged in: a live XMPP channel is pinged, otherwise a reconnect is
			// requested if a network exists and the status is not CONNECTED.
			if (null != xmppManager && xmppManager.isLoggedIn()) {
				int st = getConnectionStatus();
				// 必须判断xmppManager.isXmppConnected()
				// 来判断是否已经和服务器建立xmpp通道,用于确保xmpp连接不会因为各种原因被问题断掉.
				if(xmppManager.isXmppConnected()){
					xmppManager.pingServer();			
				}else{
					//如果还没有被注销，那么就需要保持连接，因此如果发现网络正常，但是xmpp没有建立，那么就应该建立
					if(Utils.hasNetwork(this)){
						if(st!=XmppManager.CONNECTED){
							LogHelper.d(TAG, "CheckSelfStatus we are not login out, but xmpp is not connect, going to reconnect the server.");
							xmppManager.xmppRequestStateChange(XmppManager.CONNECTED);
						}						
					}					
				}				
			}
			releaseWakeLock();
		}
		logAction(action, "handled action '" + action + "' - state now: " + xmppManager.statusString());

		state = getConnectionStatus();
		if (state == XmppManager.DISCONNECTED) {
			// stop the service now that we are disconnected
			if (stopSelfResult(startId)) {
				LogHelper.i(TAG, "service is stopping because we are disconnected and no pending intents exist");
			}
			else {
				// this will happen only if startService() was called but intent not
				// explicitly sent to service yet
				LogHelper.i(TAG, "we are disconnected, but more pending intents to be delivered - service will not stop");
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// SERVICE API
	// //////////////////////////////////////////////////////////////////////
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent means the system restarted the sticky service; it is turned into a CONNECT
		// intent sent through startService so it returns with an action.
		if (intent == null) {
			Intent connect = new Intent(this, WeCoreService.class);
			connect.setAction("com.telvanex.action.CONNECT");
			startService(connect);
		}
		else {
			LogHelper.i(TAG, "sXmppMgr hash is : " + xmppManager.hashCode());
			sendToServiceHandler(startId, intent);
		}
		// START_STICKY has the system restart the service after its process is killed, which
		// delivers the null intent handled above.
		return START_STICKY;
	}

    /**
     * The BroadcastReceiver that listens for connectivity and XMPP broadcasts
     */
    private BroadcastReceiver receiver = new ServiceBroadcastReceiver(this);
}

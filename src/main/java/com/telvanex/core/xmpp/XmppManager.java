/*
 * Runs one XMPP client connection for the app and tracks it with a numeric state code. start()
 * builds the connection from stored settings, and connectAndAuth connects and logs in; on success
 * onConnectionEstablished adds the listeners, starts the keep-alive alarm and replays packets
 * queued while offline. Connect failures and some login failures go to maybeStartReconnect, which
 * closes the connection and sets a backoff alarm that fires the CONNECT action at WeCoreService.
 * Every state change goes through updateState, which saves the code to XmppStatus and broadcasts
 * the old and new values. Roster helpers need a live connection, and most send methods post tasks
 * to the service handler.
 */
package com.telvanex.core.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.RemoteException;
import android.os.SystemClock;

import com.telvanex.core.common.PinYinConverterUtil;
import com.telvanex.core.common.StatusUtils;
import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.model.WeContact;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XmppConnectionChangeListener;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.XHTMLManager;
import org.jivesoftware.smackx.packet.Ping;

public class XmppManager {

	/**
	 * Created lazily by getInstance; it is volatile so the double-checked locking there hands
	 * other threads a fully constructed object.
	 */
	private static volatile XmppManager instance = null;

	static final String TAG = XmppManager.class.getSimpleName();

	/**
	 * The TLS and Compression extras are added only when the new state is CONNECTED and the
	 * singleton holds a connection, so receivers must treat them as optional.
	 */
	public static void broadcastStatus(Context ctx, int oldStatus, int newStatus) {
		Intent bcast = new Intent("com.telvanex.action.XMPP_CONNECTION_CHANGED");
		bcast.putExtra(KEY_OLD_STATE, oldStatus);
		bcast.putExtra(KEY_NEW_STATE, newStatus);
		if (newStatus == XmppManager.CONNECTED) {
			if (instance != null && instance.connection != null) {
				bcast.putExtra("TLS", instance.connection.isUsingTLS());
				bcast.putExtra("Compression",
						instance.connection.isUsingCompression());
			}
		}
		ctx.sendBroadcast(bcast);
	}

	/**
	 * Only drops the singleton reference; it neither closes the connection nor cancels alarms, and
	 * the next getInstance builds a new manager.
	 */
	public static void clearup() {
		instance = null;
	}

	public static XmppManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (XmppManager.class) {
				if (instance == null)
					instance = new XmppManager(ctx);
			}
		}
		return instance;
	}

	/**
	 * Codes outside 1–6 map to "??"; for example DUPLE_LOGIN (7) has no case and returns "??".
	 */
	public static String statusAsString(int connectionStatus) {
		String statusText = "??";

		switch (connectionStatus) {
		case DISCONNECTED:
			statusText = "Disconnected";
			break;
		case DISCONNECTING:
			statusText = "Disconnecting";
			break;
		case CONNECTING:
			statusText = "Connecting";
			break;
		case CONNECTED:
			statusText = "Connected";
			break;

		case WAITING_TO_CONNECT:
			statusText = "Waiting to connect";
			break;
		case WAITING_FOR_NETWORK:
			statusText = "Waiting for network";
			break;
		}

		return statusText;
	}

	/**
	 * Each listener gets every newly established connection; an exception from any one of them
	 * stops the loop and triggers a reconnect.
	 */
	private List<XmppConnectionChangeListener> connectionChangeListeners = new ArrayList<XmppConnectionChangeListener>();
	Context appContext;
	/**
	 * Built in the constructor with request codes 2 and 1 and different actions, so the connect
	 * and keep-alive alarms can be cancelled separately.
	 */
	private static PendingIntent connectIntent;
	/**
	 * Only updateState writes this after construction, which keeps the stored copy and the
	 * broadcasts in step.
	 */
	private int connectionState = DISCONNECTED;
	private boolean forceNewConnection;
	private static PendingIntent keepAliveIntent;
	public static final int DISCONNECTED = 1;
	public static final int CONNECTING = 2;
	public static final int CONNECTED = 3;
	public static final int DISCONNECTING = 4;
	public static final int WAITING_TO_CONNECT = 5;
	public static final int WAITING_FOR_NETWORK = 6;
	public static final int DUPLE_LOGIN = 7;
	/**
	 * Milliseconds that closeConnection waits for the disconnect thread before it moves on.
	 */
	public static final int DISCON_TIMEOUT = 10000;
	/**
	 * Set by onConnectionEstablished, and briefly on a login failure; closeConnection, disconnect
	 * and the failure paths reset it to null, which isXmppConnected relies on.
	 */
	XMPPConnection connection = null;
	Roster roster = null;

	private ConnectionListener connectionListener = null;
	/**
	 * Consecutive reconnect attempts, which set the backoff delay; it is reset on success, on
	 * duplicate login and by resetRetryCount.
	 */
	private int retryCount = 0;
	XmppSettings settings;

	private RosterListener rosterListener = new RosterChangeListener(this);
	private PacketListener packetListener = new PacketBroadcastListener(this);
	public static final String KEY_OLD_STATE = "old_state";
	public static final String KEY_NEW_STATE = "new_state";
	public static final String KEY_ENTRIES_ADDED = "entries_added";
	public static final String KEY_ENTRIES_UPDATED = "entries_updated";
	public static final String KEY_ENTRIES_DELETED = "entries_deleted";

	/**
	 * Packets sent while offline. Entries compare by packet ID, so sending the same packet again
	 * replaces its queued entry instead of adding a second one.
	 */
	private List<PendingPacket> pendingPackets;

	/**
	 * Sets process-wide Smack defaults (40 s reply timeout, manual subscription mode, provider
	 * registration), builds both alarm intents and loads the saved settings.
	 */
	private XmppManager(Context context)
	{
		Connection.DEBUG_ENABLED = true;
		appContext= context;
		// default identity settings
		ServiceDiscoveryManager.setIdentityName("FAFA");
		ServiceDiscoveryManager.setIdentityType("Android");
		ElementFactory.registerXmppProvider();
		SmackConfiguration.setPacketReplyTimeout(40000);
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		connection = null;
		pendingPackets = new CopyOnWriteArrayList<PendingPacket>();
		keepAliveIntent = PendingIntent.getService(appContext, 1, new Intent(
				"com.telvanex.action.KEEPALIVE", null, appContext, WeCoreService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		connectIntent = PendingIntent.getService(appContext, 2, new Intent(
				"com.telvanex.action.CONNECT", null, appContext, WeCoreService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		settings = new XmppSettings().load(appContext);
	}

	/**
	 * Builds a contact from a roster entry: one device per presence, the bare JID as user name,
	 * the signature from Roster.getPresence, pinyin of the display name, a flag for "both"
	 * subscription, and the first group's name or "" when there is none. Requires roster to be
	 * set.
	 */
	WeContact createContact(RosterEntry entry) {
		Map<String, Presence> presences = roster.getUserPresences(entry
				.getUser());

		Presence p = roster.getPresence(entry.getUser());
		String userName = StringUtils.parseBareAddress(entry.getUser());
		WeContact c = new WeContact(userName);

		for (Presence presence : presences.values()) {
			WeContact.Device device = new WeContact.Device(presence);
			c.addDevice(device);
		}

		// The contact takes the status of its first device; TYPE_OFFLINE when it has none.
		c.setStatusType(c.getDevices().size() > 0 ? c.getDevices().get(0)
				.getStatus() : StatusUtils.TYPE_OFFLINE);

		c.setSignature(p.getSignature());
		c.setChName(entry.getName());
		c.setPinYin(PinYinConverterUtil.getPin(entry.getName(), true));
		c.setBoth(entry.getType() == RosterPacket.ItemType.both);
		Collection<RosterGroup> rosterGroups = entry.getGroups();
		String groupName = "";
		if (rosterGroups != null && rosterGroups.size() != 0) {
			groupName = ((RosterGroup[]) rosterGroups
					.toArray(new RosterGroup[0]))[0].getName();
		}
		c.setGroupName(groupName);
		return c;
	}

	/**
	 * CONNECTED builds and connects a connection; WAITING_TO_CONNECT and WAITING_FOR_NETWORK only
	 * record the state; any other value throws.
	 */
	private void start(int initialPhase) {

		switch (initialPhase) {
		case CONNECTED:
		{
			// Connection setup blocks on the network, so it is confined to the service's worker
			// thread and calling it from another thread throws.
			if (!Thread.currentThread().getName().equals("WeCoreServiceThread"))
				throw new IllegalThreadStateException(
						"connection are not init in the service thread");

			if (settings == null)
				settings = new XmppSettings().load(appContext);
			// The state moves to CONNECTING before any network work, so observers see the attempt
			// even if building the connection fails.
			updateState(CONNECTING);
			XMPPConnection conn = null;
			
			if (forceNewConnection || connection == null || connection.isConnected()) {
				try {
					ConnectionConfiguration ccfg = new ConnectionConfiguration(
							settings.getImServerHost(),
							settings.getImServerPort(),
							settings.getImServerDomain());
					ccfg.setSocketFactory(new XmppSocketFactory());
					ccfg.setDebuggerEnabled(true);
					ccfg.setRosterLoadedAtLogin(false);
					// A truststore is set only when no debugger is attached; its path is
					// javax.net.ssl.trustStore, or java.home/etc/security/cacerts.bks when that
					// property is unset.
					if (!Debug.isDebuggerConnected()) {
						ccfg.setTruststoreType("BKS");
						String path = System
								.getProperty("javax.net.ssl.trustStore");
						if (path == null)
							path = System.getProperty("java.home")
									+ File.separator + "etc"
									+ File.separator + "security"
									+ File.separator + "cacerts.bks";
						ccfg.setTruststorePath(path);
					}
					// We use custom retry logic, so disable smack-level reconnection.
					ccfg.setReconnectionAllowed(false);
					conn = new XMPPConnection(ccfg);
					// The filter matches Packet.class, the base type of every packet, so the
					// listener sees all incoming traffic.
					conn.addPacketListener(packetListener,
							new PacketTypeFilter(Packet.class));
					roster = conn.getRoster();
					roster.addRosterListener(rosterListener);
				} catch (Exception e) {
					LogHelper.e(TAG,
							"Exception creating new XMPP Connection", e);
					// After this the state is WAITING_TO_CONNECT, or DISCONNECTED when there is no
					// network or no saved login.
					maybeStartReconnect();
					return;
				}
				forceNewConnection = false;

			} else if (connection == null || connection.isConnected() == false) {
				// reuse the existing, disconnected connection
				conn = connection;
			}

			// connectAndAuth handles its own failures; onConnectionEstablished runs only when both
			// connect and login succeeded.
			if (connectAndAuth(conn))
				onConnectionEstablished(conn);
		}
			break;
		case WAITING_TO_CONNECT:
		case WAITING_FOR_NETWORK:
			updateState(initialPhase);
			break;
		default:
			throw new IllegalStateException("xmppMgr start() Invalid State: "
					+ initialPhase);
		}
	}

	/**
	 * Returns true only when the socket connects and the connection is, or becomes, authenticated.
	 * A remote-server-error while the login flag is false is broadcast and returns false with no
	 * retry; other connect errors schedule a reconnect.
	 */
	private boolean connectAndAuth(XMPPConnection conn) {
		boolean connected = false;
		try {
			conn.connect();
			connected = true;
		} catch (Exception e) {
			if (e instanceof XMPPException
					&& !settings.isLogin()
					&& ((XMPPException) e).getXMPPError() != null
					&& "remote-server-error".equals(((XMPPException) e)
							.getXMPPError().getCondition())) {
				LogHelper.e(TAG, "remote-server-error", e);
				appContext.sendBroadcast(new Intent(
						"com.telvanex.action.XMPP_REMOTE_SERVER_ERROR"));
				return connected;
			}
			LogHelper.e(TAG, "connectAndAuth err", e);
			maybeStartReconnect();
			connection = null;
			return connected;
		}
		roster.addConnectionListener();
		if (conn.isAuthenticated() == false) {
			ServiceDiscoveryManager sdm = ServiceDiscoveryManager
					.getInstanceFor(conn);
			// XHTML is turned off and these features are registered before login, so service
			// discovery replies list them from the start.
			XHTMLManager.setServiceEnabled(conn, false);

			// Advertise the supported features.
			sdm.addFeature("http://jabber.org/protocol/commands");
			sdm.addFeature("http://jabber.org/protocol/disco#info");
			sdm.addFeature("http://jabber.org/protocol/disco#items");
			
			sdm.addFeature("urn:xmpp:jingle:1");
			sdm.addFeature("urn:xmpp:jingle:apps:audio:1");
			try {
				conn.login(settings.getUser(), settings.getPassword(),
						settings.getResource());
				connected = true;
			} catch (Exception e) {
				// closeConnection works on the connection field, so this assignment lets it tear
				// down the half-open connection.
				connection = conn;
				closeConnection();
				LogHelper.e(TAG, "xmpp login failed", e);
				// A DIGEST-MD5 SASL failure counts as wrong credentials: it is broadcast and
				// followed by a full disconnect with no retry. Every other login error schedules a
				// reconnect.
				if (e.getMessage() != null && e.getMessage().contains(
						"SASL authentication failed using mechanism DIGEST-MD5")) {
					// 用户名或者密码错误
					appContext.sendBroadcast(new Intent(
							"com.telvanex.action.XMPP_ERROR_PASSWORD"));
					disconnect();
				} else {
					maybeStartReconnect();
				}
				connected = false;
			}
		}
		return connected;
	}

	/**
	 * Does nothing when the state is unchanged, so repeated calls do not broadcast again;
	 * otherwise it saves the new code before broadcasting.
	 */
	private void updateState(int initialPhase) {
		if (initialPhase != connectionState) {
			int oldState = connectionState;
			connectionState = initialPhase;
			XmppStatus.getInstance(appContext).setState(connectionState);
			broadcastStatus(appContext, oldState, connectionState);
		}
	}

	private void onConnectionEstablished(XMPPConnection conn) {
		connection = conn;
		// A fresh ConnectionStateListener is created for each connection, and closeConnection
		// removes it again.
		connectionListener = new ConnectionStateListener(this);
		connection.addConnectionListener(connectionListener);
		try {
			for (XmppConnectionChangeListener listener : connectionChangeListeners)
				listener.newConnection(connection);
		} catch (Exception e) {
			e.printStackTrace();
			maybeStartReconnect();
			return;
		}
		// The keep-alive alarm repeats every 120000 ms, which is 2 minutes, and fires the
		// KEEPALIVE action at WeCoreService.
		AlarmManager alarmManager = WeCoreService.getAlarmManager();
		if (alarmManager != null)
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					SystemClock.elapsedRealtime(), 120000, keepAliveIntent);
		LogHelper.i(TAG, "connection established with parameters: "
				+ "con=" + connection.isConnected() + " auth="
				+ connection.isAuthenticated() + " enc="
				+ connection.isUsingTLS() + " comp="
				+ connection.isUsingCompression());

		// Success clears the backoff and saves login=true, which lets later reconnects pass the
		// isLogin check in maybeStartReconnect.
		retryCount = 0;
		setLoggedIn(true);
		settings.save(appContext);
		updateState(CONNECTED);
		// The queue is replayed from a snapshot. Each send call first removes its own entry by ID
		// and, now that the connection is up, posts it, so the queue drains; an entry with a
		// receiver goes through sendPacketWithResponse.
		if (pendingPackets.size() > 0) {
			ArrayList<PendingPacket> executors = new ArrayList<PendingPacket>(
					pendingPackets);
			for (PendingPacket p : executors) {
				if (p.receiver == null)
					sendPacket(p.packet);
				else
					sendPacketWithResponse(p.packet, p.receiver);
			}
		}
	}

	/**
	 * Equality uses the packet ID only, which is what lets List.remove find the queued entry for a
	 * resent packet.
	 */
	private static final class PendingPacket {
		Packet packet;
		IPacketReceiver receiver;

		PendingPacket(Packet pck, IPacketReceiver receiver) {
			packet = pck;
			this.receiver = receiver;

		}

		@Override
		public final boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (!(o instanceof PendingPacket))
				return false;
			return packet.getPacketID().equals(
					((PendingPacket) o).packet.getPacketID());

		}

	}

	/**
	 * Teardown with the DISCONNECTING then DISCONNECTED broadcasts; no reconnect is scheduled, and
	 * closeConnection cancels any pending alarm.
	 */
	private void disconnect() {
		updateState(DISCONNECTING);
		closeConnection();
		updateState(DISCONNECTED);
		connection = null;
	}

	// Drops the connection after the same account has logged in elsewhere.
	void onDuplicateLogin() {
		// Unlike a failure, this ends in DUPLE_LOGIN with no reconnect alarm.
		resetRetryCount();
		closeConnection();
		updateState(DUPLE_LOGIN);
		connection = null;
	}

	final void maybeStartReconnect() {
		// closeConnection cancels connectIntent, so it must run before the new alarm is set below.
		updateState(WAITING_TO_CONNECT);
		closeConnection();
		if (!Utils.hasNetwork(appContext)) {
			LogHelper.d(TAG, "cancel reconnect, waiting for network.");
			updateState(DISCONNECTED);
			return;
		}
		if (!settings.isLogin()) {
			LogHelper.d(TAG, "cancel reconnect, isLogin=."
					+ settings.isLogin());
			updateState(DISCONNECTED);
			return;
		}
		// Attempts 1 to 5 wait retryCount × 5000 ms: 5 s, 10 s, 15 s, 20 s, then 25 s.
		retryCount++;
		LogHelper.d(TAG, "maybeStartReconnect currentcount=" + retryCount);
		int mils = 0;
		// From the sixth retry on, wait 5 minutes.
		if (retryCount < 6) {
			mils = (retryCount) * 5000;
		} else {
			LogHelper.d(TAG, "Reconnect is time out, retry in 5 min later.");
			appContext.sendBroadcast(new Intent("com.telvanex.action.XMPP_LOGIN_TIMEOUT"));
			mils = 300000;
		}

		AlarmManager alarmManager = WeCoreService.getAlarmManager();
		if (null != alarmManager) {
			// A one-shot alarm; ELAPSED_REALTIME_WAKEUP uses the same clock as
			// SystemClock.elapsedRealtime.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + mils, connectIntent);
		}

	}

	/**
	 * Synchronized on the manager. It detaches the listeners, runs DisconnectTask on a daemon
	 * thread and waits at most DISCON_TIMEOUT for it, then cancels both alarms and nulls the
	 * fields. With no connection it still cancels the alarms.
	 */
	final synchronized void closeConnection() {
		if (null != connection) {
			connection.removePacketListener(packetListener);
			ServiceDiscoveryManager.removeForInstances(connection);
			if (connectionListener != null)
				connection.removeConnectionListener(connectionListener);
			
			if (null != rosterListener && null != roster) {
				roster.removeRosterListener(rosterListener);
			}

			if (connection.isConnected()) {
				Thread cleanupThread = new Thread(new DisconnectTask(this),
						"xmpp-disconnector");
				cleanupThread.setDaemon(true);
				cleanupThread.start();
				try {
					// If the join times out, the daemon thread keeps running and this method
					// carries on without it.
					cleanupThread.join(DISCON_TIMEOUT);
				} catch (InterruptedException e) {
					LogHelper.d(TAG,
							"disconnect the connection was timeout.");
					e.printStackTrace();
				}
			}
		}
		AlarmManager alarmManager = WeCoreService.getAlarmManager();
		if (alarmManager != null) {
			alarmManager.cancel(keepAliveIntent);
			alarmManager.cancel(connectIntent);
		}
		connection = null;
		connectionListener = null;
	}

	final void setLoggedIn(boolean flag) {
		if (settings != null)
			settings.setLogin(flag);
	}

	final boolean isLoggedIn() {
		return settings != null && settings.isLogin();
	}

	/**
	 * Throws IllegalStateException when offline, and XMPPException when the entry has not appeared
	 * after polling; the entry is added to just the one group given.
	 */
	public WeContact createRosterEntry(String user, String name, String group,
			Presence presence) throws XMPPException {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}
		roster.createEntry(user, name, new String[] { group }, presence);
		RosterEntry entry = null;
		// Wait up to 3 seconds for the new entry to show up in the roster.
		for (int i = 0; i < 6; i++) {
			entry = roster.getEntry(user);
			if (entry == null) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else
				break;

		}
		if (entry == null)
			throw new XMPPException("Roster entry not available for " + user);
		return createContact(entry);
	}

	/**
	 * Returns whether Roster.createGroup gave back a group.
	 */
	public boolean createRosterGroup(String groupName) {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}

		XMPPConnection conn = connection;
		RosterGroup rosterGroup = conn.getRoster().createGroup(groupName);
		if (rosterGroup != null) {
			return true;
		}
		return false;
	}

	public int getConnectionStatus() {
		return connectionState;
	}

	public Roster getRoster() {
		return roster;
	}

	public boolean isXmppConnected() {
		return connection != null && connection.isConnected();
	}

	public void keepAlive() {
		if (connection != null && connection.isAuthenticated())
			connection.keepAlive();
	}

	/**
	 * Returns false when the source group or the entry is missing. The entry is removed before it
	 * is added, and a missing target group is created.
	 */
	public boolean moveRosterEntry(String user, String fromGroup,
			String targetGroup) throws XMPPException {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}
		Roster roster = connection.getRoster();
		RosterGroup fromRosterGroup = roster.getGroup(fromGroup);
		RosterGroup targetRosterGroup = roster.getGroup(targetGroup);
		RosterEntry entry = roster.getEntry(user);
		if (fromRosterGroup != null && entry != null) {
			fromRosterGroup.removeEntry(entry);
			if (targetRosterGroup != null) {
				targetRosterGroup.addEntry(entry);
			} else {
				targetRosterGroup = roster.createGroup(targetGroup);
				targetRosterGroup.addEntry(entry);
			}
			return true;
		}
		return false;
	}

	/**
	 * Blocks for up to the reply timeout (40 s, set in the constructor) for a reply with the
	 * ping's ID. The collector is created before sending so a fast reply is still caught, and no
	 * reply leads to a reconnect.
	 */
	public void pingServer() {
		if (connection == null || !connection.isAuthenticated()) {
			maybeStartReconnect();
			return;
		}
		Ping ping = new Ping();
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		connection.sendPacket(ping);
		IQ result = (IQ) collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			LogHelper.d(TAG,
					"Ping server failed, calling maybeStartReconnect()");
			maybeStartReconnect();
		} else {
			LogHelper.d(TAG, "Ping server successed.");
		}
	}

	/**
	 * Only connectivity at call time is checked; the removal runs later on the service handler.
	 */
	public void removeRosterEntry(String user) {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}
		WeCoreService.getServiceHandler().post(new RemoveRosterEntryTask(this, user));
	}

	/**
	 * Entries are moved to a group named "default", created if absent, before the group is
	 * removed; a missing group also returns true.
	 */
	public boolean removeRosterGroup(String groupName) throws XMPPException {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}
		Roster roster = connection.getRoster();
		RosterGroup rosterGroup = roster.getGroup(groupName);
		if (rosterGroup == null)
			return true;
		Collection<RosterEntry> rosterEntries = rosterGroup.getEntries();
		if (rosterEntries != null && rosterEntries.size() > 0) {
			RosterGroup otherRosterGroup = roster.getGroup("default");
			if (otherRosterGroup == null)
				otherRosterGroup = roster.createGroup("default");
			for (RosterEntry entry : rosterEntries) {
				rosterGroup.removeEntry(entry);
				otherRosterGroup.addEntry(entry);
			}
		}
		roster.removeGroup(groupName);
		return true;
	}

	public void renameRosterEntry(String user, String name) {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}
		WeCoreService.getServiceHandler().post(new RenameRosterEntryTask(this, user, name));
	}

	/**
	 * Renames both the group and the roster's group map, and returns true even when the original
	 * group does not exist.
	 */
	public boolean renameRosterGroup(String originGroup, String targetGroup) {
		if (isXmppConnected() == false) {
			throw new IllegalStateException("Not connected to server.");
		}
		Roster roster = connection.getRoster();
		RosterGroup group = roster.getGroup(originGroup);
		if (group != null) {
			group.setName(targetGroup);
			roster.renameGroupMap(originGroup, targetGroup);
		}
		return true;
	}

	public void resetRetryCount() {
		retryCount = 0;
	}

	public void sendMessage(Packet packet, IMessageCallback callback)
			throws RemoteException {
		String packetId = packet.getPacketID();
		WeCoreService.getServiceHandler().post(new SendMessageTask(this, packet, callback));
	}

	/**
	 * Drops any queued copy with the same ID, then posts the packet when connected or queues it
	 * for replay in onConnectionEstablished.
	 */
	public void sendPacket(Packet p) {
		String id = p.getPacketID();
		PendingPacket pping = new PendingPacket(p, null);
		pendingPackets.remove(pping);

		if (isXmppConnected()) {
			WeCoreService.getServiceHandler().post(new SendPacketTask(this, p));
		} else {
			pendingPackets.add(pping);
		}
	}

	/**
	 * A queued entry keeps only the packet and the receiver, so on replay it goes through
	 * sendPacketWithResponse.
	 */
	public void sendPacketInFile(Packet p, String filePath,
			IPacketReceiver packetReceiver) {
		String id = p.getPacketID();
		PendingPacket pending = new PendingPacket(p, packetReceiver);
		pendingPackets.remove(pending);
		if (isXmppConnected()) {
			WeCoreService.getServiceHandler().post(new SendPacketInFileTask(this, filePath, p,
					packetReceiver));
		} else {
			pendingPackets.add(pending);
		}
	}

	public void sendPacketWithResponse(Packet p,
			final IPacketReceiver packetReceiver) {
		String id = p.getPacketID();
		PendingPacket pping = new PendingPacket(p, packetReceiver);
		pendingPackets.remove(pping);
		if (isXmppConnected()) {
			WeCoreService.getServiceHandler().post(new SendPacketWithResponseTask(this, p, packetReceiver));
		} else {
			pendingPackets.add(pping);
		}
	}

	/**
	 * Synchronous: it needs a non-null connection, blocks up to the reply timeout and returns null
	 * when no reply with the packet's ID arrives.
	 */
	public Packet sendPacketWithResult(Packet packet) {
		String packetId = packet.getPacketID();
		PacketCollector collector = connection
				.createPacketCollector(new PacketIDFilter(packetId));
		connection.sendPacket(packet);
		Packet result = collector.nextResult(SmackConfiguration
				.getPacketReplyTimeout());
		collector.cancel();
		return result;
	}

	public String statusString() {
		return statusAsString(connectionState);
	}

	/**
	 * DISCONNECTED and the two waiting states are handled; CONNECTED does nothing when already
	 * connected and otherwise clears the old connection and starts a new one; other codes are
	 * ignored.
	 */
	public void xmppRequestStateChange(int newState) {
		switch (newState) {
		case DISCONNECTED:
			disconnect();
			break;
		case CONNECTED: {
			LogHelper.d(TAG, "xmppRequestStateChange is connect:"
					+ isXmppConnected());
			if (isXmppConnected())
				break;
			closeConnection();
			start(CONNECTED);
		}
			break;
		case WAITING_TO_CONNECT:
		case WAITING_FOR_NETWORK: {
			closeConnection();
			start(newState);
		}
			break;
		}

	}
}

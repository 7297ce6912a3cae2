/*
 * Holds the account and server settings. They are stored in private SharedPreferences with the
 * password DES-encrypted and hex-encoded, and can be passed across processes as a Parcelable. The
 * user name and domain come from the JID, and the login flag decides whether XmppManager
 * reconnects automatically.
 */
package com.telvanex.core.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.telvanex.core.common.DES;

import org.jivesoftware.smack.util.StringUtils;

public class XmppSettings implements Parcelable {

	String jid;
	String password;
	private boolean login;
	String imServerHost;
	int imServerPort;
	private static String PREFS_NAME = "xmpp_settings";
	private static String KEY_JID = "KEY_JID";
	private static String KEY_PWD = "KEY_PWD";
	private static String KEY_IS_LOGIN = "KEY_IS_LOGIN";
	private static String KEY_IMSERVERHOST = "KEY_IMSERVERHOST";
	private static String KEY_IMSERVERPORT = "KEY_IMSERVERPORT";

	XmppSettings() {

	}

	public XmppSettings(String jid, String password, String imServerHost,
			int imServerPort) {
		this.jid = jid;
		this.password = password;
		this.imServerHost = imServerHost;
		this.imServerPort = imServerPort;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them. The login flag is not part of the
	 * parcel, so it stays false here.
	 */
	void readFromParcel(Parcel p) {
		jid = p.readString();
		password = p.readString();
		imServerHost = p.readString();
		imServerPort = p.readInt();
	}

	/**
	 * commit() writes to disk synchronously, so callers block until the settings are stored.
	 */
	final void save(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_JID, jid);
		// 字段加密
		try {
			editor.putString(KEY_PWD,
					DES.toHexString(DES.encrypt(password, DES.getKey())));
		} catch (Exception ex) {
			ex.printStackTrace();
			editor.putString(KEY_PWD, password);
		}
		editor.putBoolean(KEY_IS_LOGIN, login);
		editor.putString(KEY_IMSERVERHOST, imServerHost);
		editor.putInt(KEY_IMSERVERPORT, imServerPort);
		editor.commit();
	}

	/**
	 * Missing keys give null strings, login false and port 5222, the standard XMPP client port.
	 * Returns this so the call can be chained after construction.
	 */
	final XmppSettings load(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		jid = settings.getString(KEY_JID, null);
		jid = settings.getString(KEY_JID, null);
		// 字段解密
		try {
			password = DES.decrypt(settings.getString(KEY_PWD, null),
					DES.getKey());
		} catch (Exception ex) {
			ex.printStackTrace();
			password = settings.getString(KEY_PWD, null);
		}
		login = settings.getBoolean(KEY_IS_LOGIN, false);
		imServerHost = settings.getString(KEY_IMSERVERHOST, null);
		imServerPort = settings.getInt(KEY_IMSERVERPORT, 5222);
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImServerDomain() {
		return StringUtils.parseServer(jid);
	}

	public String getImServerHost() {
		return imServerHost;
	}

	public int getImServerPort() {
		return imServerPort;
	}

	public String getPassword() {
		return password;
	}

	public String getResource() {
		return "FaFaAndroid";
	}

	public String getUser() {
		return StringUtils.parseName(jid);
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(jid);
		p.writeString(password);
		p.writeString(imServerHost);
		p.writeInt(imServerPort);
	}

	public static final Parcelable.Creator<XmppSettings> CREATOR = new XmppSettingsCreator();

}

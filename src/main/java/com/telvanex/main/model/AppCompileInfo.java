/*
 * Holds one app's compile results as plain strings, with a code, a message and a status kept
 * separately for the Android and the iOS build, keyed by appid. The getters and setters only read
 * and write the fields. Nothing is checked or derived, so each field stays null until it is set.
 */
package com.telvanex.main.model;

public class AppCompileInfo {
	private String appid;
	private String androidcode;
	private String androidmsg;
	private String compileStatusAndroid;
	private String ioscode;
	private String iosmsg;
	private String compileStatusIos;

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAndroidcode() {
		return androidcode;
	}

	public void setAndroidcode(String androidcode) {
		this.androidcode = androidcode;
	}

	public String getAndroidmsg() {
		return androidmsg;
	}

	public void setAndroidmsg(String androidmsg) {
		this.androidmsg = androidmsg;
	}

	public String getCompileStatusAndroid() {
		return compileStatusAndroid;
	}

	public void setCompileStatusAndroid(String compileStatusAndroid) {
		this.compileStatusAndroid = compileStatusAndroid;
	}

	public String getIoscode() {
		return ioscode;
	}

	public void setIoscode(String ioscode) {
		this.ioscode = ioscode;
	}

	public String getIosmsg() {
		return iosmsg;
	}

	public void setIosmsg(String iosmsg) {
		this.iosmsg = iosmsg;
	}

	public String getCompileStatusIos() {
		return compileStatusIos;
	}

	public void setCompileStatusIos(String compileStatusIos) {
		this.compileStatusIos = compileStatusIos;
	}

}

/*
 * Holds a logged-in session parsed from the server's login JSON: identifiers, IM server host and
 * port, portal configuration, the user's full profile, the roster and the raw response text.
 * refreshData parses it and can run again on later responses. Most string fields are overwritten,
 * with "" for a missing key. The portal XML, IM host and port, and the profile keep their earlier
 * values when a new response lacks them. Account, password and notification switches are not in
 * the JSON; callers set them.
 */
package com.telvanex.main.model;

import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.StaffFull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSettings {
    private static final String TAG = LoginSettings.class.getSimpleName();

    /**
     * server is set only by setServer. refreshData reads the imserver key into a local variable of
     * the same name and stores the result in imServerHost and imServerPort instead.
     */
    private String loginAccount, loginPassword, server;
    private String ldapUid; // ldap 的唯一标识
    private String jid; // 法法通讯标识
    private String openId; // 门户标识
    private long serverTime; // 服务器时间
    private String des;// 是否通过des加密
    private String imServerHost, imUpdateServer; // IM 服务器
    private int imServerPort; // IM 端口
    private StaffFull staffFull;
    private JSONArray rosterData;
    private String loginData;
    private String portalId, portalConfigVersion, portalConfigXml;
    /**
     * The notification switches and jionApply are never read from JSON; every new object starts
     * with these defaults.
     */
    private boolean voicePrompt = true;
    private boolean vibratorPrompt = true;
    private boolean msgNoticePrompt = true;
    private boolean msgDetailPrompt = true;
    private boolean jionApply = false;
    private boolean isFaFaLogin = true; // 是否是法法登陆用户
    private boolean fristLoging = true ;//是否首次登录 默认是
    private String publicUser; // 是否是公共账号，系统账号
    private String rosterCache;


    /**
     * Parses immediately, so a new object's portal XML comes only from this JSON.
     */
    public LoginSettings(JSONObject json) {
        refreshData(json);
    }

    public void refreshData(JSONObject json) {
        try {
            ldapUid = json.optString("ldap_uid");
            jid = json.optString("jid");
            openId = json.optString("openid");
            imUpdateServer = json.optString("imupdateserver");
            portalId = json.optString("portalconfig_id");
            portalConfigVersion = json.optString("portalconfig_version");

            String portalconfig_xml = json.optString("portalconfig_xml");
            // Keeps an earlier portal XML when the new response has none, and writes it back into
            // the JSON so loginData below still contains it. For example, a first call with XML
            // "A" then a second without it leaves portalConfigXml as "A". When both are empty the
            // field takes the empty value.
            if (WeUtils.isEmptyOrNull(portalconfig_xml) && !WeUtils.isEmptyOrNull(portalConfigXml)) {
                json.put("portalconfig_xml", portalConfigXml);
            } else {
                portalConfigXml = portalconfig_xml;
            }

            serverTime = json.optLong("server_time");
            des = json.optString("des");
            // A missing publicuser is treated as "0".
            publicUser = json.optString("publicuser", "0");

            String server = json.optString("imserver");
            if (!TextUtils.isEmpty(server)) {
                // "host:5223" gives that host and port 5223, and "host" alone gives port 5222. A
                // non-numeric port goes to Utils.tryParse with 5222 as its default. When the value
                // is empty, the previous host and port stay.
                String[] parts = server.split(":");
                imServerHost = parts[0];
                imServerPort = parts.length > 1 ? Utils.tryParse(parts[1], 5222) : 5222;
            } else {
                LogHelper.d(TAG, "im server is null or error");
            }
            JSONObject info = json.optJSONObject("info");
            if (info != null) {
                // The profile gets openId from the top level of the response, not from info.
                staffFull = SnsUtil.converStaffFullObj(info);
                staffFull.setOpenId(openId);
            } else {
                LogHelper.d(TAG, "JSONObject attr info is null");
            }
            // optJSONArray returns null when rosters is missing or is not an array.
            rosterData = json.optJSONArray("rosters");
            // Taken after the possible put above, so it includes the kept portal XML.
            loginData = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLdapUid() {
        return ldapUid;
    }

    public String getJid() {
        return jid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getLoginData() {
        return loginData;
    }

    public JSONArray getRosterData() {
        return rosterData;
    }

    public String getPortalId() {
        return portalId;
    }

    public String getPortalConfigVersion() {
        return portalConfigVersion;
    }

    public String getPortalConfigXml() {
        return portalConfigXml;
    }

    public StaffFull getStaffFull() {
        return staffFull;
    }

    public String getImServerHost() {
        return imServerHost;
    }

    public int getImServerPort() {
        return imServerPort;
    }

    public String getImUpdateServer() {
        return imUpdateServer;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getServer() {
        return server;
    }

    public String getDes() {
        return des;
    }

    public String getPublicUser() {
        return publicUser;
    }

    public void setPublicUser(String publicUser) {
        this.publicUser = publicUser;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isVoicePrompt() {
        return voicePrompt;
    }

    public void setVoicePrompt(boolean voicePrompt) {
        this.voicePrompt = voicePrompt;
    }

    public boolean isVibratorPrompt() {
        return vibratorPrompt;
    }

    public void setVibratorPrompt(boolean vibratorPrompt) {
        this.vibratorPrompt = vibratorPrompt;
    }

    public boolean isMsgNoticePrompt() {
        return msgNoticePrompt;
    }

    public void setMsgNoticePrompt(boolean msgNoticePrompt) {
        this.msgNoticePrompt = msgNoticePrompt;
    }

    public boolean isMsgDetailPrompt() {
        return msgDetailPrompt;
    }

    public void setMsgDetailPrompt(boolean msgDetailPrompt) {
        this.msgDetailPrompt = msgDetailPrompt;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isJionApply() {
        return jionApply;
    }

    public void setJionApply(boolean jionApply) {
        this.jionApply = jionApply;
    }

    public boolean isFaFaLogin() {
        return isFaFaLogin;
    }

    public void setIsFaFaLogin(boolean isFaFaLogin) {
        this.isFaFaLogin = isFaFaLogin;
    }

    public boolean isFristLoging() {
        return fristLoging;
    }

    public void setFristLoging(boolean fristLoging) {
        this.fristLoging = fristLoging;
    }

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public void setPortalConfigXml(String portalConfigXml) {
        this.portalConfigXml = portalConfigXml;
    }

    public void setPortalConfigVersion(String portalConfigVersion) {
        this.portalConfigVersion = portalConfigVersion;
    }

    public String getRosterCache() {
        return rosterCache;
    }

    public void setRosterCache(String rosterCache) {
        this.rosterCache = rosterCache;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LoginSettings && this.loginAccount.equals(((LoginSettings)o).getLoginAccount()) ? true : super.equals(o);
    }

    @Override
    public int hashCode() {
        return loginAccount == null ? 0 : loginAccount.hashCode();
    }
}

/*
 * Carries a shared app function inside a chat message. The super constructor copies the chat
 * fields from the ImMessage, and the function's own fields stay null until the setters fill them.
 * The app id, function id and parameters are kept exactly as given.
 */
package com.telvanex.main.model.immessage;

import com.telvanex.main.xmppex.ImMessage;
import org.json.JSONArray;

/**
 * A shared app function: the app and function to open, its logo, title, summary and parameters.
 */
public class WeShareMessage extends BaseMessage {

    private String title;
    private String appid;
    private String functionid;
    private String logopath;
    private String summary;
    /**
     * Holds the very JSONArray passed to setParams, with no copy. Changes made through the array
     * returned by getParams therefore show in this message too.
     */
    private JSONArray params;

    public WeShareMessage(String guid, ImMessage imMessage) {
        super(guid, imMessage);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getFunctionid() {
        return functionid;
    }

    public void setFunctionid(String functionid) {
        this.functionid = functionid;
    }

    public String getLogopath() {
        return logopath;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public JSONArray getParams() {
        return params;
    }

    public void setParams(JSONArray params) {
        this.params = params;
    }
}

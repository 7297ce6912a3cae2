package com.telvanex.framework.data.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply of the HTTP API. The body is usually the envelope
 * {"returncode":"0000","msg":...,"data":[...]}; a body that is not a JSON object has no JSON.
 */
public class DsResult {

    private final String allinfo;
    private JSONObject json;

    public DsResult(String allinfo) {
        this.allinfo = allinfo;
        if (allinfo != null) {
            try {
                json = new JSONObject(allinfo);
            } catch (JSONException e) {
                json = null;
            }
        }
    }

    /**
     * The body as received.
     */
    public String getAllinfo() {
        return allinfo;
    }

    public JSONObject getJSON() {
        return json;
    }

    /**
     * "0000" means success and "9990" an expired session; null when the body is not JSON.
     */
    public String getReturnCode() {
        return json == null ? null : json.optString("returncode");
    }

    public String getMsg() {
        return json == null ? null : json.optString("msg");
    }
}

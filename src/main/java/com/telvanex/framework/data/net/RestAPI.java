package com.telvanex.framework.data.net;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;

/**
 * The HTTP API of the app's server. Every call blocks until the reply is read, so it is made off
 * the main thread. When the server cannot be reached the result has no body
 * (getAllinfo() is null) and no JSON.
 */
public interface RestAPI {

    /**
     * Checks the account and password and returns the session (jid, des, openid, imserver, info).
     */
    DsResult login(DsParam param);

    /**
     * Requests a data source: dsid, openid, appid and parameters.
     */
    DsResult post(DsParam param);

    /**
     * Posts the parameters to a path of the server, or to a full url; a null url means the data
     * source path that post(DsParam) uses.
     */
    DsResult post(DsParam param, String url);

    /**
     * Posts the parameters to a url outside the app's API (whose replies carry an errcode on
     * failure); the caller reads the body as it came.
     */
    DsResult postwithurl(DsParam param, String url);

    /**
     * Uploads the param's file with its parameters; the reply carries the file id.
     */
    DsResult upload(DsParam param);

    DsResult upload(DsParam param, String url);

    /**
     * Uploads the param's file as the signed-in user's head picture.
     */
    DsResult modifyavatar(DsParam param);
}

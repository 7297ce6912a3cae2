/*
 * Sends each RestAPI call as a blocking POST and wraps the reply text in a DsResult. Every public
 * method ends in execute: it builds a form or multipart body from the DsParam's parameters,
 * resolves the url and makes the call on one shared OkHttpClient. Failures do not throw; a bad url
 * and a failed connection both give a result with a null body. The cookie jar belongs to this
 * instance, so cookies last only as long as it does.
 */
package com.telvanex.framework.data.net;

import android.app.Application;
import android.util.Log;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * {@link RestAPI} over okhttp. Paths are resolved against the server address in the setting
 * KEY_SERVER, read at every call so that a changed server takes effect at once. Parameters go as
 * an url-encoded form; uploads as a multipart form whose file part is named "file". The session
 * cookies the server sets are sent back with later calls.
 */
public class RestClient implements RestAPI {

    private static final String TAG = RestClient.class.getSimpleName();

    static final String PATH_LOGIN = "/interface/logincheck";
    static final String PATH_DATA_ACCESS = "/interface/dataaccess";
    static final String PATH_UPLOAD = "/interface/fileupload";
    static final String PATH_MODIFY_AVATAR = "/interface/baseinfo/modifystaffinfo";

    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    private final SettingsManager settings;
    /**
     * One client serves all calls, so every thread that uses this object shares its connections
     * and cookie jar.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new SessionCookieJar()).build();

    public RestClient(SettingsManager settings, Application application) {
        this.settings = settings;
    }

    @Override
    public DsResult login(DsParam param) {
        return post(param, PATH_LOGIN);
    }

    @Override
    public DsResult post(DsParam param) {
        return post(param, PATH_DATA_ACCESS);
    }

    @Override
    public DsResult post(DsParam param, String url) {
        // A null url falls back to the data source path, so post(param, null) is the same as
        // post(param).
        return execute(url == null ? PATH_DATA_ACCESS : url, formBody(param));
    }

    @Override
    public DsResult postwithurl(DsParam param, String url) {
        return execute(url, formBody(param));
    }

    @Override
    public DsResult upload(DsParam param) {
        return upload(param, PATH_UPLOAD);
    }

    @Override
    public DsResult upload(DsParam param, String url) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every parameter becomes a text part; a null value is sent as an empty string rather than
        // left out.
        for (Map.Entry<String, Object> entry : param.getParams().entrySet()) {
            builder.addFormDataPart(entry.getKey(), valueOf(entry.getValue()));
        }
        File file = param.getFile();
        // Without a file only the parameter parts are sent. With one, the part carries the file's
        // own name and the generic binary type.
        if (file != null) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(FILE_TYPE, file));
        }
        return execute(url, builder.build());
    }

    @Override
    public DsResult modifyavatar(DsParam param) {
        return upload(param, PATH_MODIFY_AVATAR);
    }

    private static RequestBody formBody(DsParam param) {
        FormBody.Builder builder = new FormBody.Builder();
        // Parameters go out in name order, since DsParam keeps them in a sorted map.
        for (Map.Entry<String, Object> entry : param.getParams().entrySet()) {
            builder.add(entry.getKey(), valueOf(entry.getValue()));
        }
        return builder.build();
    }

    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The reply body whatever the HTTP status; a result without body (null) when no reply came.
     */
    private DsResult execute(String url, RequestBody body) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for text that is not an http or
            // https url. That case is turned into a null-body result, like a network failure.
            request = new Request.Builder().url(Utils.getAbsoluteUrl(settings.getString("KEY_SERVER"), url)).post(body).build();
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad url " + url + ": " + e.getMessage());
            return new DsResult(null);
        }
        // try-with-resources closes the response. Any HTTP status, 500 included, still yields its
        // body. A missing body becomes an empty string, which gives a DsResult whose JSON is null.
        try (Response response = client.newCall(request).execute()) {
            return new DsResult(response.body() == null ? "" : response.body().string());
        } catch (IOException e) {
            Log.w(TAG, request.url() + ": " + e.getMessage());
            return new DsResult(null);
        }
    }

    /**
     * Keeps the cookies of this process's session in memory.
     */
    private static final class SessionCookieJar implements CookieJar {
        /**
         * Holds at most one cookie per name, domain and path. A reply that sets an existing one
         * again replaces it rather than adding a duplicate.
         */
        private final List<Cookie> cookies = new ArrayList<Cookie>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            for (Cookie cookie : received) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> matching = new ArrayList<Cookie>();
            for (Cookie cookie : cookies) {
                // Expired cookies are skipped here, but they stay in the list until a newer cookie
                // with the same name, domain and path replaces them.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    matching.add(cookie);
                }
            }
            return matching;
        }
    }
}

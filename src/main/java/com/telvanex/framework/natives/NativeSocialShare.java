/*
 * Reads the share params from the clicked view, sets up a Weibo share API with the app id const,
 * picks the share path and queues a WeiboMultiShareTask on the cached thread pool. The task is
 * given this instance, so the fields below are the state handed to it, and all of them are filled
 * before it is queued. The static helpers build the SDK's text, image and web page objects from
 * plain values.
 */
package com.telvanex.framework.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NATIVE_SOCIAL_SHARE: shares a web page to Weibo. The click's params give title, summary,
 * imageUrl (the picture, downloaded first) and targetUrl. With the Weibo client installed the
 * share goes through it (shareType 1), otherwise through Weibo's web sign-in (shareType 2).
 */
public class NativeSocialShare implements INative {

    /**
     * Both come from the clicked view's context, which must be an Activity or the cast throws.
     */
    Activity activity;
    Context context;
    IWeiboShareAPI weiboApi;
    int shareType;
    String title;
    String summary;
    String imageUrl;
    String targetUrl;

    @Override
    public void invoke(View v, Click click, Object data) {
        activity = (Activity) v.getContext();
        context = v.getContext();
        try {
            // optString gives "" for a missing param, so absent keys are shared as empty text; a
            // JSON error returns before any Weibo API is made.
            JSONObject params = new JSONObject(MappUtils.genParamsJson(v, (JSONObject) data));
            title = params.optString("title");
            summary = params.optString("summary");
            imageUrl = params.optString("imageUrl");
            targetUrl = params.optString("targetUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        weiboApi = WeiboShareSDK.createWeiboAPI(context, ConstManager.getInstance(context).getConst("WEIBOAPPID"));
        weiboApi.registerApp();
        shareType = weiboApi.isWeiboAppInstalled() ? 1 : 2;
        ThreadPoolHelper.getInstance().execInCached(new WeiboMultiShareTask(this));
    }

    static TextObject textObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    static ImageObject imageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    static WebpageObject webpageObject(String title, String summary, Bitmap thumb, String url) {
        WebpageObject page = new WebpageObject();
        // The page's identify is the current time in milliseconds, as text.
        page.identify = String.valueOf(System.currentTimeMillis());
        page.title = title;
        page.description = summary;
        page.setThumbImage(thumb);
        page.actionUrl = url;
        // The summary serves as both the description and the default text.
        page.defaultText = summary;
        return page;
    }

    @Override
    public void callback() {

    }

    @Override
    public void callback(Object data) {

    }
}

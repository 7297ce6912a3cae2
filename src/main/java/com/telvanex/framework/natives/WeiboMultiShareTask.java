/*
 * Shares text, an image and a web page together to Weibo from a background thread. `run` downloads
 * and decodes `share.imageUrl`, then builds one multi-message from the share's summary, bitmap,
 * title and target URL. How it sends depends on `share.shareType`: type 1 sends directly. Type 2
 * sends with an `AuthInfo` and any stored access token, with `WeiboAuthCallback` saving a new
 * token. Any other type builds the message and sends nothing.
 */
package com.telvanex.framework.natives;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.keep.AccessTokenKeeper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class WeiboMultiShareTask implements Runnable
{
    final NativeSocialShare share;

    WeiboMultiShareTask(NativeSocialShare nativesocialshare)
    {
        share = nativesocialshare;
    }

    @Override
    public final void run()
    {
        try
        {
            InputStream inputstream = (new URL(share.imageUrl)).openStream();
            Bitmap bitmap;
            try
            {
                bitmap = BitmapFactory.decodeStream(inputstream);
            }
            finally
            {
                inputstream.close();
            }
            WeiboMultiMessage weibomultimessage = new WeiboMultiMessage();
            weibomultimessage.textObject = NativeSocialShare.textObject(share.summary);
            // The same decoded bitmap feeds both the image object and the webpage object.
            weibomultimessage.imageObject = NativeSocialShare.imageObject(bitmap);
            weibomultimessage.mediaObject = NativeSocialShare.webpageObject(share.title, share.summary, bitmap, share.targetUrl);
            SendMultiMessageToWeiboRequest sendmultimessagetoweiborequest = new SendMultiMessageToWeiboRequest();
            sendmultimessagetoweiborequest.transaction = String.valueOf(System.currentTimeMillis());
            sendmultimessagetoweiborequest.multiMessage = weibomultimessage;
            // Only the values 1 and 2 lead to a send.
            if(share.shareType == 1)
                share.weiboApi.sendRequest(share.activity, sendmultimessagetoweiborequest);
            else
            if(share.shareType == 2)
            {
                // The app key comes from `ConstManager` under `WEIBOAPPID`; the redirect URL is
                // Weibo's default OAuth2 page, and the scope is null.
                AuthInfo authinfo = new AuthInfo(share.context, ConstManager.getInstance(share.context).getConst("WEIBOAPPID"), "https://api.weibo.com/oauth2/default.html", null);
                Oauth2AccessToken oauth2accesstoken = AccessTokenKeeper.readAccessToken(share.context);
                // With no saved token, an empty string is passed, and the callback stores whatever
                // token the authorization returns.
                String s = "";
                if(oauth2accesstoken != null)
                    s = oauth2accesstoken.getToken();
                share.weiboApi.sendRequest(share.activity, sendmultimessagetoweiborequest, authinfo, s, new WeiboAuthCallback(this));
            }
        }
        catch(IOException ioexception)
        {
            // An IO failure while fetching or closing the image stops the share before any request
            // is sent.
            ioexception.printStackTrace();
        }
    }
}

/*
 * Shares a single web-page message to Weibo. `run` downloads the image at `share.imageUrl` and
 * decodes it to a bitmap. It then wraps the title, summary, bitmap and target URL in a webpage
 * object and sends it through `share.weiboApi` from `share.activity`. It opens a network stream,
 * so Android requires it to run off the main thread.
 */
package com.telvanex.framework.natives;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

final class WeiboMessageShareTask
    implements Runnable
{
    final NativeSocialShare share;

    WeiboMessageShareTask(NativeSocialShare nativesocialshare)
    {
        share = nativesocialshare;
    }

    @Override
    public final void run()
    {
        try
        {
            // Both the connection and the read happen here, before any message is built.
            InputStream inputstream = (new URL(share.imageUrl)).openStream();
            Bitmap bitmap;
            try
            {
                bitmap = BitmapFactory.decodeStream(inputstream);
            }
            finally
            {
                // Closing in `finally` releases the stream whatever `decodeStream` does.
                inputstream.close();
            }
            WeiboMessage weibomessage = new WeiboMessage();
            weibomessage.mediaObject = NativeSocialShare.webpageObject(share.title, share.summary, bitmap, share.targetUrl);
            SendMessageToWeiboRequest sendmessagetoweiborequest = new SendMessageToWeiboRequest();
            // The current time in milliseconds is used as this request's transaction id.
            sendmessagetoweiborequest.transaction = String.valueOf(System.currentTimeMillis());
            sendmessagetoweiborequest.message = weibomessage;
            share.weiboApi.sendRequest(share.activity, sendmessagetoweiborequest);
        }
        catch(IOException ioexception)
        {
            // Any IO failure, from opening the URL to closing the stream, ends the task without
            // sending anything.
            ioexception.printStackTrace();
        }
    }
}

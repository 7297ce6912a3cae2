/*
 * Receives the result of the Weibo authorization started by `WeiboMultiShareTask` when `shareType`
 * is 2. On completion it parses the returned bundle into an access token, stores it with
 * `AccessTokenKeeper` under the share's context, and shows a short toast. Cancel and exceptions
 * are ignored.
 */
package com.telvanex.framework.natives;

import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telvanex.framework.keep.AccessTokenKeeper;

final class WeiboAuthCallback
    implements WeiboAuthListener
{
    final WeiboMultiShareTask task;

    WeiboAuthCallback(WeiboMultiShareTask weibomultisharetask)
    {
        task = weibomultisharetask;
    }

    @Override
    public final void onCancel()
    {
    }

    @Override
    public final void onComplete(Bundle bundle)
    {
        Oauth2AccessToken oauth2accesstoken = Oauth2AccessToken.parseAccessToken(bundle);
        // Storing the token here lets a later type-2 share read it back with `readAccessToken`
        // instead of sending an empty token.
        AccessTokenKeeper.writeAccessToken(task.share.context, oauth2accesstoken);
        Toast.makeText(task.share.context, "onAuthorizeComplete", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onWeiboException(WeiboException weiboexception)
    {
    }
}

/*
 * Implements login by handing the parameters straight to the injected RestAPI client and returning
 * its result unchanged, with no checks of its own.
 */
package com.telvanex.main.domain.login;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.net.RestAPI;

public class HttpLoginImpl implements HttpLogin {
    private RestAPI client;

    public HttpLoginImpl(RestAPI client) {
        this.client = client;
    }

    @Override
    public DsResult login(DsParam params) {
        return client.login(params);
    }
}

/*
 * Declares the single call that performs a login from request parameters.
 */
package com.telvanex.main.domain.login;

import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;

public interface HttpLogin {
    DsResult login(DsParam params);
}

/*
 * Contract for business logic started from a Creator, with a marker Callback type.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.framework.data.entity.Creator;

//业务逻辑接口
public interface Interactor {

    void execute(Creator creator);

    public interface Callback {

    }

}

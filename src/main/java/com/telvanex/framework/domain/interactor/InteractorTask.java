/*
 * Runnable that creates the request from the Creator and passes it to the interactor's exec.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.framework.data.entity.Creator;

final class InteractorTask implements Runnable {

    final AbstractInteractor interactor;
    final Creator creator;

    InteractorTask(AbstractInteractor interactor, Creator creator) {
        this.interactor = interactor;
        this.creator = creator;
    }

    @Override
    public final void run() {
        try {
            Object t = creator.create();
            interactor.exec(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

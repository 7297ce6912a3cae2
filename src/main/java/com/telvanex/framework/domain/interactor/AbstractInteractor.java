/*
 * Base for interactors: execute wraps this interactor and a Creator in an InteractorTask, which on
 * the executor builds the request and passes it to exec. Subclasses report through callback, which
 * setCallback must assign before the task runs.
 */
package com.telvanex.framework.domain.interactor;

import com.telvanex.framework.data.entity.Creator;

import java.util.concurrent.Executor;

/**
 *
 * domain层抽象接口
 */
public abstract class AbstractInteractor<T,CB extends Interactor.Callback> implements Interactor {

    //工作线程
    protected final Executor executor;

    protected CB callback;

    public AbstractInteractor(Executor executor) {
        this.executor = executor;
    }

    protected abstract void exec(T req);

    /**
     * 放到工作线程执行
     */
    @Override
    public void execute(Creator creator) {
        executor.execute(new InteractorTask(this, creator));
    }

    public final void setCallback(CB callback){
        this.callback=callback;
    }
}

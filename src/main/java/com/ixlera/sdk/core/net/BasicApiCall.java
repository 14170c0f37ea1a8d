/*
 * Wraps an RxJava Observable for a call whose emitted values are not passed on: each item only
 * fires a no-argument ActionListener, and each error is wrapped in an ApiError for an error
 * listener. onSubscribe, subscribeOn and doFinally each replace the held observable with a
 * decorated one and return this, so they chain, and they must be called before execute, which
 * subscribes to whatever observable is held at that moment. cancel disposes the subscription that
 * execute made. Subclasses override onResult and onError to run extra callbacks ahead of the base
 * ones.
 */
package com.ixlera.sdk.core.net;

import com.ixlera.sdk.core.listeners.ActionListener;
import com.ixlera.sdk.core.listeners.DataActionListener;
import com.ixlera.sdk.core.utils.RxUtils;
import com.ixlera.sdk.error.ApiError;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class BasicApiCall<T> implements IApiCall<T> {

    private Observable<T> observable;
    /**
     * Stays null until execute runs, and is replaced on each execute.
     */
    private Disposable subscription;
    private ActionListener actionListener;
    private DataActionListener<ApiError> errorListener;

    public BasicApiCall(Observable<T> observable) {
        this.observable = observable;
    }

    /**
     * Runs once per emitted item and drops the item itself; an observable that completes without
     * emitting never reaches actionListener.
     */
    protected void onResult(T data) {
        actionListener.onAction();
    }

    @Override
    public void cancel() {
        RxUtils.dispose(subscription);
    }

    @Override
    public BasicApiCall<T> doFinally(ActionListener actionListener) {
        // Wraps the decorators already applied; the action runs after the stream ends by
        // completion, error or disposal.
        observable = observable.doFinally(new Action() {
            @Override
            public void run() throws Exception {
                actionListener.onAction();
            }
        });
        return this;
    }

    @Override
    public void execute(ActionListener actionListener, DataActionListener<ApiError> errorListener) {
        this.actionListener = actionListener;
        this.errorListener = errorListener;
        // No completion consumer is passed, so completion on its own produces no callback here.
        subscription = observable
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T data) throws Exception {
                        onResult(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onError(throwable);
                    }
                });
    }

    @Override
    public Observable<T> getObservable() {
        return observable;
    }

    @Override
    public BasicApiCall<T> onSubscribe(final ActionListener actionListener) {
        observable = observable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                actionListener.onAction();
            }
        });
        return this;
    }

    @Override
    public BasicApiCall<T> subscribeOn(Scheduler scheduler) {
        observable = observable.subscribeOn(scheduler);
        return this;
    }

    /**
     * Each error gets a fresh ApiError built from the Throwable.
     */
    protected void onError(Throwable throwable) {
        ApiError apiError = new ApiError(throwable);
        errorListener.onDataAction(apiError);
    }

}

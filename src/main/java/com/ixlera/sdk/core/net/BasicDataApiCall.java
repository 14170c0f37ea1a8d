/*
 * Wraps an RxJava Observable and passes each emitted item to a DataActionListener, and each error,
 * wrapped in an ApiError, to an error listener. onSubscribe, subscribeOn and doFinally each
 * replace the held observable with a decorated one and return this, so they can be chained, and
 * they only take effect if called before execute, which subscribes to the observable held at that
 * moment. cancel disposes the subscription kept from execute. Subclasses override onResult or
 * onError to add callbacks before the base ones.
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

public class BasicDataApiCall<T> implements IDataApiCall<T> {

    private Observable<T> observable;
    /**
     * Null until execute has subscribed; a second execute overwrites it with the new subscription.
     */
    private Disposable subscription;
    private DataActionListener<T> dataListener;
    private DataActionListener<ApiError> errorListener;

    public BasicDataApiCall(Observable<T> observable) {
        this.observable = observable;
    }

    /**
     * Called once per emitted item; completion alone reaches no listener, since execute passes no
     * completion consumer.
     */
    protected void onResult(T data) {
        dataListener.onDataAction(data);
    }

    @Override
    public void cancel() {
        RxUtils.dispose(subscription);
    }

    @Override
    public BasicDataApiCall<T> doFinally(final ActionListener actionListener) {
        // Stacks on any earlier decorators; the action runs once the stream completes, fails or is
        // disposed.
        observable = observable.doFinally(new Action() {
            @Override
            public void run() throws Exception {
                actionListener.onAction();
            }
        });
        return this;
    }

    @Override
    public void execute(DataActionListener<T> dataListener, DataActionListener<ApiError> errorListener) {
        this.dataListener = dataListener;
        this.errorListener = errorListener;
        // Listeners are stored before subscribing because onResult and onError read them from the
        // fields.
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
    public BasicDataApiCall<T> onSubscribe(final ActionListener actionListener) {
        observable = observable.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                actionListener.onAction();
            }
        });
        return this;
    }

    @Override
    public BasicDataApiCall<T> subscribeOn(Scheduler scheduler) {
        observable = observable.subscribeOn(scheduler);
        return this;
    }

    /**
     * A fresh ApiError is built from each Throwable.
     */
    protected void onError(Throwable throwable) {
        ApiError apiError = new ApiError(throwable);
        errorListener.onDataAction(apiError);
    }
}

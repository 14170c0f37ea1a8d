/*
 * Turns the presented and closed broadcasts of the walkthrough screen into calls on one listener.
 * It is the do-nothing NULL listener until setListener is called.
 */
package com.ixlera.sdk.injector.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the local broadcasts of the walkthrough screen and tells its listener.
 */
public class WalkthroughBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_WALKTHROUGH_PRESENTED = "com.ixlera.sdk.injector.WALKTHROUGH_PRESENTED";
    public static final String ACTION_WALKTHROUGH_CLOSED = "com.ixlera.sdk.injector.WALKTHROUGH_CLOSED";

    private OnWalkthroughListener listener = OnWalkthroughListener.NULL;

    public void setListener(OnWalkthroughListener listener) {
        this.listener = listener;
    }

    /**
     * Only onPresented and onClosed are reached from here; this receiver never calls onLoaded or
     * onLoadingError. Intents with any other action are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WALKTHROUGH_PRESENTED.equals(intent.getAction())) {
            listener.onPresented();
        } else if (ACTION_WALKTHROUGH_CLOSED.equals(intent.getAction())) {
            listener.onClosed();
        }
    }
}

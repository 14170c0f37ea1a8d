package com.ixlera.sdk.injector.callback;

/**
 * Handles the URL and deep-link actions of injected screens in place of the SDK. An Application
 * may implement it.
 */
public interface OnInjectorListener {

    /**
     * @return true to close the screen the action came from
     */
    boolean onOpenUrl(InjectorSource source, String url);

    /**
     * @return true to close the screen the action came from
     */
    boolean onDeepLink(InjectorSource source, String deepLink);
}

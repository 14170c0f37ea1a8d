package com.ixlera.sdk.injector.net.model.push.banner;

/**
 * One banner of the banner list: its push data payload.
 */
public class IxleraBannerResponse {

    private IxleraBanner data;

    public IxleraBanner getData() {
        return data;
    }
}

package com.ixlera.sdk.injector.net.model.inject.page;

import java.io.Serializable;

/**
 * One page of a banner or walkthrough, as its typed page.
 */
public class PageItem<T extends BasePage> implements Serializable {

    private final T item;

    public PageItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}

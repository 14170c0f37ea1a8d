package com.ixlera.sdk.content.widgets.model;

/**
 * What a widget shows: the recommendations of the slug for the product.
 */
public class ContentWidgetOptions {

    public String slug;

    public String productId;
}

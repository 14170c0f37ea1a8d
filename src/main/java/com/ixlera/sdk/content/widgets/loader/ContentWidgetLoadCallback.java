package com.ixlera.sdk.content.widgets.loader;

import com.ixlera.sdk.content.widgets.item.WidgetItem;
import com.ixlera.sdk.error.ApiError;

import java.util.ArrayList;

/**
 * Receives the items of a load, or its error.
 */
public interface ContentWidgetLoadCallback {

    void onSuccess(ArrayList<WidgetItem> items);

    void onError(ApiError apiError);
}

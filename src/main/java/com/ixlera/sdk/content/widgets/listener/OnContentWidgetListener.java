package com.ixlera.sdk.content.widgets.listener;

import android.view.ViewGroup;

import com.ixlera.sdk.content.model.BaseModel;
import com.ixlera.sdk.content.widgets.ContentWidget;
import com.ixlera.sdk.error.ApiError;

/**
 * Tells the host how a widget's loading goes, its new size and the items clicked.
 */
public interface OnContentWidgetListener {

    void onLoading(ContentWidget widget, boolean loading);

    void onLoad(ContentWidget widget);

    void onLoadingError(ContentWidget widget, ApiError error);

    void onSizeChange(ContentWidget widget, ViewGroup.LayoutParams params);

    void onClickActionReceive(ContentWidget widget, BaseModel model);
}

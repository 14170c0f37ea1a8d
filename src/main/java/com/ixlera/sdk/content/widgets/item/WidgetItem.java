/*
 * Base type for items shown in content widgets: each reports a view type, a model and a click
 * event. actionState stays null unless a subclass overrides attachAction.
 */
package com.ixlera.sdk.content.widgets.item;

import com.ixlera.sdk.content.model.BaseModel;
import com.ixlera.sdk.content.widgets.action.ImageButtonCustomAction;

public abstract class WidgetItem {

    public abstract int getViewType();

    public abstract BaseModel getModel();

    public abstract void sendClickEvent();

    public ItemActionState actionState;

    public void attachAction(ImageButtonCustomAction action) {
        // nothing
    }
}

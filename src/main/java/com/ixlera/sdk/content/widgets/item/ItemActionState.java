/*
 * Holds an item's selection state for its action button and maps the selection to a like or
 * dislike event name. updateState must run before setSelected, because setSelected only keeps true
 * while the last updateState call enabled the state.
 */
package com.ixlera.sdk.content.widgets.item;

import com.ixlera.sdk.content.widgets.action.ImageButtonCustomAction;
import com.ixlera.sdk.content.widgets.listener.OnActionItemStateListener;

public class ItemActionState {

    protected ImageButtonCustomAction action;

    protected boolean selected;

    private boolean enabled;

    public ItemActionState(ImageButtonCustomAction action) {
        this.action = action;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        if (enabled) {
            this.selected = selected;
        } else {
            this.selected = false;
        }
    }

    /**
     * When enabled, the action's listener decides the selection from the item's model; with no
     * listener, the selection stays as it was, which is false on a new instance.
     */
    protected void updateState(WidgetItem item, boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            OnActionItemStateListener listener = action.listener;
            if (listener != null) {
                selected = listener.onStateCheck(item.getModel());
            }
        } else {
            selected = false;
        }
    }

    protected String getEventName(boolean selected) {
        return selected ? "product.like" : "product.dislike";
    }
}

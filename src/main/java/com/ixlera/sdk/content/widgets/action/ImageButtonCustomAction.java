package com.ixlera.sdk.content.widgets.action;

import android.graphics.drawable.Drawable;

import com.ixlera.sdk.content.widgets.listener.OnActionItemStateListener;

/**
 * Image button shown on every item card, with its drawables for the two states, its predefined
 * action and the listener that tells and receives each item's state.
 */
public class ImageButtonCustomAction {

    public Drawable defaultStateDrawable;

    public Drawable selectedStateDrawable;

    public PredefinedActionType predefinedAction;

    public OnActionItemStateListener listener;

    /**
     * Items can be selected only when there is a drawable to show the selected state.
     */
    public boolean isSelectable() {
        return selectedStateDrawable != null;
    }
}

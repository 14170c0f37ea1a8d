package com.ixlera.sdk.content.widgets.action;

/**
 * What the SDK itself does when an item's action button is clicked, besides telling the listener.
 */
public enum PredefinedActionType {
    /**
     * Sends "product.like" or "product.dislike" for the item.
     */
    SEND_LIKE_EVENT("send_like_event"),

    /**
     * Sends nothing.
     */
    NONE("none");

    private final String predefinedAction;

    PredefinedActionType(String predefinedAction) {
        this.predefinedAction = predefinedAction;
    }

    public String getPredefinedAction() {
        return predefinedAction;
    }
}

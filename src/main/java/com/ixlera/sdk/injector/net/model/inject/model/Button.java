package com.ixlera.sdk.injector.net.model.inject.model;

import java.io.Serializable;

/**
 * A page's action button; a disabled one is hidden and the whole page takes the action.
 */
public class Button implements Serializable {

    private boolean enabled;

    private String text;

    private String textColor;

    /**
     * In dp.
     */
    private float cornerRadius;

    private String buttonColor;

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public String getButtonColor() {
        return buttonColor;
    }
}

/*
 * Holds the parts every page type shares and checks them once, in the constructor. A built page
 * therefore always has a background, close button, button and action, while title and description
 * may be null. Subclasses can add their own checks after calling super, using required. All fields
 * are final and Serializable, so a page can travel in a Bundle or Intent.
 */
package com.ixlera.sdk.injector.net.model.inject.page;

import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.Action;
import com.ixlera.sdk.injector.net.model.inject.model.Background;
import com.ixlera.sdk.injector.net.model.inject.model.Button;
import com.ixlera.sdk.injector.net.model.inject.model.CloseButton;
import com.ixlera.sdk.injector.net.model.inject.model.Text;

import java.io.Serializable;

/**
 * What every page has: background, close button, action button and action, and an optional title
 * and description.
 */
public abstract class BasePage implements Serializable {

    private final Background background;

    private final CloseButton closeButton;

    private final Button button;

    private final Action action;

    private final Text title;

    private final Text description;

    /**
     * Checks run in field order, so when several fields are missing the exception names the first:
     * with no background and no button it reports background.
     */
    protected BasePage(NetGenericPageData data) throws ValidationException {
        background = required(data.background, "background");
        closeButton = required(data.closeButton, "closeButton");
        button = required(data.button, "button");
        action = required(data.action, "action");
        title = data.title;
        description = data.description;
    }

    protected static <T> T required(T value, String field) throws ValidationException {
        if (value == null) {
            throw ValidationException.createEmptyFieldException(field);
        }
        return value;
    }

    public Background getBackground() {
        return background;
    }

    public CloseButton getCloseButton() {
        return closeButton;
    }

    public Button getButton() {
        return button;
    }

    public Action getAction() {
        return action;
    }

    public Text getTitle() {
        return title;
    }

    public Text getDescription() {
        return description;
    }
}

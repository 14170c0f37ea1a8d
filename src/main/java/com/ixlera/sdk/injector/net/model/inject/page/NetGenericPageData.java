package com.ixlera.sdk.injector.net.model.inject.page;

import com.ixlera.sdk.injector.net.model.Action;
import com.ixlera.sdk.injector.net.model.inject.model.Background;
import com.ixlera.sdk.injector.net.model.inject.model.Button;
import com.ixlera.sdk.injector.net.model.inject.model.CloseButton;
import com.ixlera.sdk.injector.net.model.inject.model.Text;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageBasePage;

import java.io.Serializable;

/**
 * A page as received: its type name and the fields of every page type.
 */
public class NetGenericPageData implements Serializable {

    public enum Type {
        COLOR_AS_BACKGROUND,
        IMAGE_AS_BACKGROUND,
        IMAGE_TEXT_ATOP,
        IMAGE_TEXT_BELOW,
        UNKNOWN
    }

    private String type;

    Background background;

    CloseButton closeButton;

    Button button;

    Action action;

    Text title;

    Text description;

    private ImageBasePage.Image image;

    /**
     * @return the page type of the received name, UNKNOWN for any other name, or null without one
     */
    public Type getType() {
        if (type == null) {
            return null;
        }
        try {
            return Type.valueOf(type);
        } catch (IllegalArgumentException e) {
            return Type.UNKNOWN;
        }
    }

    public String getRawType() {
        return type;
    }

    public ImageBasePage.Image getImage() {
        return image;
    }
}

package com.ixlera.sdk.injector.net.model.inject.model;

import java.io.Serializable;

/**
 * A text of a page, with its size in sp, its "#RRGGBB" colour and its alpha (0 to 1).
 */
public class Text implements Serializable {

    private String text;

    private float size;

    private String color;

    private float alpha = 1;

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }

    public String getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }
}

package com.ixlera.sdk.injector.net.model.inject.model;

import java.io.Serializable;

/**
 * A page's background: a "#RRGGBB" colour and its alpha (0 to 1).
 */
public class Background implements Serializable {

    private String color;

    private float alpha = 1;

    public String getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }
}

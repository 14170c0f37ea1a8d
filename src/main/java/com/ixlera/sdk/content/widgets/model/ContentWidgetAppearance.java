package com.ixlera.sdk.content.widgets.model;

import com.ixlera.sdk.content.widgets.layout.ContentWidgetBaseItemLayout;
import com.ixlera.sdk.content.widgets.layout.ContentWidgetBaseLayout;

/**
 * How a widget looks: how its cards are laid out and how each card is drawn.
 */
public class ContentWidgetAppearance {

    public ContentWidgetBaseLayout layout;

    public ContentWidgetBaseItemLayout itemLayout;
}

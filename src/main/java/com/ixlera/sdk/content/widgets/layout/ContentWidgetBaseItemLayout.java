package com.ixlera.sdk.content.widgets.layout;

/**
 * How each card of a widget is drawn; the subclass says what the card holds.
 */
public abstract class ContentWidgetBaseItemLayout {
}

package com.ixlera.sdk.content.model;

/**
 * Model behind a widget item, handed to the host's listeners when the item is clicked or its
 * action state is checked.
 */
public interface BaseModel {
}

package com.ixlera.sdk.content.widgets.listener;

import android.widget.ImageButton;

import com.ixlera.sdk.content.model.BaseModel;
import com.ixlera.sdk.content.widgets.dataModel.Recommendation;

/**
 * Host side of an item action: tells whether an item starts selected and receives each click.
 */
public interface OnActionItemStateListener {

    boolean onStateCheck(BaseModel model);

    void onReceiveClickAction(Recommendation recommendation, boolean selected, ImageButton actionButton);
}

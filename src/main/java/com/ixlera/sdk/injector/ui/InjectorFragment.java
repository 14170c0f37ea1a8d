/*
 * Base fragment that renders a campaign page model onto a layout and routes taps back to its
 * hosting activity. onAttach casts the context to ActionCallback, so host activities must
 * implement it; after onDetach the NO_OP callback only logs. bindPage styles the root background,
 * close button and main button. It then attaches the page action to the button when the button is
 * enabled, or to the whole root view otherwise. Colors go through Color.parseColor, so the model
 * must supply strings it accepts.
 */
package com.ixlera.sdk.injector.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlera.sdk.R;
import com.ixlera.sdk.core.utils.ViewUtils;
import com.ixlera.sdk.injector.net.model.Action;
import com.ixlera.sdk.injector.net.model.ActionType;
import com.ixlera.sdk.injector.net.model.inject.model.Background;
import com.ixlera.sdk.injector.net.model.inject.model.CloseButton;
import com.ixlera.sdk.injector.net.model.inject.model.Text;
import com.ixlera.sdk.injector.net.model.inject.page.Alignment;
import com.ixlera.sdk.injector.net.model.inject.page.BasePage;

public abstract class InjectorFragment extends Fragment {

    /**
     * Starts as NO_OP, so callbacks before attachment are logged instead of failing on a null
     * reference.
     */
    private ActionCallback listener = ActionCallback.NO_OP;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ActionCallback causes a ClassCastException here.
        listener = (ActionCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = ActionCallback.NO_OP;
    }

    protected void applyText(TextView textView, Text text) {
        textView.setText(text.getText());
        // The size is applied in scaled pixels, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.getSize());
        // Color.parseColor throws IllegalArgumentException for any string it cannot parse.
        textView.setTextColor(Color.parseColor(text.getColor()));
        textView.setAlpha(text.getAlpha());
    }

    protected void bindPage(View page, BasePage pageData) {
        // Every page layout passed here is expected to contain views with the ids root,
        // close_button and button.
        ViewGroup root = page.findViewById(R.id.root);
        ImageView closeButton = page.findViewById(R.id.close_button);
        Button button = page.findViewById(R.id.button);

        applyBackground(root, pageData.getBackground());
        applyCloseButton(closeButton, pageData.getCloseButton());
        applyButton(button, pageData.getButton());

        // For example, when the button is disabled it is hidden, and tapping anywhere on the root
        // triggers the action.
        View action = pageData.getButton().isEnabled() ? button : root;
        bindAction(action, pageData.getAction());
    }

    private void bindAction(View actionTrigger, final Action action) {
        actionTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only deep-link and open-URL actions reach the callback; any other action type
                // makes the tap do nothing.
                if (action.getType() == ActionType.DEEP_LINK) {
                    listener.onDeepLink(action.getItem());
                } else if (action.getType() == ActionType.OPEN_URL) {
                    listener.onOpenUrl(action.getItem());
                }
            }
        });
    }

    private void applyBackground(ViewGroup rootView, Background background) {
        // ViewUtils merges the separate alpha field into the color string before parsing, so
        // background transparency comes from that field.
        String color = ViewUtils.addAlpha(background.getColor(), background.getAlpha());
        rootView.setBackgroundColor(Color.parseColor(color));
    }

    private void applyButton(Button buttonView, com.ixlera.sdk.injector.net.model.inject.model.Button button) {
        if (button.isEnabled()) {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(button.getText());
            buttonView.setTextColor(Color.parseColor(button.getTextColor()));

            GradientDrawable drawable = new GradientDrawable();
            // The model's corner radius is treated as dp and converted to pixels for the drawable.
            drawable.setCornerRadius(ViewUtils.dp2px(button.getCornerRadius(), getContext()));
            drawable.setColor(Color.parseColor(button.getButtonColor()));

            buttonView.setBackground(drawable);
        } else {
            buttonView.setVisibility(View.GONE);
        }
    }

    private void applyCloseButton(ImageView closeButtonView, CloseButton closeButton) {
        if (closeButton.isEnabled()) {
            closeButtonView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Only LEFT maps to the start edge; any other alignment places the close button at the
            // end. START and END follow layout direction.
            params.gravity = closeButton.getAlignment() == Alignment.LEFT
                ? Gravity.START
                : Gravity.END;
            // The dimension resource, returned in pixels, is divided by display density to get a
            // dp value, which dp2px then converts for the margin.
            int margin = (int) ViewUtils.dp2px(getResources().getDimension(R.dimen.ixlera_space_medium) / getResources().getDisplayMetrics().density, getContext());
            params.setMargins(margin, margin, margin, margin);
            closeButtonView.setLayoutParams(params);
            closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing is left to the host's onClose; after detach this tap only logs.
                    listener.onClose();
                }
            });
        } else {
            closeButtonView.setVisibility(View.GONE);
        }
    }
}

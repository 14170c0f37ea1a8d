/*
 * Renders one page from the Serializable copy stored in its arguments. Common parts go through
 * bindPage, and title and description are shown only when present. Image pages get the image view
 * that matches their class, filled from the image URL by Picasso. Create it with newInstance,
 * because onCreateView expects the page argument.
 */
package com.ixlera.sdk.injector.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlera.sdk.R;
import com.ixlera.sdk.injector.net.model.inject.model.Text;
import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageBasePage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextAtopPage;
import com.squareup.picasso.Picasso;

/**
 * Shows one page of a banner or walkthrough: its image where the page type puts it, its texts,
 * button and close button.
 */
public class InjectorPageFragment extends InjectorFragment {

    private static final String ARG_PAGE = "page";

    /**
     * Keeping the page in the arguments lets the system recreate the fragment with the same page
     * after it is destroyed.
     */
    public static InjectorPageFragment newInstance(BasePage page) {
        InjectorPageFragment fragment = new InjectorPageFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_PAGE, page);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ixlera_page, container, false);
        // requireArguments throws if no arguments were set.
        BasePage page = (BasePage) requireArguments().getSerializable(ARG_PAGE);
        bindPage(view, page);
        showText((TextView) view.findViewById(R.id.title), page.getTitle());
        showText((TextView) view.findViewById(R.id.description), page.getDescription());
        if (page instanceof ImageBasePage) {
            // The image fills the page, or sits below the texts (text atop) or above them.
            ImageView image = view.findViewById(page instanceof ImageAsBackgroundPage ? R.id.image
                : page instanceof ImageTextAtopPage ? R.id.image_bottom : R.id.image_top);
            image.setVisibility(View.VISIBLE);
            // Picasso loads asynchronously. The URL is non-null because ImageBasePage's
            // constructor requires it.
            Picasso.with(getContext()).load(((ImageBasePage) page).getImage().getUrl()).into(image);
        }
        return view;
    }

    private void showText(TextView textView, Text text) {
        // A missing text leaves its view as the layout inflated it.
        if (text != null) {
            textView.setVisibility(View.VISIBLE);
            applyText(textView, text);
        }
    }
}

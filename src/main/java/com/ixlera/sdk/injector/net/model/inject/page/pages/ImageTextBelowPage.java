/*
 * An image page built only through from, which throws when a required field or the image URL is
 * missing. InjectorPageFragment falls through to the image_top view for it.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

/**
 * The texts below the image.
 */
public class ImageTextBelowPage extends ImageBasePage {

    private ImageTextBelowPage(NetGenericPageData data) throws ValidationException {
        super(data);
    }

    public static ImageTextBelowPage from(NetGenericPageData data) throws ValidationException {
        return new ImageTextBelowPage(data);
    }
}

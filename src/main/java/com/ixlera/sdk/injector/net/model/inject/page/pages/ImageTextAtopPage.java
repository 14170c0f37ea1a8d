/*
 * An image page built only through from, which throws when a required field or the image URL is
 * missing. InjectorPageFragment puts its image in the image_bottom view.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

/**
 * The texts above the image.
 */
public class ImageTextAtopPage extends ImageBasePage {

    private ImageTextAtopPage(NetGenericPageData data) throws ValidationException {
        super(data);
    }

    public static ImageTextAtopPage from(NetGenericPageData data) throws ValidationException {
        return new ImageTextAtopPage(data);
    }
}

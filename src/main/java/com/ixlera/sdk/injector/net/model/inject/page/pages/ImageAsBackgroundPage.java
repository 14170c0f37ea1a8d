/*
 * An image page built only through from, which throws when BasePage's fields, the image or its URL
 * are missing. InjectorPageFragment loads its image into the full-page image view.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

/**
 * An image filling the page.
 */
public class ImageAsBackgroundPage extends ImageBasePage {

    private ImageAsBackgroundPage(NetGenericPageData data) throws ValidationException {
        super(data);
    }

    public static ImageAsBackgroundPage from(NetGenericPageData data) throws ValidationException {
        return new ImageAsBackgroundPage(data);
    }
}

/*
 * A page type that adds nothing to BasePage's checks. It is built only through from, which throws
 * ValidationException when a required field is missing, and InjectorPageFragment shows it without
 * any image view.
 */
package com.ixlera.sdk.injector.net.model.inject.page.pages;

import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

/**
 * The texts on the background colour, without an image.
 */
public class ColorAsBackgroundPage extends BasePage {

    private ColorAsBackgroundPage(NetGenericPageData data) throws ValidationException {
        super(data);
    }

    public static ColorAsBackgroundPage from(NetGenericPageData data) throws ValidationException {
        return new ColorAsBackgroundPage(data);
    }
}

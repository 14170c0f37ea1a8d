/*
 * Converts a network page description into a typed page item for subclasses to use. createPage
 * switches on the page type, builds the matching page model through that model's static from
 * factory, and wraps it in a PageItem. A type without a case is logged with its raw value and
 * yields null, so callers must handle a null result. A ValidationException thrown by a factory
 * passes straight out to the caller.
 */
package com.ixlera.sdk.injector.page.mapper;

import com.ixlera.sdk.core.utils.DebugUtils;
import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ColorAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageAsBackgroundPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextAtopPage;
import com.ixlera.sdk.injector.net.model.inject.page.pages.ImageTextBelowPage;

@SuppressWarnings("ConstantConditions")
public abstract class PageItemMapper {

    /**
     * Only the four listed types produce a page; any other type returns null instead of throwing.
     */
    protected PageItem createPage(NetGenericPageData netPage) throws ValidationException {
        PageItem page = null;
        switch (netPage.getType()) {
            case COLOR_AS_BACKGROUND:
                ColorAsBackgroundPage colorAsBackgroundPage = ColorAsBackgroundPage.from(netPage);
                page = new PageItem<>(colorAsBackgroundPage);
                break;
            case IMAGE_AS_BACKGROUND:
                ImageAsBackgroundPage imageAsBackgroundPage = ImageAsBackgroundPage.from(netPage);
                page = new PageItem<>(imageAsBackgroundPage);
                break;
            case IMAGE_TEXT_ATOP:
                ImageTextAtopPage imageTextAtopPage = ImageTextAtopPage.from(netPage);
                page = new PageItem<>(imageTextAtopPage);
                break;
            case IMAGE_TEXT_BELOW:
                ImageTextBelowPage imageTextBelowPage = ImageTextBelowPage.from(netPage);
                page = new PageItem<>(imageTextBelowPage);
                break;
            default:
                // The raw type is logged because the parsed type has no case here, which keeps the
                // unmatched value visible; page stays null.
                DebugUtils.log("Unknown page type: " + netPage.getRawType());
                break;
        }
        return page;
    }
}

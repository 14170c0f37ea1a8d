package com.ixlera.sdk.injector.net.model.inject.page.pages;

import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.inject.page.BasePage;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;

import java.io.Serializable;

/**
 * A page that shows an image, which is fetched before the page is shown.
 */
public abstract class ImageBasePage extends BasePage {

    /**
     * A page's image, by URL.
     */
    public static class Image implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }
    }

    private final Image image;

    ImageBasePage(NetGenericPageData data) throws ValidationException {
        super(data);
        image = required(data.getImage(), "image");
        required(image.getUrl(), "image url");
    }

    public Image getImage() {
        return image;
    }
}

package com.ixlera.sdk.injector.net.model.push.banner;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixlera.sdk.injector.net.exception.Validable;
import com.ixlera.sdk.injector.net.exception.ValidationException;

import java.util.Map;

/**
 * A banner push's data payload; its content is the banner's JSON text.
 */
public class IxleraBanner implements Validable {

    private static final Gson GSON = new Gson();

    @SerializedName("content")
    private String content;

    private transient TemplateBanner templateBanner;

    /**
     * @return the banner push of the payload, or null when its content is not a valid banner
     */
    public static IxleraBanner fromJson(Map<String, String> data, Gson gson) {
        IxleraBanner banner = gson.fromJson(gson.toJsonTree(data), IxleraBanner.class);
        try {
            banner.validate();
            return banner;
        } catch (ValidationException e) {
            return null;
        }
    }

    @Override
    public void validate() throws ValidationException {
        templateBanner = TemplateBanner.fromJson(content, GSON);
        if (templateBanner == null) {
            throw ValidationException.createEmptyFieldException("content");
        }
    }

    /**
     * @return the banner read by {@link #validate()}
     */
    public TemplateBanner getTemplateBanner() {
        return templateBanner;
    }
}

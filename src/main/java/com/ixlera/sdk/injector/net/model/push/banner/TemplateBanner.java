package com.ixlera.sdk.injector.net.model.push.banner;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlera.sdk.injector.net.exception.Validable;
import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.Campaign;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.page.mapper.PageItemMapper;

import java.io.Serializable;

/**
 * A banner: its campaign, its page, and the event label that shows it (none: shown when it
 * arrives).
 */
public class TemplateBanner extends PageItemMapper implements Serializable, Validable {

    private Campaign campaign;

    private String trigger;

    private NetGenericPageData page;

    /**
     * @return the banner, or null for JSON that is not a valid banner
     */
    public static TemplateBanner fromJson(String json, Gson gson) {
        try {
            TemplateBanner banner = gson.fromJson(json, TemplateBanner.class);
            if (banner != null) {
                banner.validate();
            }
            return banner;
        } catch (JsonParseException | ValidationException e) {
            return null;
        }
    }

    @Override
    public void validate() throws ValidationException {
        if (campaign == null || campaign.getHashId() == null) {
            throw ValidationException.createEmptyFieldException("campaign");
        } else if (page == null || page.getType() == null || createPage(page) == null) {
            throw ValidationException.createEmptyFieldException("page");
        }
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public String getTrigger() {
        return trigger;
    }

    /**
     * @return the page, or null when it is not a valid page
     */
    public PageItem getPage() {
        try {
            return createPage(page);
        } catch (ValidationException e) {
            return null;
        }
    }
}

package com.ixlera.sdk.injector.net.model.inject.walkthrough;

import com.ixlera.sdk.core.utils.DebugUtils;
import com.ixlera.sdk.injector.net.exception.ValidationException;
import com.ixlera.sdk.injector.net.model.Campaign;
import com.ixlera.sdk.injector.net.model.inject.page.NetGenericPageData;
import com.ixlera.sdk.injector.net.model.inject.page.PageItem;
import com.ixlera.sdk.injector.page.mapper.PageItemMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A walkthrough as received: its id, campaign and pages.
 */
public class WalkthroughResponse extends PageItemMapper implements Serializable {

    private String id;

    private Campaign campaign;

    private List<NetGenericPageData> pages = new ArrayList<>();

    public String getId() {
        return id;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    /**
     * @return the pages of a known type that hold their required fields, in order; others are
     * logged and left out
     */
    public List<PageItem> getPages() {
        List<PageItem> items = new ArrayList<>();
        for (NetGenericPageData page : pages) {
            try {
                PageItem item = createPage(page);
                if (item != null) {
                    items.add(item);
                }
            } catch (ValidationException e) {
                DebugUtils.logError(e.getMessage());
            }
        }
        return items;
    }
}

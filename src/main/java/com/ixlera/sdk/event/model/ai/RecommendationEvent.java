package com.ixlera.sdk.event.model.ai;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

public class RecommendationEvent extends Event {

  /**
   * RecommendationEvent constructor
   *
   * @param eventType  type of the event
   * @param label      event label
   * @param productId  product id
   * @param productName  name of the product
   * @param campaignId  id of the campaign
   * @param campaignHash hash code of the campaign
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public RecommendationEvent(final String eventType, final String label, final String productId, final String productName, final String campaignId, final String campaignHash, final TrackerParams params) {
    super(eventType, label, params);

    // Runs after the superclass constructor has filled eventParams. A caller key equal to any
    // reserved name, including "campaignId" or "campaignHash", throws IllegalArgumentException.
    // Product and campaign values are then written without null checks.
    for (final RecommendationEvent.Params key : RecommendationEvent.Params.values()) {
      if (eventParams.containsKey(key.getKeyName())) {
        throw new IllegalArgumentException("Param key: " + key + " is reserved for this type of event. Please choose different key name.");
      }
    }
    this.eventParams.put(RecommendationEvent.Params.PRODUCT_ID.getKeyName(), productId);
    this.eventParams.put(RecommendationEvent.Params.NAME.getKeyName(), productName);
    this.eventParams.put(RecommendationEvent.Params.CAMPAIGN_ID.getKeyName(), campaignId);
    this.eventParams.put(RecommendationEvent.Params.CAMPAIGN_HASH.getKeyName(), campaignHash);
  }

  /**
   * Sets product category name
   * @param category category name
   */
  public void setCategory(final String category) {
    eventParams.put(RecommendationEvent.Params.CATEGORY.getKeyName(), category);
  }

  /**
   * Sets product url
   * @param url product url
   */
  public void setUrl(final String url) {
    eventParams.put(RecommendationEvent.Params.URL.getKeyName(), url);
  }

  /**
   * Keys this event reserves. Every constant is checked in the constructor, so "category" and
   * "url" can only reach eventParams through setCategory and setUrl.
   */
  private enum Params {
    PRODUCT_ID("productId"),
    NAME("name"),
    CATEGORY("category"),
    URL("url"),
    CAMPAIGN_ID("campaignId"),
    CAMPAIGN_HASH("campaignHash");

    private final String keyName;

    Params(final String keyName) {
      this.keyName = keyName;
    }

    public String getKeyName() {
      return this.keyName;
    }
  }
}

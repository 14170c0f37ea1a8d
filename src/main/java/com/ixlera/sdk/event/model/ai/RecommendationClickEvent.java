package com.ixlera.sdk.event.model.ai;

/**
 * Event for a recommended product being clicked
 */
public class RecommendationClickEvent extends RecommendationEvent {

  /**
   * @param label        event label
   * @param productId    product id
   * @param productName  name of the product
   * @param campaignId   id of the campaign
   * @param campaignHash hash code of the campaign
   */
  public RecommendationClickEvent(final String label, final String productId, final String productName, final String campaignId, final String campaignHash) {
    super("clicked-recommendation", label, productId, productName, campaignId, campaignHash, null);
  }
}

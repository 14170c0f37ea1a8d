package com.ixlera.sdk.event.model.ai;

/**
 * Event for a recommended product being seen
 */
public class RecommendationSeenEvent extends RecommendationEvent {

  /**
   * @param label        event label
   * @param productId    product id
   * @param productName  name of the product
   * @param campaignId   id of the campaign
   * @param campaignHash hash code of the campaign
   */
  public RecommendationSeenEvent(final String label, final String productId, final String productName, final String campaignId, final String campaignHash) {
    super("seen-recommendation", label, productId, productName, campaignId, campaignHash, null);
  }
}

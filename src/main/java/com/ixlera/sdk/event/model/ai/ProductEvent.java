package com.ixlera.sdk.event.model.ai;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;

public class ProductEvent extends Event {

  /**
   * ProductEvent constructor
   *
   * @param eventType  type of the event
   * @param label      event label
   * @param productId  product id
   * @param productName  name of the product
   * @param params optional instance of {@link TrackerParams} that can include additional static parameters
   */
  public ProductEvent(final String eventType, final String label, final String productId, final String productName, final TrackerParams params) {
    super(eventType, label, params);

    // Runs after the superclass constructor has filled eventParams. Any caller-supplied key that
    // matches a reserved name throws IllegalArgumentException. This includes "category" and "url",
    // so those can only be set through the setters and are never silently overwritten.
    for (final ProductEvent.Params key : ProductEvent.Params.values()) {
      if (eventParams.containsKey(key.getKeyName())) {
        throw new IllegalArgumentException("Param key: " + key + " is reserved for this type of event. Please choose different key name.");
      }
    }
    this.eventParams.put(ProductEvent.Params.PRODUCT_ID.getKeyName(), productId);
    this.eventParams.put(ProductEvent.Params.NAME.getKeyName(), productName);
  }

  /**
   * Sets product category name
   * @param category category name
   */
  public void setCategory(final String category) {
    eventParams.put(ProductEvent.Params.CATEGORY.getKeyName(), category);
  }

  /**
   * Sets product url
   * @param url product url
   */
  public void setUrl(final String url) {
    eventParams.put(ProductEvent.Params.URL.getKeyName(), url);
  }
  /**
   * Keys this event reserves. A constant added here is rejected in caller params by the
   * constructor check, even before any setter writes it.
   */
  private enum Params {
    PRODUCT_ID("productId"),
    NAME("name"),
    CATEGORY("category"),
    URL("url");

    private final String keyName;

    Params(final String keyName) {
      this.keyName = keyName;
    }

    public String getKeyName() {
      return this.keyName;
    }
  }
}

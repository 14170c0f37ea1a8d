package com.ixlera.sdk.event.model.products.cart;

import com.ixlera.sdk.event.Event;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.model.UnitPrice;

import java.util.List;

/**
 * Cart event
 */
abstract class CartEvent extends Event {

  /**
   * Base for cart events. Subclasses supply eventType. All eleven keys in Params are reserved.
   * This means optional fields such as name, url or offline cannot come in through params and must
   * be set with the setters.
   */
  CartEvent(
      final String eventType,
      final String label,
      final String sku, // sku
      final UnitPrice finalUnitPrice, // finalUnitPrice
      final int qty, // quantity
      final TrackerParams params
  ) {
    super(eventType, label,params);
    // A caller key equal to any reserved name throws IllegalArgumentException before the required
    // fields are written.
    for (final CartEvent.Params key : CartEvent.Params.values()) {
      if (eventParams.containsKey(key.getKeyName())) {
        throw new IllegalArgumentException("Param key: " + key + " is reserved for this type of event. Please choose different key name.");
      }
    }
    // The required values are stored without checks. A null sku, a null price, or a zero or
    // negative quantity is accepted. The price is stored as the UnitPrice object, not as a number.
    this.eventParams.put(CartEvent.Params.SKU.getKeyName(), sku);
    this.eventParams.put(CartEvent.Params.FINAL_UNIT_PRICE.getKeyName(), finalUnitPrice);
    this.eventParams.put(CartEvent.Params.QUANTITY.getKeyName(), qty);
  }

  /**
   * Sets product category ids.
   * @param categories list of identifiers of categories
   */
  public void setCategories(final List<String> categories) {
    eventParams.put(CartEvent.Params.CATEGORIES.getKeyName(), categories);
  }

  /**
   * Sets name of the category.
   * @param category name of the category
   */
  public void setCategory(final String category) {
    eventParams.put(CartEvent.Params.CATEGORY.getKeyName(), category);
  }

  /**
   * Sets discounted unit price.
   * @param discountedUnitPrice unit price with the discount applied, contains currency and amount
   */
  public void setDiscountedPrice(final UnitPrice discountedUnitPrice) {
    eventParams.put(CartEvent.Params.DISCOUNTED_UNIT_PRICE.getKeyName(), discountedUnitPrice);
  }

  /**
   * Sets product name
   * @param name name (title) of the product
   */
  public void setName(final String name) {
    eventParams.put(CartEvent.Params.NAME.getKeyName(), name);
  }

  /**
   * Sets the offline flag of the event.
   * @param offline value of the offline flag
   */
  public void setOffline(final boolean offline) {
    eventParams.put(CartEvent.Params.OFFLINE.getKeyName(), offline);
  }

  /**
   * Sets name of the producer
   * @param producer name of the producer
   */
  public void setProducer(final String producer) {
    eventParams.put(CartEvent.Params.PRODUCER.getKeyName(), producer);
  }

  /**
   * Sets regular unit price.
   * @param regularUnitPrice regular unit price, contains currency and amount
   */
  public void setRegularPrice(final UnitPrice regularUnitPrice) {
    eventParams.put(CartEvent.Params.REGULAR_UNIT_PRICE.getKeyName(), regularUnitPrice);
  }

  /**
   * Sets product url.
   * @param url product url
   */
  public void setUrl(final String url) {
    eventParams.put(CartEvent.Params.URL.getKeyName(), url);
  }

  /**
   * Every constant here is reserved by the constructor check. Adding a key makes any caller params
   * that use that name fail.
   */
  private enum Params {
    SKU("sku"),
    NAME("name"),
    CATEGORY("category"),
    CATEGORIES("categories"),
    OFFLINE("offline"),
    REGULAR_UNIT_PRICE("regularUnitPrice"),
    DISCOUNTED_UNIT_PRICE("discountedUnitPrice"),
    FINAL_UNIT_PRICE("finalUnitPrice"),
    URL("url"),
    PRODUCER("producer"),
    QUANTITY("quantity");

    private final String keyName;

    Params(final String keyName) {
      this.keyName = keyName;
    }

    public String getKeyName() {
      return this.keyName;
    }
  }
}

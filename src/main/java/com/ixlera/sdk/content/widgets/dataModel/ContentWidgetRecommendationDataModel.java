package com.ixlera.sdk.content.widgets.dataModel;

import com.google.gson.annotations.SerializedName;

/**
 * What an item card shows of a recommended product. Prices are decimal strings; salePrice is
 * null when the product is not on sale.
 */
public class ContentWidgetRecommendationDataModel {

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    @SerializedName("price")
    private String price;

    @SerializedName("salePrice")
    private String salePrice;

    @SerializedName("priceCurrency")
    private String priceCurrency;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }
}

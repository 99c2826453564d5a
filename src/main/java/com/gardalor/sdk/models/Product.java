/*
 * Holds one product as plain public fields and works out its discount from price and listPrice.
 */
package com.gardalor.sdk.models;

/**
 * One product of the server's list. A product is a saving when its list price is above its price.
 */
public class Product {

    public String name;
    public String description;
    public String imageUrl;
    public String url;
    public String storeImageUrl;
    public float price;
    public float listPrice;
    public double rating;
    public int reviewCount;

    public boolean isSaving() {
        return listPrice > price;
    }

    public float getSavings() {
        return listPrice - price;
    }

    /**
     * Example: a price of 15 with a list price of 20 saves 25 percent.
     */
    public float getSavingsPercentage() {
        // A list price of 0 makes this float division give NaN or infinity instead of throwing. A
        // price above the list price gives a negative percentage.
        return getSavings() * 100 / listPrice;
    }

}

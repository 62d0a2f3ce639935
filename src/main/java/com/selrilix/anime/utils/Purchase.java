/*
 * Holds one purchase as the store reports it: the constructor parses the purchase JSON once,
 * keeping its order id, product id as the sku and purchase token, along with the raw JSON and the
 * signature passed in. Inventory keys purchases by getSku.
 */
package com.selrilix.anime.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its fields are read from the purchase JSON.
 */
public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String originalJson;
    private final String signature;

    /**
     * Malformed json makes the JSONObject constructor throw, so no half-built Purchase is
     * returned.
     */
    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.itemType = itemType;
        // optString gives an empty string for a missing key, so an absent key leaves these fields
        // empty rather than null.
        this.orderId = object.optString("orderId");
        this.sku = object.optString("productId");
        this.token = object.optString("purchaseToken");
        this.originalJson = json;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "): " + originalJson;
    }
}

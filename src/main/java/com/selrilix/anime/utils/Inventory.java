package com.selrilix.anime.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned, by sku.
 */
public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

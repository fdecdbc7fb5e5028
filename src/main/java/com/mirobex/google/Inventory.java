package com.mirobex.google;

import java.util.HashMap;
import java.util.Map;

/** The items the user owns, by SKU, as reported by a purchase query. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    /** The owned purchase of this SKU, or null when the user does not own it. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}

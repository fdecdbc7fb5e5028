/*
 * Parses one Play Store purchase JSON string in the constructor into final fields and keeps the
 * given item type and signature as they are; the getters only hand those fields back. A JSON key
 * that is absent does not throw: optString gives "", and optLong and optInt give 0, so a missing
 * purchaseState reads as 0, purchased. Only text that is not a JSON object throws JSONException.
 */
package com.mirobex.google;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the Play Store reports it: its JSON, parsed, and the JSON's signature. */
public class Purchase {
    private final String itemType;
    private final String signature;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.signature = signature;
        this.orderId = json.optString("orderId");
        this.packageName = json.optString("packageName");
        // The SKU is read from the productId key, and Inventory files the purchase under this
        // value.
        this.sku = json.optString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = json.optInt("purchaseState");
        this.token = json.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    public String getSignature() {
        return signature;
    }
}

/*
 * Stand-in for the app store's billing service. It never charges anyone: a purchase flow
 * answers "user cancelled" unless a test has recorded a paid purchase with recordPaidPurchase.
 * The stand-in backend asks isPaid() when the app asks it to verify a payment.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingStore {
    private static final class Purchase {
        String packageName;
        String sku;
        String orderId;
        String token;
        long time;
        boolean consumed;
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private static int counter;

    private BillingStore() {
    }

    /** Only for tests: records a paid, unconsumed purchase and returns its purchase token. */
    public static synchronized String recordPaidPurchase(String packageName, String sku) {
        Purchase p = new Purchase();
        counter++;
        p.packageName = packageName;
        p.sku = sku;
        p.orderId = "STANDIN.ORDER." + counter;
        p.token = "standin-token-" + counter + "-" + System.nanoTime();
        p.time = System.currentTimeMillis();
        purchases.add(p);
        return p.token;
    }

    public static synchronized Bundle getBuyIntent(String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        Purchase p = find(packageName, sku);
        if (p == null) {
            result.putInt("RESPONSE_CODE", 1);
            return result;
        }
        // The store's own billing service returns BUY_INTENT as a PendingIntent that opens its
        // purchase screen; here it is a plain Intent that already carries the purchase data.
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("RESPONSE_CODE", 0);
        intent.putExtra("INAPP_PURCHASE_DATA", json(p, developerPayload == null ? "" : developerPayload));
        // The signature is always empty here, whereas the store signs each purchase's data with
        // the app's key.
        intent.putExtra("INAPP_DATA_SIGNATURE", "");
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", intent);
        return result;
    }

    /**
     * The type argument is ignored, and every unconsumed purchase of the package comes back in one
     * list, with no continuation token as the store may give.
     */
    public static synchronized Bundle getPurchases(String packageName, String type) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Purchase p : purchases) {
            if (!p.consumed && java.util.Objects.equals(p.packageName, packageName)) {
                skus.add(p.sku);
                data.add(json(p, ""));
                signatures.add("");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        for (Purchase p : purchases) {
            if (!p.consumed && p.token.equals(purchaseToken) && java.util.Objects.equals(p.packageName, packageName)) {
                p.consumed = true;
                return 0;
            }
        }
        return 8;
    }

    public static synchronized boolean isPaid(String purchaseToken) {
        for (Purchase p : purchases) {
            if (p.token.equals(purchaseToken)) return true;
        }
        return false;
    }

    public static synchronized void reset() {
        purchases.clear();
    }

    private static Purchase find(String packageName, String sku) {
        for (Purchase p : purchases) {
            if (!p.consumed && p.sku.equals(sku) && java.util.Objects.equals(p.packageName, packageName)) return p;
        }
        return null;
    }

    private static String json(Purchase p, String payload) {
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", p.orderId);
            o.put("packageName", p.packageName);
            o.put("productId", p.sku);
            o.put("purchaseTime", p.time);
            o.put("purchaseState", 0);
            o.put("developerPayload", payload);
            o.put("purchaseToken", p.token);
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Wraps BillingStore calls for in-app items. startPurchase asks the store for a buy intent and, on
 * response code 0, records the request code and listener before launching the store screen. The
 * caller's onActivityResult must pass results on to handleActivityResult. That method matches the
 * request code, clears the pending state and turns the returned data into a Purchase. consume and
 * queryInventory call the store directly and report its response code through their listeners.
 * Only one purchase can be pending, so starting another replaces the earlier listener.
 */
package com.selrilix.anime.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's billing client: buys, lists and consumes in-app items through the store's billing
 * service.
 */
public class BillingHelper {

    private static final String ITEM_TYPE = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * This code marks a missing result intent or unparsable purchase data; 0 means success
     * throughout.
     */
    private static final int BAD_RESPONSE = -1002;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ErrorInfo result);
    }

    public interface OnQueryInventoryListener {
        void onQueryInventoryFinished(ErrorInfo result, Inventory inventory);
    }

    public static class IabException extends Exception {
        public IabException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final String packageName;
    /**
     * A value of -1 together with a null listener means no purchase is pending.
     */
    private int pendingRequestCode = -1;
    private OnPurchaseFinishedListener pendingListener;

    public BillingHelper(Context context) {
        packageName = context.getPackageName();
    }

    /**
     * Asks the store for the item; when the store will sell it, its buy screen is started and the
     * outcome arrives through handleActivityResult.
     */
    public void startPurchase(Activity activity, String sku, int requestCode,
                              OnPurchaseFinishedListener listener, String payload) throws IabException {
        Bundle buyIntent = BillingStore.getBuyIntent(packageName, sku, ITEM_TYPE, payload);
        int response = buyIntent.getInt(RESPONSE_CODE);
        // A nonzero code goes straight to the listener with a null purchase, and nothing is left
        // pending.
        if (response != 0) {
            listener.onPurchaseFinished(new ErrorInfo(response, "Unable to buy item " + sku), null);
            return;
        }
        pendingRequestCode = requestCode;
        pendingListener = listener;
        activity.startActivityForResult((Intent) buyIntent.getParcelable("BUY_INTENT"), requestCode);
    }

    /**
     * Returns false when the result is not the pending purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode || pendingListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = pendingListener;
        // The pending state is cleared before the listener runs, so a repeated result returns
        // false and a listener may start a new purchase.
        pendingListener = null;
        pendingRequestCode = -1;
        // A missing intent counts as BAD_RESPONSE, while an intent without the extra counts as 0.
        int response = data == null ? BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, 0);
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // A cancelled purchase with response 0 is reported as code 1, so the listener never
            // sees 0 for an incomplete purchase.
            listener.onPurchaseFinished(new ErrorInfo(response == 0 ? 1 : response, "Purchase was not completed"), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(ITEM_TYPE, data.getStringExtra("INAPP_PURCHASE_DATA"),
                    data.getStringExtra("INAPP_DATA_SIGNATURE"));
            listener.onPurchaseFinished(new ErrorInfo(0, "Success"), purchase);
        } catch (JSONException e) {
            listener.onPurchaseFinished(new ErrorInfo(BAD_RESPONSE, "Failed to parse purchase data"), null);
        }
        return true;
    }

    public void consume(Purchase purchase, OnConsumeFinishedListener listener) throws IabException {
        int response = BillingStore.consumePurchase(packageName, purchase.getToken());
        listener.onConsumeFinished(purchase, new ErrorInfo(response,
                (response == 0 ? "Consumed " : "Could not consume ") + purchase.getSku()));
    }

    public void queryInventory(OnQueryInventoryListener listener) throws IabException {
        Bundle owned = BillingStore.getPurchases(packageName, ITEM_TYPE);
        int response = owned.getInt(RESPONSE_CODE);
        Inventory inventory = new Inventory();
        if (response == 0) {
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read by the same index, so signature i belongs to purchase i. One
            // bad entry throws IabException, and the listener is then not called.
            for (int i = 0; i < data.size(); i++) {
                try {
                    inventory.addPurchase(new Purchase(ITEM_TYPE, data.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    throw new IabException("Bad purchase data from the store", e);
                }
            }
        }
        // A nonzero response is still reported, together with an empty inventory.
        listener.onQueryInventoryFinished(new ErrorInfo(response, "Inventory query"), inventory);
    }
}

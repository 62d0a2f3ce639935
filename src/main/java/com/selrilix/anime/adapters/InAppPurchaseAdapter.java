/*
 * Offers coin packs for in-app purchase and drives the billing flow through the BillingHelper held
 * in the main activity's websiteUrl field. One shared instance is built lazily. Its constructor
 * takes the favorite records from AppState.playbackRecords as the rows, then queries the store
 * inventory and consumes the first owned purchase it finds for one of them. Tapping a row starts a
 * purchase whose product id is the record's getThumbnailUrl() value. On success, purchaseListener
 * shows a blocking dialog, hands the purchase to handlePurchase and then consumes it, while
 * consumeListener only logs the outcome.
 */
package com.selrilix.anime.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.selrilix.anime.bean.PlaybackRecord;
import com.selrilix.anime.fragments.item.CoinsItem;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.ErrorInfo;
import com.selrilix.anime.utils.Inventory;
import com.selrilix.anime.utils.Purchase;

import java.util.ArrayList;

public class InAppPurchaseAdapter extends BaseAdapter {

    private static final String TAG = "ContentValues";

    /**
     * Created on the first getInstance call and then kept in this static field. The rows are fixed
     * when it is constructed, so records marked favorite later do not show up in it.
     */
    private static InAppPurchaseAdapter instance;
    /**
     * Holds the most recent success dialog; each successful purchase replaces it.
     */
    public static android.app.AlertDialog dialog = null;

    public static InAppPurchaseAdapter getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseAdapter();
        }
        return instance;
    }

    com.selrilix.anime.utils.BillingHelper.OnPurchaseFinishedListener purchaseListener
            = new com.selrilix.anime.utils.BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ErrorInfo result, final Purchase purchase) {

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // With no billing helper in websiteUrl, the purchase result is ignored.
            if (AppState.getMainActivity().websiteUrl == null) {
                return;
            }
            // The fixed receipt is a literal JSON string. Any exception while building or
            // consuming it is printed, and the error text still reaches showPurchaseError.
            if (result.isFailure()) {
                // On failure, consume the static test purchase
                try {
                    Purchase p = new Purchase("inapp", "{\"packageName\":\"com.example.animeviewer\",\"orderId\":\"transactionId.android.test.purchased\",\"productId\":\"android.test.purchased\",\"developerPayload\":\"inapp\",\"purchaseTime\":0,\"purchaseState\":0,\"purchaseToken\":\"inapp:com.example.animeviewer:android.test.purchased\"}", "");
                    AppState.getMainActivity().websiteUrl.consume(p, new com.selrilix.anime.utils.BillingHelper.OnConsumeFinishedListener() {

                        @Override
                        public void onConsumeFinished(Purchase purchase, ErrorInfo result) {
                            Log.d("TAG", "Result: " + result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppState.getMainActivity().showPurchaseError(result.toString());
                return;
            } else {
                Log.d(TAG, "Purchase successful.");

                Log.d(TAG, "Purchase is gas. Starting gas consumption.");
                try {
                    dialog = new android.app.AlertDialog.Builder(AppState.getMainActivity()).create();
                    // Back presses and outside taps cannot cancel the dialog. Whenever it is
                    // dismissed, the activity's onBackPressed runs.
                    dialog.setCancelable(false);
                    dialog.setTitle("SUCCESS");
                    dialog.setMessage("It may take few minutes to add coins to your account , Please do not close this screen");
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AppState.getMainActivity().onBackPressed();
                        }
                    });
                    dialog.show();
                    // The purchase goes to handlePurchase before it is consumed with
                    // consumeListener. If consume throws IabException, the trace is printed and
                    // the dialog stays on screen.
                    AppState.getMainActivity().handlePurchase(purchase);
                    AppState.getMainActivity().websiteUrl.consume(purchase, consumeListener);
                    return;
                } catch (com.selrilix.anime.utils.BillingHelper.IabException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    com.selrilix.anime.utils.BillingHelper.OnConsumeFinishedListener consumeListener =
            new com.selrilix.anime.utils.BillingHelper.OnConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, ErrorInfo result) {
                    // Only logs the outcome: success and failure both leave all state unchanged.
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (AppState.getMainActivity().websiteUrl == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        Log.d(TAG, "Consumption successful. Provisioning.");
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };

    /**
     * Consumes each owned purchase whose product id matches a row in products. The constructor
     * assigns a different listener to this field before it starts the query.
     */
    com.selrilix.anime.utils.BillingHelper.OnQueryInventoryListener inventoryListener
            = new com.selrilix.anime.utils.BillingHelper.OnQueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(ErrorInfo result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (AppState.getMainActivity().websiteUrl == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Toast.makeText(AppState.getMainActivity(), "Failed to query inventory: " + result, Toast.LENGTH_LONG).show();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // This loop consumes every matching purchase, while the constructor's version stops
            // after the first.
            for (PlaybackRecord playbackRecord : products) {
                if (inventory.getPurchase(playbackRecord.getThumbnailUrl()) != null) {
                    Log.d(TAG, "We have Coins. Consuming it.");
                    try {
                        AppState.getMainActivity().websiteUrl.consume(inventory.getPurchase(playbackRecord.getThumbnailUrl()), consumeListener);
                    } catch (com.selrilix.anime.utils.BillingHelper.IabException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Field initializers run before this body whatever their place in the class, so products is
     * already an empty list here even though it is declared below.
     */
    InAppPurchaseAdapter() {
        // Only records marked favorite become purchasable rows, kept in AppState.playbackRecords
        // order.
        for (PlaybackRecord playbackRecord : AppState.playbackRecords) {
            if (playbackRecord.isFavorite()) {
                products.add(playbackRecord);
            }
        }
        // This listener replaces the field-initialized one. It consumes the first owned purchase
        // that matches a favorite record and returns, so at most one purchase is consumed per
        // query. An IabException also ends the scan.
        inventoryListener = new com.selrilix.anime.utils.BillingHelper.OnQueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(ErrorInfo result,
                                                 Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");
                if (AppState.getMainActivity().websiteUrl == null) {
                    return;
                }

                // Is it a failure?
                if (result.isFailure()) {
                    Toast.makeText(AppState.getMainActivity(), "Failed to query inventory: " + result, Toast.LENGTH_LONG).show();
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");

                for (PlaybackRecord playbackRecord : AppState.playbackRecords) {
                    if (playbackRecord.isFavorite()) {
                        if (inventory.getPurchase(playbackRecord.getThumbnailUrl()) != null) {
                            Log.d(TAG, "We have Coins. Consuming it.");
                            try {
                                AppState.getMainActivity().websiteUrl.consume(inventory.getPurchase(playbackRecord.getThumbnailUrl()), consumeListener);
                                return;
                            } catch (com.selrilix.anime.utils.BillingHelper.IabException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }

                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        };
        try {
            // The inventory query starts during construction, so getInstance needs websiteUrl
            // already set on the main activity. An IabException is printed and construction still
            // completes.
            AppState.getMainActivity().websiteUrl.queryInventory(inventoryListener);
        } catch (com.selrilix.anime.utils.BillingHelper.IabException e) {
            e.printStackTrace();
        }
    }

    ArrayList<PlaybackRecord> products = new ArrayList<PlaybackRecord>();

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup group) {
        LayoutInflater vi = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PlaybackRecord record = products.get(position);
        // A new CoinsItem builds each row, and the recycled view argument is overwritten.
        CoinsItem item = new CoinsItem(record);
        view = item.createView(vi, group, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The request code is the current time in milliseconds modulo 10000, so it
                    // lies between 0 and 9999; at 123456 ms it is 3456.
                    AppState.getMainActivity().websiteUrl.startPurchase(AppState.getMainActivity(),
                            record.getThumbnailUrl(), (int) (System.currentTimeMillis() % 10000), purchaseListener, "");
                } catch (com.selrilix.anime.utils.BillingHelper.IabException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}

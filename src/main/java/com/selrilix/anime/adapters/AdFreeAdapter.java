package com.selrilix.anime.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrilix.anime.bean.DownloadEntry;
import com.selrilix.anime.fragments.item.CoinsOfferItem;
import com.selrilix.anime.services.BuyAdFreeService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.RequestEncoder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the entries of AppState.animeEntries that report isDownloaded() as offers; tapping one
 * sends a purchase request.
 */
public class AdFreeAdapter extends BaseAdapter {
    ArrayList<DownloadEntry> items = new ArrayList<>();
    private static AdFreeAdapter instance;
    /**
     * The item list is captured once here. Later changes to AppState.animeEntries or to download
     * state are not seen by the shared instance.
     */
    AdFreeAdapter() {
        for (DownloadEntry entry : AppState.animeEntries) {
            if (entry.isDownloaded())
                items.add(entry);
        }
    }
    /**
     * Lazily created without locking; the items are fixed at the first call.
     */
    public static AdFreeAdapter getInstance() {
        if (instance == null)
            instance = new AdFreeAdapter();
        return instance;
    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) AppState.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final DownloadEntry entry = items.get(position);
        CoinsOfferItem offerItem = new CoinsOfferItem(entry);
        View rootView = offerItem.createView(inflater, parent, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty AppState.appVersionName with AppState.loading set sends the request.
                // Non-empty without loading shows payment-unreachable. Null or empty shows the
                // sign-in prompt.
                if (AppState.appVersionName != null && AppState.appVersionName.length() > 0 && AppState.loading) {
                    AppState.getMainActivity().showProcessingDialog();
                    JSONObject parent = new JSONObject();
                    try {
                        parent.put("email",AppState.appVersionName);
                        parent.put("device_id", AppState.getDeviceId());
                        parent.put("sku", entry.getAnimeName());
                        // The current time in milliseconds goes under "key", so each tap builds a
                        // different request.
                        parent.put("key", System.currentTimeMillis());
                        Intent buyItemIntent = new Intent(AppState.getMainActivity(), BuyAdFreeService.class);
                        buyItemIntent.putExtra("data", RequestEncoder.buildEncodedRequest(parent));
                        AppState.getMainActivity().startService(buyItemIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (AppState.appVersionName != null && AppState.appVersionName.length() > 0)
                    AppState.getMainActivity().showPaymentUnreachable();
                else
                    AppState.getMainActivity().showSignInPrompt();
            }
        });
        return rootView;
    }
}

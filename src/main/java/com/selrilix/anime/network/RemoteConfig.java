/*
 * Loads the app's remote configuration and other server JSON; every body is passed through
 * DeflateUtils.inflateToString before parsing. fetchConfig copies config values into AppState and
 * AppPreferences and checks the signature field. After that it signals the main activity and
 * starts the anime list service, while getConfig serves the stored object once a fetch has set the
 * loaded flag. loadCachedJson keeps a downloaded file in app storage and downloads it again only
 * when the caller's hash changes. The HTTP client is picked by Android SDK level, and most steps
 * need AppState's main activity to be set.
 */
package com.selrilix.anime.network;

import android.content.Intent;
import android.os.Build;

import com.selrilix.anime.MainActivity;
import com.selrilix.anime.services.AnimeListService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AppPreferences;
import com.selrilix.anime.utils.DeflateUtils;
import com.selrilix.anime.utils.SignatureVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    private static JSONObject config = null;
    private static boolean loaded=false;

    /**
     * Once a fetch has passed the hold_url step, this returns the stored object without fetching
     * again; that object is null if the fetch found no version key.
     */
    public static JSONObject getConfig() throws IOException, JSONException {
        if (loaded) {
            return config;
        } else {
            return fetchConfig();
        }
    }

    public static JSONObject fetchConfig() throws IOException, JSONException {
        InputStream originFile;
        String fContents;

        HttpFetcher httpFetcher = new HttpFetcher();

        // Above Froyo (API 8) connectStream is used, which returns null for a non-200 status, and
        // that null is passed on to inflateToString as it is; older levels use the Apache client.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            originFile = httpFetcher.connectStream("http://www.config-host.example/config/709b0e89c20222681d560bc32b4ee7e1.anime");
        } else {
            originFile = httpFetcher.fetchStream("http://www.config-host.example/config/709b0e89c20222681d560bc32b4ee7e1.anime");
        }
        fContents = DeflateUtils.inflateToString(originFile);
        config = new JSONObject(fContents);
        // broadcast, hold, update_url and hold_url fall back to fixed defaults when missing, so
        // stale values from an earlier fetch do not survive; video_link keeps its previous value
        // when absent.
        if(config.has("broadcast")) {
            AppState.broadcastMode=config.getInt("broadcast");
        } else {
            AppState.broadcastMode=0;
        }

        if(config.has("video_link")) {

            AppState.setVideoLinkUrl(config.getString("video_link"));
        }

        if(config.has("hold")) {
            AppState.maintenanceHold=config.getBoolean("hold");
        } else {
            AppState.maintenanceHold=false;
        }
        if(config.has("update_url")) {
            AppState.websiteUrl=config.getString("update_url");
        } else {
            AppState.websiteUrl="http://www.vendor-site.example/";
        }


        if(config.has("hold_url")) {
            AppState.holdUrl=config.getString("hold_url");
        } else {
            AppState.holdUrl="http://www.vendor-site.example/";
        }

        // loaded becomes true here, before the version check, so it stays true even when the
        // method then returns null.
        if (!loaded) {
            loaded = true;
        }
        // Without a version key the fetch stops here: config is cleared and null returned, and the
        // keys below, the signature check and the service start are all skipped.
        if(config.has("version")) {
            AppState.latestVersionCode=config.getInt("version");
        } else {
            config = null;
            return config;
        }
        if(config.has("account_info_url")) {
        	AppState.accountDetailsUrl=config.getString("account_info_url");
        }
        if(config.has("device_info_url")) {
        	AppState.deviceInfoUrl=config.getString("device_info_url");
        }
        if(config.has("offline_support")) {
            AppPreferences.setOfflineVideoSupport(config.getBoolean("offline_support"));
        }
        if(config.has("myaccount_support")) {
            AppPreferences.setMyAccountSupport(config.getBoolean("myaccount_support"));
        }
        // These three values are stored in AppState fields whose names differ from the config
        // keys: buy_adfree_url goes to accountEmail, buy_video_url to accountName and
        // payment_verify_url to pendingMessage.
        if(config.has("buy_adfree_url")) {
        	AppState.accountEmail=(config.getString("buy_adfree_url"));
        }
        if(config.has("buy_video_url")) {
        	AppState.accountName=(config.getString("buy_video_url"));
        }
        if(config.has("payment_verify_url")) {
        	AppState.pendingMessage=(config.getString("payment_verify_url"));
        }

        // signature is required; a missing key throws JSONException out of the method after all
        // the settings above have already been applied.
        String signature=config.getString("signature");
        try{

            // A failed check signals the tamper handler and returns without starting the service.
            // An exception during the check also signals it, but then execution continues to the
            // steps below.
            if (!new SignatureVerifier().verifySignature(AppState.getMainActivity(),signature)) {

                MainActivity.tamperHandler.obtainMessage().sendToTarget();

                return config;

            }

        }catch (Exception e) {
            e.printStackTrace();

            MainActivity.tamperHandler.obtainMessage().sendToTarget();
        }

        // Reached after a passed check or a caught exception: notifies the maintenance handler,
        // then has the main activity start AnimeListService with the tag extra set to anime_list.
        MainActivity.maintenanceHandler.obtainMessage().sendToTarget();
        Intent intent = new Intent(AppState.getMainActivity(), AnimeListService.class);
        intent.putExtra("tag", "anime_list");
        AppState.getMainActivity().startService(intent);

        return config;
    }




    /**
     * Downloads and inflates one document on every call, with no caching.
     */
    public static JSONObject fetchJson(String strUrl) throws IOException, JSONException {
        InputStream originFile = openStream(strUrl);
        String fContents = DeflateUtils.inflateToString(originFile);
        return new JSONObject(fContents);
    }
    /**
     * The cache file is named after the MD5 of key, and the last stored hash lives in preferences
     * under the same key; hash must not be null because equals is called on it. For example, a
     * call with h2 while h1 is stored downloads the file and stores h2, and a second call with h2
     * only reads the file.
     */
    public static JSONObject loadCachedJson(String strUrl,String key,String hash) throws IOException, JSONException {
    	 String fileName = AppState.hashMd5(key);
         String dbHash=AppPreferences.getString2(key);
         String filePath=AppState.getMainActivity().getFilesDir() + File.separator + fileName;
         File finalFile = new File(filePath);
    	 
    	// Download again when the stored hash differs or the cached file is missing
    	if(!hash.equals(dbHash)||!finalFile.exists()){
    		InputStream is= openStream(strUrl);
    		OutputStream out = new FileOutputStream(filePath);
    		byte[] buf = new byte[1024];
    		int len;
    		while((len=is.read(buf))!=-1){
    		    out.write(buf,0,len);
    		}
    		is.close();
    		out.flush();
    		out.close();
           	// The new hash is saved only after the file has been fully written, so a failed
           	// download keeps the old hash and the next call tries again.
           	AppPreferences.putString(key, hash);	

    	}
        // The file holds the body exactly as downloaded, so it is inflated again on every read.
        InputStream originFile2 = new FileInputStream(filePath);
        String fContents = DeflateUtils.inflateToString(originFile2);
        return new JSONObject(fContents);
    
    }
        	    
        	    
    /**
     * Uses the same SDK-level choice as fetchConfig; on newer levels a null result means the
     * server answered with a status other than 200.
     */
    public static InputStream openStream(String strUrl) throws IOException {
        InputStream originFile;
        HttpFetcher httpFetcher = new HttpFetcher();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

            originFile = httpFetcher.connectStream(strUrl);
        } else {
            originFile = httpFetcher.fetchStream(strUrl);
        }
        return originFile;
    }



}

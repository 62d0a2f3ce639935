/*
 * Process-wide static state shared by the app's screens. setMainActivity registers the activity,
 * and that activity is then the context for the lazily built ExoPlayer data source factory, the
 * cached Android device id and getAppContext, so it must run before any of those. The class also
 * keeps a string-keyed flag map, an MD5 hex helper, fixed service URLs, session and account
 * strings, and public lists and maps of products, episodes, downloads and playback records that
 * other code reads and writes directly.
 */
package com.selrilix.anime.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrilix.anime.MainActivity;
import com.selrilix.anime.bean.AnimeProduct;
import com.selrilix.anime.bean.ApiRequest;
import com.selrilix.anime.bean.DownloadEntry;
import com.selrilix.anime.bean.EpisodeProduct;
import com.selrilix.anime.bean.PlaybackRecord;
import com.selrilix.anime.bean.SeriesInfo;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.item.OfflineEpisodeDownloadItem;
import com.selrilix.anime.fragments.item.OfflineEpisodeFragment;
import com.selrilix.anime.utils.ConcatenatingSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.vungle.publisher.VunglePub;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Everything here is static, so all values live for the whole process and are shared by every
 * caller.
 */
public class AppState {
    private static MainActivity mainActivity;
    private static String deviceId = null;
	public static String downloadDirectory;
    public static ConcatenatingSource playlist;
    public static String googleAccountId;

public static String currentEpisodeId;
	public static int selectedTabIndex;

private static DataSource.Factory dataSourceFactory;
	private static ExtractorsFactory extractorsFactory;
	public static String cacheDirectory;


	private static AnimeDatabaseHelper cacheManager = null;
	private static ImageLoadingListener activityCallback;

    private static boolean favoritesSynced;

	private static boolean networkAvailable = false;

private static String accountId;

	private static String sessionToken;
	private static String displayName;
	private static String remoteFavorites;

	private static String favoriteToRemove;
	private static String videoLinkUrl;

	private static String linkEpisodeId;
	private static ApiRequest videoLinks;


	/**
	 * Each service URL ends with an empty data query parameter, so a value appended straight after
	 * it becomes that parameter.
	 */
	private static String favoritesListUrl = "http://mirror.service.example/GetFavoritesList?data=";
	private static String addFavoriteUrl = "http://mirror.service.example/AddToFavorites?data=";
	private static String removeFavoriteUrl = "http://mirror.service.example/RemoveFromFavorites?data=";


	/**
	 * Starts as an empty string rather than null.
	 */
	public static String favoriteLocations = "";


    public static int broadcastMode;



	// shared state accessors
	public static void setActivityCallback(ImageLoadingListener cb) {
		activityCallback = cb;
	}

	/**
	 * Also registers the activity as the image-loading listener, so MainActivity has to implement
	 * ImageLoadingListener.
	 */
	public static void setMainActivity(MainActivity activity) {
		mainActivity = activity;
		setActivityCallback(activity);
	}

	public static void setVideoLinks(ApiRequest request) {
		videoLinks = request;
	}

	public static ApiRequest getVideoLinks() {
		return videoLinks;
	}

    public static void setFavoritesSynced(boolean enabled) {
        favoritesSynced = enabled;
    }
	/**
	 * Writes the public connected field declared further down, which other code can also assign
	 * directly.
	 */
	public static void setConnected(boolean val) {
		connected = val;
	}

	public static boolean isConnected() {
		return connected;
	}
	public static boolean isFavoritesSynced() {
		return favoritesSynced;
	}

	/**
	 * Built once and cached, using the registered activity both as its context and to form the
	 * user agent, so setMainActivity must have run first. Later calls to setMainActivity do not
	 * rebuild it.
	 */
	public static DataSource.Factory getDataSourceFactory() {
		if (dataSourceFactory == null) {
			dataSourceFactory = new DefaultDataSourceFactory(
					getMainActivity(),
					Util.getUserAgent(getMainActivity(), "Anime"),
					new DefaultBandwidthMeter()
			);
		}
		return dataSourceFactory;
	}

	public static void setNetworkAvailable(boolean val) {
		networkAvailable = val;
	}

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}



	/**
	 * Marking a key stores TRUE, which replaces any earlier value for that key.
	 */
	public static void markFlag(String key) {
		flagsByKey.put(key, Boolean.TRUE);
	}

	public static String getFavoritesListUrl() {
		return favoritesListUrl;
	}

	public static String getAddFavoriteUrl() {
		return addFavoriteUrl;
	}

	public static String getRemoveFavoriteUrl() {
		return removeFavoriteUrl;
	}

	public static String getSessionToken() {
		return sessionToken;
	}

	public static void setSessionToken(String token) {
		sessionToken = token;
	}

	public static String getDisplayName() {
		return displayName;
	}

	public static void setDisplayName(String token) {
		displayName = token;
	}

	public static String getAccountId() {
		return accountId;
	}

	public static void setAccountId(String id) {
		accountId = id;
	}


	public static String getVideoLinkUrl() {
		return videoLinkUrl;
	}

	public static void setVideoLinkUrl(String query) {
		videoLinkUrl = query;
	}

	// MD5 hex digest; returns the input unchanged if MD5 is unavailable
	public static String hashMd5(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so input with non-ASCII characters
			// hashes according to that charset.
			byte[] bytes = digest.digest(input.getBytes());
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				// & 0xff turns the signed byte into 0..255, | 0x100 forces three hex digits, and
				// substring(1, 3) keeps the last two. A byte of 0x0a gives 0x10a, then "10a", then
				// "0a"; a byte of -1 gives 0x1ff and then "ff".
				hexString.append(Integer.toHexString(bytes[i] & 0xff | 0x100).substring(1, 3));
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			// fall through and return the input
		}
		return input;
	}

	private static boolean adPlayable = false;
	public static void setAdPlayable(boolean enabled) {
		adPlayable = enabled;
	}

	public static boolean isAdPlayable() {
		return adPlayable;
	}

	public static void setFavoriteToRemove(String token) {
		favoriteToRemove = token;
	}

	public static String getFavoriteToRemove() {
		return favoriteToRemove;
	}
	public static void setRemoteFavorites(String url) {
		remoteFavorites = url;
	}

	public static String getLinkEpisodeId() {
		return linkEpisodeId;
	}

	public static void setLinkEpisodeId(String url) {
		linkEpisodeId = url;
	}

	/**
	 * Created on first use and then reused; unlike the data source factory, it needs no activity.
	 */
	public static ExtractorsFactory getExtractorsFactory() {
		if (extractorsFactory == null) {
			extractorsFactory = new DefaultExtractorsFactory();
		}
		return extractorsFactory;
	}

	/**
	 * A key that was never marked reads as false.
	 */
	public static boolean isFlagged(String key) {
		if (!flagsByKey.containsKey(key)) return false;
		return flagsByKey.get(key);
	}

	/**
	 * Stores FALSE instead of removing the key, so the key remains in the map but isFlagged
	 * returns false for it.
	 */
	public static void clearFlag(String key) {
		flagsByKey.put(key, Boolean.FALSE);
	}

	public static ImageLoadingListener getActivityCallback() {
		return activityCallback;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Throws NullPointerException if setMainActivity has not been called yet.
	 */
	public static Context getAppContext() {
		return mainActivity.getApplicationContext();
	}

	/**
	 * Read from the secure settings once through the activity's content resolver and then cached
	 * for the rest of the process.
	 */
	public static String getDeviceId() {
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}
    // --- data fields ---
    public static final VunglePub adProvider = VunglePub.getInstance();
    public static String holdUrl = "http://www.fb.com/ExamplePage";
    public static boolean maintenanceHold = false;
    public static String pendingMessage = "";
    public static String deviceModel = "Unknown";
    public static String appVersionName = "";
    public static boolean premiumUser = false;
    public static boolean autoPlay = true;
    public static long requestTimeoutMs = 10000L;
    /**
     * Starts at -1, which is not a valid list index.
     */
    public static int downloadingEpisodeIndex = -1;
    /**
     * Download items and download fragments are kept in separate maps keyed by string.
     */
    public static Map<String, OfflineEpisodeDownloadItem> downloadItems = new HashMap<>();
    public static Map<String,OfflineEpisodeFragment> downloadTasks = new HashMap<>();
	public static  EpisodeProduct currentEpisode ;

    /**
     * Mutable public lists; every holder of a reference shares the same list.
     */
    public static ArrayList<Boolean> remoteStreamFlags = new ArrayList<>();
    public static ArrayList<EpisodeProduct> episodeList = new ArrayList<>();
    public static ArrayList<DownloadEntry> animeEntries = new ArrayList<>();
    public static boolean loading = false;
    public static boolean refreshing = false;
    public static boolean connected = false;
    public static String accountDetailsUrl = "http://mirror.service.example/GetAccountDetailService?data=";
	public static String accountName = "";
	public static String accountEmail = "";
    public static String userEmail;
    public static String resolvedVideoUrl;
    public static String currentEpisodeUrl;
	public static String websiteUrl = "http://www.studio.example";
public static Bitmap placeholderBitmap = null;
	public static Bitmap defaultBitmap = null;
    public static boolean loggedIn;
	public static boolean advancedOptionsShown = false;

    /**
     * Series details cached by string key for the life of the process.
     */
    public static HashMap<String,SeriesInfo> seriesCache = new HashMap<>();
	public static ArrayList<PlaybackRecord> playbackRecords = new ArrayList<>();
	public static HashMap<String,String> genreLocations = new HashMap<>();
    public static HashMap<String,AnimeProduct> productsById = new HashMap<>();
    /**
     * Backs markFlag, isFlagged and clearFlag, but because it is public, code can also put values
     * into it directly.
     */
    public static HashMap<String,Boolean> flagsByKey = new HashMap<>();
    public static ArrayList<AnimeProduct> allProducts = new ArrayList<>();
    public static ArrayList<AnimeProduct> latestProducts = new ArrayList<>();
    public static ArrayList<AnimeProduct> featuredProducts = new ArrayList<>();
	public static ArrayList<AnimeProduct> topProducts = new ArrayList<>();

	public static boolean hasUpdate = false;

    public static int latestVersionCode;
	public static Handler mainHandler;
	public static String deviceInfoUrl;
}

/*
 * Robolectric tests of episode downloads and the My Device screen. They cover the price dialog and
 * rewarded ad that record a pending download, the error, unavailable and unfilled-ad cases, the
 * in-progress list that fetches a file, and the Offline videos list with playback, deletion and
 * search. A @Before starts the app for each test. Helpers move by navigation id, open the first
 * title's episodes, switch My Device to its second tab, and seed OfflineVideoStore with finished
 * downloads whose files sit in the app's files directory under the hashed URL. The shadowed
 * ResultReceiver posts results to the receiver's handler, so download progress runs on the main
 * looper.
 */
package com.selrilix.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selrilix.anime.fragments.offline.DownloadedEpisodesFragment;
import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineTest.PostingResultReceiver.class)
public class OfflineTest {

    private static final String VIDEOS = "http://media.service.example/videos/";
    /**
     * EP1 is episode 1 of Alpha Story, the first title in Anime List, and it is used both as the
     * purchase key and as the access file.
     */
    private static final String EP1 = VIDEOS + "alpha-story-1.mp4";

    /**
     * Robolectric's ResultReceiver calls onReceiveResult on the sender's thread; Android posts it to
     * the receiver's Handler, as DownloadService's progress reports expect.
     */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        @RealObject ResultReceiver real;

        @Implementation
        protected void send(int code, Bundle data) {
            // mHandler is the handler given to the constructor. When it is null, Android calls
            // onReceiveResult at once, which deliver.run() matches.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ClassParameter.from(int.class, code), ClassParameter.from(Bundle.class, data));
            if (handler != null) handler.post(deliver); else deliver.run();
        }
    }

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = AppHost.startApp();
    }

    @Test
    public void downloadIconShowsBackendPriceAndTheRewardedAdStoresAPendingDownload() throws Exception {
        ListView episodes = openEpisodes();
        // Tapping episode 0's thumbnail asks the backend for the price. The dialog title and the
        // message with price 5 come from that reply.
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.episode_thumbnail).performClick();
        AppHost.settle();

        AlertDialog price = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(price.isShowing());
        assertEquals("Download Episode 1", shadowOf(price).getTitle().toString());
        assertEquals(activity.getString(R.string.download_price_message, "5"), shadowOf(price).getMessage().toString());
        // Confirming plays the rewarded ad, and its reward stores a pending purchase: an access
        // file set, not downloaded, and listed on My Device's first tab.
        price.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertFalse(OfflineVideoStore.getInstance().isDownloaded(EP1));
        assertEquals(EP1, OfflineVideoStore.getInstance().getAccessFile(EP1));
        nav(3);
        assertEquals(Arrays.asList("Episode 1"), titles(list()));
    }

    @Test
    public void aPriceRequestAnsweredNotFoundEndsInTheErrorDialog() throws Exception {
        // Pointing the price URL at a path the server does not know makes the price request come
        // back as not found.
        RemoteConfig.getConfig().put("video_price", "http://mirror.service.example/NoSuchPrice?id=");
        ListView episodes = openEpisodes();
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.episode_thumbnail).performClick();
        AppHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_occured), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void comingSoonEpisodeShowsUnavailableAndStoresNothing() throws Exception {
        ListView episodes = openEpisodes();
        // The last row of Alpha Story's episode list is the coming-soon episode.
        int last = episodes.getAdapter().getCount() - 1;
        episodes.getAdapter().getView(last, null, episodes).findViewById(R.id.episode_thumbnail).performClick();
        AppHost.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unavailable), shadowOf(dialog).getMessage().toString());
        // getPendingEpisodes returns null, not an empty list, when nothing is pending.
        assertNull(OfflineVideoStore.getInstance().getPendingEpisodes());
    }

    @Test
    public void unfilledAdColonyRequestSwitchesToVungleIncentivizedAd() throws Exception {
        ListView episodes = openEpisodes();
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.episode_thumbnail).performClick();
        AppHost.settle();
        int[] vunglePlays = {0};
        // The listener counts each play reported by the ad provider, so the count shows whether
        // the fallback played.
        AppState.adProvider.setEventListeners(playable -> vunglePlays[0]++);
        // No AdColony fill: the stand-in fills only zones it was configured with.
        Set<?> zones = ReflectionHelpers.getStaticField(com.adcolony.sdk.AdColony.class, "zones");
        // Clearing AdColony's static zone set through reflection leaves the ad request with no
        // zone to fill.
        zones.clear();

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertEquals("Switching to next ad network", ShadowToast.getTextOfLatestToast());
        assertEquals(1, vunglePlays[0]);
    }

    @Test
    public void tappingInProgressIconDownloadsTheFileAndMovesTheEpisodeToOfflineVideos() throws Exception {
        // A purchase with no local location or status shows as in progress, and tapping its
        // thumbnail starts the download.
        OfflineVideoStore.getInstance().insertPurchase(EP1, "Episode 1", "0", "no@no.com", EP1, "1");
        nav(3);
        ListView inProgress = list();
        View row = inProgress.getAdapter().getView(0, null, inProgress);
        row.findViewById(R.id.offline_episode_thumbnail).performClick();
        AppHost.settle();

        // row is the view built before the tap, and it shows 100%, so the progress reports reached
        // that same view object.
        assertEquals("100%", ((TextView) row.findViewById(R.id.download_percentage)).getText().toString());
        assertTrue("stored as downloaded", OfflineVideoStore.getInstance().isDownloaded(EP1));
        File file = new File(OfflineVideoStore.getInstance().getLocalLocation(EP1));
        // The download lands directly in the app's files directory with the full length the server
        // sent.
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), file.getParentFile());
        assertEquals(49152, file.length());

        // My Device stays open: both lists follow the store.
        assertEquals(Arrays.asList(), titles(inProgress));
        assertTrue(activity.findViewById(R.id.episode_list_no_data_view).isShown());
        ListView offline = offlineVideos();
        assertTrue("search box", AppHost.shown(activity, R.id.episode_search_toolbar) != null);
        assertEquals(Arrays.asList("Episode 1"), titles(offline));
    }

    @Test
    public void downloadAnswered404StaysPendingWithoutAFile() throws Exception {
        String missing = VIDEOS + "alpha-story-99.mp4";
        OfflineVideoStore.getInstance().insertPurchase(missing, "Episode 99", "0", "no@no.com", missing, "1");
        nav(3);
        ListView inProgress = list();
        inProgress.getAdapter().getView(0, null, inProgress).findViewById(R.id.offline_episode_thumbnail).performClick();
        AppHost.settle();

        assertFalse("not counted as done", OfflineVideoStore.getInstance().isDownloaded(missing));
        // With no location stored, getLocalLocation returns the text "null" rather than a null
        // reference.
        assertEquals("null", OfflineVideoStore.getInstance().getLocalLocation(missing));
        // No file exists under the hashed URL name, the name a finished download would have, so a
        // 404 leaves no partial file.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), AppState.hashMd5(missing)).exists());
        nav(3);
        assertEquals(Arrays.asList("Episode 99"), titles(list()));
    }

    @Test
    public void tappingAnOfflineVideoPlaysItsLocalFile() throws Exception {
        openEpisodes(); // a title's episode list, re-filtered when Offline videos loads, keeps its own chain
        storeDownloaded("alpha-story-1", "Episode 1", "1");
        File second = storeDownloaded("alpha-story-2", "Episode 2", "2");
        nav(3);
        ListView offline = offlineVideos();
        // Rows come in the reverse of the order stored, which here is also descending date.
        assertEquals(Arrays.asList("Episode 2", "Episode 1"), titles(offline));

        offline.getAdapter().getView(0, null, offline).performClick();
        AppHost.settle();

        assertEquals("Episode 2", ((TextView) AppHost.shown(activity, R.id.episode_detail_title)).getText().toString());
        assertEquals("file://" + second.getAbsolutePath(),
                ((TextView) AppHost.shown(activity, R.id.episode_detail_address)).getText().toString());
    }

    @Test
    public void longPressDeleteRemovesTheStoredRowAndTheFile() throws Exception {
        File first = storeDownloaded("alpha-story-1", "Episode 1", "1");
        File second = storeDownloaded("alpha-story-2", "Episode 2", "2");
        nav(3);
        ListView offline = offlineVideos();
        // performLongClick returns true only if a long-click listener handled it. That listener
        // asks to confirm deleting the top row, Episode 2.
        assertTrue(offline.getAdapter().getView(0, null, offline).performLongClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Episode 2 ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        // After deletion the stored row is gone, so getAccessFile returns null, unlike a pending
        // row, where it holds the URL.
        assertNull(OfflineVideoStore.getInstance().getAccessFile(VIDEOS + "alpha-story-2.mp4"));
        assertFalse("deleted file", second.exists());
        assertTrue("other file kept", first.exists());
        assertEquals(Arrays.asList("Episode 1"), titles(offline));
    }

    @Test
    public void searchBoxFiltersOfflineVideos() throws Exception {
        storeDownloaded("alpha-story-1", "Episode 1", "1");
        storeDownloaded("alpha-story-2", "Episode 2", "2");
        storeDownloaded("alpha-story-12", "Episode 12", "3");
        nav(3);
        ListView offline = offlineVideos();
        SearchView search = AppHost.shown(activity, R.id.episode_search_toolbar);

        // Matching ignores case and finds substrings: "EPISODE 1" keeps Episodes 12 and 1, "2"
        // keeps Episodes 12 and 2, and an empty query brings back all three.
        search.setQuery("EPISODE 1", false);
        assertEquals(Arrays.asList("Episode 12", "Episode 1"), awaitTitles(offline, "Episode 12", "Episode 1"));
        search.setQuery("2", false);
        assertEquals(Arrays.asList("Episode 12", "Episode 2"), awaitTitles(offline, "Episode 12", "Episode 2"));
        search.setQuery("", false);
        assertEquals(Arrays.asList("Episode 12", "Episode 2", "Episode 1"),
                awaitTitles(offline, "Episode 12", "Episode 2", "Episode 1"));
    }

    @Test
    public void myDeviceSaysAdsAreShownInRedByDefault() throws Exception {
        nav(3);
        TextView adFree = AppHost.shown(activity, R.id.ad_free_text);
        assertEquals(activity.getString(R.string.text_ad_available), adFree.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), adFree.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.ad_free_expiry).isShown());
    }

    /**
     * Navigation ids used here: 2 is Anime List and 3 is My Device.
     */
    private static void nav(int index) throws Exception {
        MainActivity.navigationView.getMenu().performIdentifierAction(index, 0);
        AppHost.settle();
    }

    /** Anime List, first title (Alpha Story), its Episodes tab. */
    private ListView openEpisodes() throws Exception {
        nav(2);
        ListView anime = AppHost.shown(activity, R.id.anime_list);
        anime.getAdapter().getView(0, null, anime).performClick();
        AppHost.settle();
        return list();
    }

    private ListView offlineVideos() throws Exception {
        ((TabLayout) AppHost.shown(activity, R.id.tabs_my_device)).getTabAt(1).select();
        AppHost.settle();
        return list();
    }

    private ListView list() {
        // The same episode_list id serves a title's episode tab and both My Device tabs, so this
        // returns whichever of them is shown.
        return AppHost.shown(activity, R.id.episode_list);
    }

    /** A finished download as the store keeps one: the file in the app's files, status downloaded. */
    private File storeDownloaded(String slug, String title, String date) throws Exception {
        String url = VIDEOS + slug + ".mp4";
        // The file is named by the hashed URL, the name a real download uses. Sixteen bytes are
        // enough, since only its path and existence are checked.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), AppState.hashMd5(url));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        OfflineVideoStore store = OfflineVideoStore.getInstance();
        store.insertPurchase(url, title, "0", "no@no.com", url, date);
        // The location is stored before the status, so a row marked downloaded always has a file
        // path.
        store.updateLocalLocation(url, file.getAbsolutePath());
        store.updateDownloadStatus(url, "1");
        return file;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each row is built through the adapter and read from offline_episode_title_progress. A
        // list with no adapter gives an empty result, because the loop checks for that on every
        // pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.offline_episode_title_progress)).getText().toString());
        }
        return titles;
    }

    /** Filters publish from the "Filter" thread: waits until the list shows the expected rows. */
    private static List<String> awaitTitles(ListView list, String... expected) throws Exception {
        // Up to 100 rounds of 20 ms, about two seconds. Each round sleeps so the Filter thread can
        // publish, then idles the main looper to run the posted result. On timeout it returns what
        // is shown, and the caller's assert reports the difference.
        for (int i = 0; i < 100 && !titles(list).equals(Arrays.asList(expected)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return titles(list);
    }
}

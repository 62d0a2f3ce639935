/*
 * Robolectric tests of the Home screen and its three tabs, recent updates, favourites and most
 * viewed, driven through the activity that AppHost starts. Each test starts the app, moves by
 * navigation menu id or tab index, calls AppHost.settle after each action, and reads rows built
 * from the list adapters. Some tests overwrite static AppState lists or the remote config before
 * reloading Home, which steers what the next load sees. The favourite tests check the outcome in
 * two places: the local AnimeDatabaseHelper and the account's favourites list fetched back from
 * the server.
 */
package com.selrilix.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.network.RemoteConfig;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.RequestEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds the row at index from the adapter of the shown latest_update_list rather than reading
     * a child on screen. A new row is built on each call, so tests call this again after a change
     * to see the new state. The most viewed tab is read through the same id after switching tabs.
     */
    private static View row(MainActivity activity, int index) {
        ListView list = AppHost.shown(activity, R.id.latest_update_list);
        return list.getAdapter().getView(index, null, list);
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if the row has
     * no such view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * In these tests, tab 1 holds the favourites list and tab 2 the most viewed list.
     */
    private static void selectTab(MainActivity activity, int index) throws Exception {
        ((TabLayout) AppHost.shown(activity, R.id.tabs)).getTabAt(index).select();
        AppHost.settle();
    }

    @Test
    public void recentUpdatesListTheNewestTitlesAndATapOpensTheDetails() throws Exception {
        MainActivity activity = AppHost.startApp();
        ListView list = AppHost.shown(activity, R.id.latest_update_list);
        // The count comes from the adapter, so it covers every row, not only those laid out on
        // screen.
        assertEquals(6, list.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Harbor Light Academy", text(first, R.id.card_latest_item_title));
        assertEquals("Episode 5", text(first, R.id.latest_episode));

        // A click on the row opens the detail screen. The detail fragment's current key is the MD5
        // hash of "/Anime/" followed by the title.
        first.performClick();
        AppHost.settle();
        assertEquals("Harbor Light Academy", ((TextView) AppHost.shown(activity, R.id.anime_details_title)).getText().toString());
        assertEquals(AppState.hashMd5("/Anime/Harbor Light Academy"), AnimeDetailFragment.currentAnimeKey);
    }

    @Test
    public void mostViewedListsByViewsWithTheirGenres() throws Exception {
        MainActivity activity = AppHost.startApp();
        selectTab(activity, 2);
        View first = row(activity, 0);
        assertEquals("Drift Station Nine", text(first, R.id.card_latest_item_title));
        assertEquals("Sci-Fi / Drama", text(first, R.id.latest_episode));
    }

    @Test
    public void theChosenTabOutlastsAPauseAndTheTabsPagesGoWithHome() throws Exception {
        MainActivity activity = AppHost.startApp();
        selectTab(activity, 2);
        // Pause then resume keeps the same activity instance, so the chosen tab must still be
        // selected without any state restore.
        AppHost.controller.pause().resume();
        AppHost.settle();
        assertEquals("Drift Station Nine", text(row(activity, 0), R.id.card_latest_item_title));

        // A recreated activity restores Home with its pages before it shows a new Home.
        AppHost.controller.recreate();
        AppHost.settle();
        activity = AppHost.controller.get();
        // Three children, as at first start, show that restoring Home and then building a new one
        // leaves a single set of tabs.
        assertEquals(3, ((TabLayout) AppHost.shown(activity, R.id.tabs)).getChildCount());

        // Id 2 is Anime List. Switching to it must remove Home together with its tab page
        // fragments, leaving one fragment in the manager.
        MainActivity.navigationView.getMenu().performIdentifierAction(2, 0);
        AppHost.settle();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void offlineWithoutTheCatalogueHomeStopsLoadingAndMyFavesShowsTheKnownFavourite() throws Exception {
        MainActivity activity = AppHost.startApp();
        // The favourite set here on row 1, before the network goes, is the one My Faves must still
        // list offline.
        row(activity, 1).findViewById(R.id.card_item_favorite_icon).performClick();
        AppHost.settle();
        // With no active network and both cached lists emptied, Home has nothing to load. The
        // loading view must be gone and the no-data view present, as AppHost.shown returns null
        // for a view that is not shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppState.allProducts = new ArrayList<>();
        AppState.latestProducts = new ArrayList<>();
        MainActivity.navigationView.getMenu().performIdentifierAction(1, 0);
        AppHost.settle();
        assertNull(AppHost.shown(activity, R.id.card_loading_gif_view));
        assertTrue(AppHost.shown(activity, R.id.no_data_view) != null);

        selectTab(activity, 1);
        ListView faves = AppHost.shown(activity, R.id.my_favorite_list);
        assertEquals(1, faves.getCount());
        assertEquals("Clockwork Meadow", text(faves.getAdapter().getView(0, null, faves), R.id.fav_title));
    }

    @Test
    public void aRecentListAnswerWithoutAStatusEndsInTheErrorDialog() throws Exception {
        MainActivity activity = AppHost.startApp();
        // The config itself answers: valid JSON, but no "status".
        RemoteConfig.getConfig().getJSONObject("mainlist").getJSONObject("latest_update")
                .put("file", "http://www.config-host.example/config/709b0e89c20222681d560bc32b4ee7e1.anime");
        // An empty cached list makes the Home reload (id 1) request the recent updates again, this
        // time from the changed file URL.
        AppState.latestProducts = new ArrayList<>();
        MainActivity.navigationView.getMenu().performIdentifierAction(1, 0);
        AppHost.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A reply that parses as JSON but lacks a status ends in the generic error_occured
        // message.
        assertEquals(activity.getString(R.string.error_occured), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void aCardTogglesItsFavouriteAndMyFavesListsAndDeletesIt() throws Exception {
        MainActivity activity = AppHost.startApp();
        // The session token is set to the account email before any favourite change, because
        // accountFavorites reads the account under that same email.
        AppState.setSessionToken("fan@example.com");
        View card = row(activity, 1);
        ImageView icon = card.findViewById(R.id.card_item_favorite_icon);
        // assertSame checks object identity: a card that is not a favourite uses the shared
        // placeholderBitmap itself, not a copy.
        assertSame(AppState.placeholderBitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());
        icon.performClick();
        AppHost.settle();
        String key = AppState.hashMd5("/Anime/Clockwork Meadow");
        assertTrue(new AnimeDatabaseHelper(activity).isFavorite(key));
        // The card is built again after the click, and a favourite shows defaultBitmap. The
        // assertNotSame proves the two bitmaps differ, otherwise both icon checks would pass
        // whatever the state.
        ImageView redrawn = row(activity, 1).findViewById(R.id.card_item_favorite_icon);
        assertSame(AppState.defaultBitmap, ((BitmapDrawable) redrawn.getDrawable()).getBitmap());
        assertNotSame(AppState.defaultBitmap, AppState.placeholderBitmap);

        selectTab(activity, 1);
        ListView faves = AppHost.shown(activity, R.id.my_favorite_list);
        assertEquals(View.VISIBLE, faves.getVisibility());
        assertEquals(1, faves.getAdapter().getCount());
        View fave = faves.getAdapter().getView(0, null, faves);
        assertEquals("Clockwork Meadow", text(fave, R.id.fav_title));
        // The favourite is also checked on the account, not only in the local database.
        assertTrue(accountFavorites().contains("Clockwork Meadow"));

        // Deleting from My Faves must clear the local row, show the empty view and remove the
        // title from the account.
        fave.findViewById(R.id.fav_delete).performClick();
        AppHost.settle();
        assertFalse(new AnimeDatabaseHelper(activity).isFavorite(key));
        assertEquals(View.VISIBLE, AppHost.shown(activity, R.id.my_fav_no_data_view).getVisibility());
        // The removal goes out under the account's email, which stays the session token.
        assertEquals("fan@example.com", AppState.getSessionToken());
        assertFalse(accountFavorites().contains("Clockwork Meadow"));
    }

    @Test
    public void removingAFavouriteFromARecentCardReachesTheAccount() throws Exception {
        MainActivity activity = AppHost.startApp();
        AppState.setSessionToken("cards@example.com");
        MainActivity.navigationView.getMenu().performIdentifierAction(2, 0);
        AppHost.settle();
        ListView all = AppHost.shown(activity, R.id.anime_list);
        // Anime List row 0 is Alpha Story. It is favourited there and unfavourited from recent
        // card row 3, so both card kinds must reach the account.
        all.getAdapter().getView(0, null, all).findViewById(R.id.card_item_favorite_icon).performClick();
        AppHost.settle();
        assertTrue(accountFavorites("cards@example.com").contains("Alpha Story"));

        MainActivity.navigationView.getMenu().performIdentifierAction(1, 0);
        AppHost.settle();
        assertEquals("Alpha Story", text(row(activity, 3), R.id.card_latest_item_title));
        row(activity, 3).findViewById(R.id.card_item_favorite_icon).performClick();
        AppHost.settle();
        assertEquals("cards@example.com", AppState.getSessionToken());
        assertFalse(accountFavorites("cards@example.com").contains("Alpha Story"));
    }

    private static String accountFavorites() throws Exception {
        return accountFavorites("fan@example.com");
    }

    /**
     * Builds a JSON request holding the email, encodes it with RequestEncoder, appends it to the
     * favourites list URL, and returns the reply's favorites array as JSON text. Callers then test
     * for a title with contains on that text.
     */
    private static String accountFavorites(String email) throws Exception {
        JSONObject request = new JSONObject().put("email", email);
        return RemoteConfig.fetchJson(AppState.getFavoritesListUrl()
                + RequestEncoder.buildEncodedRequest(request)).getJSONArray("favorites").toString();
    }
}

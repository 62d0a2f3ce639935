/*
 * Drives the anime list, its text search and genre filter, an anime's detail tabs and episode
 * playback under Robolectric, checking titles, row counts and the watch counts stored through
 * AnimeDatabaseHelper. Each test begins with AppHost.startApp. Lists filter off the main thread,
 * so counts are polled with AppHost.waitFor instead of being read once. Playback depends on
 * AppState's ad-playable flag and on the work AppHost.settle runs, which resolves an episode's
 * stream link. The last test builds VideoPlayerService directly to check what a run does when its
 * flag is already set.
 */
package com.selrilix.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.fragments.AnimeDetailFragment;
import com.selrilix.anime.services.VideoPlayerService;
import com.selrilix.anime.state.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnimeListTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View row(MainActivity activity, int listId, int index) {
        ListView list = AppHost.shown(activity, listId);
        return list.getAdapter().getView(index, null, list);
    }

    private static int count(MainActivity activity, int listId) {
        ListView list = AppHost.shown(activity, listId);
        // Gives -1 when the list is not on screen or has no adapter yet, so waitFor keeps polling
        // instead of failing on null.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static MainActivity openAnimeList() throws Exception {
        MainActivity activity = AppHost.startApp();
        // Menu item 2 opens the anime list.
        MainActivity.navigationView.getMenu().performIdentifierAction(2, 0);
        AppHost.settle();
        return activity;
    }

    /** Opens Echo Garden (4 episodes and one coming soon) from the anime list. */
    private static MainActivity openEchoGarden() throws Exception {
        MainActivity activity = openAnimeList();
        // Row 4 of the list is Echo Garden.
        row(activity, R.id.anime_list, 4).performClick();
        AppHost.settle();
        return activity;
    }

    @Test
    public void theListShowsEveryTitleAndFiltersByTextAndGenre() throws Exception {
        final MainActivity activity = openAnimeList();
        assertEquals("Anime List", activity.getActionBar().getTitle().toString());
        // Eight titles in all, with Alpha Story first.
        assertEquals(8, count(activity, R.id.anime_list));
        assertEquals("Alpha Story", text(row(activity, R.id.anime_list, 0), R.id.card_latest_item_title));

        SearchView search = AppHost.shown(activity, R.id.search_toolbar);
        // setQuery with submit false only changes the text; the filter answers from its own
        // thread, hence waitFor.
        search.setQuery("garden", false);
        AppHost.waitFor(() -> count(activity, R.id.anime_list) == 1);
        assertEquals("Echo Garden", text(row(activity, R.id.anime_list, 0), R.id.card_latest_item_title));

        // Clearing the query restores the full list before the genre filter is tried.
        search.setQuery("", false);
        TextView toggle = AppHost.shown(activity, R.id.advanced_searchToggle);
        toggle.performClick();
        ListView genres = AppHost.shown(activity, R.id.advanced_options);
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertEquals("Hide filters", toggle.getText().toString());
        for (int i = 0; i < genres.getAdapter().getCount(); i++) {
            View genre = genres.getAdapter().getView(i, null, genres);
            if (text(genre, R.id.genre_name).equals("Mystery")) {
                // Clicking a genre row ticks its checkbox, and only Mystery is chosen.
                genre.performClick();
                assertTrue(((CheckBox) genre.findViewById(R.id.genre_checkbox)).isChecked());
            }
        }
        // Two titles have the Mystery genre: Clockwork Meadow and Echo Garden.
        AppHost.waitFor(() -> count(activity, R.id.anime_list) == 2);
        assertEquals("Clockwork Meadow", text(row(activity, R.id.anime_list, 0), R.id.card_latest_item_title));
        assertEquals("Echo Garden", text(row(activity, R.id.anime_list, 1), R.id.card_latest_item_title));

        toggle.performClick();
        assertEquals(View.GONE, genres.getVisibility());
        assertEquals("Show filters", toggle.getText().toString());
    }

    @Test
    public void theDetailsShowEpisodesInfoAndAbout() throws Exception {
        final MainActivity activity = openEchoGarden();
        assertEquals("Echo Garden", ((TextView) AppHost.shown(activity, R.id.anime_details_title)).getText().toString());
        TabLayout tabs = AppHost.shown(activity, R.id.anime_detail_tabs);
        // Episodes, info and about, at tab indexes 0, 1 and 2.
        assertEquals(3, tabs.getChildCount());

        assertEquals(5, count(activity, R.id.episode_list));
        // Index 4 is Episode 5, which is coming soon, so its highlight shows while a released
        // episode's is gone.
        View comingSoon = row(activity, R.id.episode_list, 4);
        assertEquals("Episode 5", text(comingSoon, R.id.anime_title));
        assertEquals(View.VISIBLE, comingSoon.findViewById(R.id.coming_soon_highlight).getVisibility());
        assertEquals(View.GONE, row(activity, R.id.episode_list, 0).findViewById(R.id.coming_soon_highlight).getVisibility());
        ((SearchView) AppHost.shown(activity, R.id.episode_search_toolbar)).setQuery("episode 3", false);
        // The search ignores case, so "episode 3" leaves the one row titled Episode 3.
        AppHost.waitFor(() -> count(activity, R.id.episode_list) == 1);

        tabs.getTabAt(1).select();
        AppHost.settle();
        String info = ((TextView) AppHost.shown(activity, R.id.more_info_text)).getText().toString();
        // The info text joins title, genres, status and episode count, one per line.
        assertEquals("Echo Garden\nGenres: Mystery, Drama\nStatus: Completed\nEpisodes: 5", info);

        tabs.getTabAt(2).select();
        AppHost.settle();
        assertEquals("Echo Garden", ((TextView) AppHost.shown(activity, R.id.about_title)).getText().toString());
        assertEquals("Whatever is whispered in the garden is repeated a year later.",
                ((TextView) AppHost.shown(activity, R.id.about_summary)).getText().toString());
    }

    @Test
    public void anEpisodeWaitsForAnAdThenPlaysItsStreamAndIsMarkedWatched() throws Exception {
        final MainActivity activity = openEchoGarden();
        // With ads unplayable, the tap is refused with a toast and no episode screen opens.
        AppState.setAdPlayable(false);
        row(activity, R.id.episode_list, 1).performClick();
        assertEquals("Unable to load ads, Video cannot be played", ShadowToast.getTextOfLatestToast());
        AppHost.settle();
        assertNull(AppHost.shown(activity, R.id.episode_detail_title));
        // After settle the ad flag is true again, so the next tap can play.
        assertTrue(AppState.isAdPlayable());

        row(activity, R.id.episode_list, 1).performClick();
        AppHost.settle();
        // Row 1 is Episode 2.
        assertEquals("Episode 2", ((TextView) AppHost.shown(activity, R.id.episode_detail_title)).getText().toString());
        // The stream's best link, followed through its permanent redirects.
        assertEquals("http://media.service.example/videos/echo-garden-2-720p.mp4",
                ((TextView) AppHost.shown(activity, R.id.episode_detail_address)).getText().toString());
        // The first play records a watch count of 1 for Episode 2 of this anime.
        assertEquals("1", new AnimeDatabaseHelper(activity)
                .findWatched(AnimeDetailFragment.currentAnimeKey, "Episode 2").getWatchCount());

        // Back, as the platform's Activity.onBackPressed does it (Robolectric's shadow finishes).
        activity.getFragmentManager().popBackStackImmediate();
        AppHost.settle();
        // Watched episodes are left out unless "include watched" is checked.
        AppHost.waitFor(() -> count(activity, R.id.episode_list) == 4);
        ((CheckBox) AppHost.shown(activity, R.id.include_watched)).setChecked(true);
        // Ticking include watched brings Episode 2 back: 4 + 1 = 5 rows.
        AppHost.waitFor(() -> count(activity, R.id.episode_list) == 5);
        View watched = row(activity, R.id.episode_list, 1);
        assertEquals(View.VISIBLE, watched.findViewById(R.id.watched_icon).getVisibility());

        watched.performClick();
        AppHost.settle();
        // Playing a watched episode again raises its count from 1 to 2.
        assertEquals("2", new AnimeDatabaseHelper(activity)
                .findWatched(AnimeDetailFragment.currentAnimeKey, "Episode 2").getWatchCount());
    }

    @Test
    public void withAWatchedEpisodeHiddenOrAfterASearchATapPlaysThatRowsOwnStream() throws Exception {
        final MainActivity activity = openEchoGarden();
        // Ads are playable, so Episode 2 plays on the first tap and is then hidden as watched.
        AppState.setAdPlayable(true);
        row(activity, R.id.episode_list, 1).performClick();
        AppHost.settle();
        activity.getFragmentManager().popBackStackImmediate();
        // Row 0 is still Episode 1, while row 1 would now be Episode 3, not Episode 2.
        AppHost.waitFor(() -> count(activity, R.id.episode_list) == 4);

        row(activity, R.id.episode_list, 0).performClick();
        // Only the main looper is idled and settle is not called, so the link services have not
        // run and the address is still Episode 1's own source.
        shadowOf(Looper.getMainLooper()).idle();
        // Its own source in the chain, before the link services run.
        assertEquals("http://media.service.example/videos/echo-garden-1.mp4",
                ((TextView) AppHost.shown(activity, R.id.episode_detail_address)).getText().toString());
        AppHost.settle();
        activity.getFragmentManager().popBackStackImmediate();
        AppHost.settle();

        ((SearchView) AppHost.shown(activity, R.id.episode_search_toolbar)).setQuery("episode 3", false);
        // After the search the single row is Episode 3, and its link and watch count must belong
        // to Episode 3.
        AppHost.waitFor(() -> count(activity, R.id.episode_list) == 1);
        row(activity, R.id.episode_list, 0).performClick();
        AppHost.settle();
        assertEquals("http://media.service.example/videos/echo-garden-3-720p.mp4",
                ((TextView) AppHost.shown(activity, R.id.episode_detail_address)).getText().toString());
        assertEquals("1", new AnimeDatabaseHelper(activity)
                .findWatched(AnimeDetailFragment.currentAnimeKey, "Episode 3").getWatchCount());
    }

    @Test
    public void aPlayerStartSkippedWhileAnotherResolvesLeavesThatRunFlaggedAndUp() throws Exception {
        AppHost.startApp();
        String flag = VideoPlayerService.class.getName();
        AppState.markFlag(flag); // another start's run is following the redirects
        // Only created, with no start command, so run is the only work done.
        VideoPlayerService skipped = Robolectric.buildService(VideoPlayerService.class).create().get();
        // run is called directly while the flag is already set.
        skipped.run();
        assertTrue(AppState.isFlagged(flag));
        // The skipped run neither clears the flag nor stops the service.
        assertFalse(shadowOf(skipped).isStoppedBySelf());
    }
}

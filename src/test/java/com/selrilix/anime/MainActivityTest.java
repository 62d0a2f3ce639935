/*
 * Robolectric tests of the main activity's start-up, navigation and options menus, the dialogs
 * chosen by the maintenance handler, the restart mode of the background services, offline download
 * taps, and push notifications. Most tests start through AppHost, act on MainActivity's static
 * navigationView or maintenanceHandler, settle, and then inspect the action bar title, shown
 * views, the latest AlertDialog, or the service intents AppHost records in ran. The service and
 * push tests build services directly with Robolectric and drive their start commands by hand.
 */
package com.selrilix.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilix.anime.fragments.offline.OfflineVideoStore;
import com.selrilix.anime.services.ADFreeMarketService;
import com.selrilix.anime.services.AnimeListService;
import com.selrilix.anime.services.BuyAdFreeService;
import com.selrilix.anime.services.EpisodeListService;
import com.selrilix.anime.services.HomeLatestUpdateService;
import com.selrilix.anime.services.HomeMostViewedService;
import com.selrilix.anime.services.HomeTitleBarService;
import com.selrilix.anime.services.MarketListService;
import com.selrilix.anime.services.MyFirebaseMessagingService;
import com.selrilix.anime.services.VideoPlayerService;
import com.selrilix.anime.services.VideoPriceService;
import com.selrilix.anime.state.AppState;
import com.selrilix.anime.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the message through the shadow. A dialog with no message would make toString throw
     * NullPointerException.
     */
    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startShowsHomeWithItsTabsThenTheTamperNotice() throws Exception {
        MainActivity activity = AppHost.startApp();

        assertEquals("Home", activity.getActionBar().getTitle().toString());
        TabLayout tabs = AppHost.shown(activity, R.id.tabs);
        // The TabLayout's first child is a TextView labelled "Recent updates", so child 0 is the
        // recent updates tab.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Recent updates", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The config is kept: its flags and the title bar request that follows it.
        assertTrue(AppPreferences.isOfflineVideoSupport());
        assertTrue(AppPreferences.isMyAccountSupport());
        assertTrue(AppState.isConnected());
        boolean titleBarRequested = false;
        // One recorded start of the title bar service with the tag latest_update is enough, and
        // the |= keeps the flag true once it is set.
        for (Intent service : AppHost.ran) {
            titleBarRequested |= service.getComponent().getClassName().equals(HomeTitleBarService.class.getName())
                    && "latest_update".equals(service.getStringExtra("tag"));
        }
        assertTrue(titleBarRequested);

        // The tamper notice is the last dialog shown on start, and its positive button finishes
        // the activity.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(activity.getString(R.string.tamper_message), message(notice));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMenuItemShowsItsScreenAndTitle() throws Exception {
        MainActivity activity = AppHost.startApp();
        Menu navigation = MainActivity.navigationView.getMenu();
        assertTrue(navigation.getItem(0).isVisible());
        // Menu ids 0 to 3 line up index for index with these titles and with the view each screen
        // must show. Each step also checks that the item became checked.
        String[] titles = {"My Account", "Home", "Anime List", "My Device"};
        int[] views = {R.id.btn_sign_in, R.id.tabs, R.id.anime_list, R.id.tabs_my_device};
        for (int i = 0; i < titles.length; i++) {
            navigation.performIdentifierAction(i, 0);
            AppHost.settle();
            assertEquals(titles[i], activity.getActionBar().getTitle().toString());
            assertTrue(navigation.getItem(i).isChecked());
            assertTrue(AppHost.shown(activity, views[i]).isShown());
        }

        // A RoboMenu filled by onCreateOptionsMenu lets its two items be selected directly: item 0
        // opens Buy coins and item 1 opens Ad free.
        Menu options = new RoboMenu(activity);
        activity.onCreateOptionsMenu(options);
        assertEquals(2, options.size());
        activity.onOptionsItemSelected(options.getItem(0));
        AppHost.settle();
        assertEquals("Buy coins", activity.getActionBar().getTitle().toString());
        activity.onOptionsItemSelected(options.getItem(1));
        AppHost.settle();
        assertEquals("Ad free", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void servicesThatReadTheirIntentAreNotRestartedWithoutOne() throws Exception {
        AppHost.startApp();
        // One intent carries every extra these services read (tag, url, data and location), with
        // empty strings where only presence matters.
        Intent intent = new Intent().putExtra("tag", "latest_update").putExtra("url", "")
                .putExtra("data", "").putExtra("location", "");
        for (Class<? extends Service> type : java.util.List.of(ADFreeMarketService.class, AnimeListService.class,
                BuyAdFreeService.class, EpisodeListService.class, HomeLatestUpdateService.class,
                HomeMostViewedService.class, HomeTitleBarService.class, MarketListService.class,
                VideoPlayerService.class, VideoPriceService.class)) {
            AppState.markFlag(type.getName()); // a run in progress: this start makes no thread
            // create runs only onCreate. onStartCommand is then called by hand with start id 1,
            // and its return value is the restart mode under test, with the simple name naming any
            // service that fails.
            Service service = Robolectric.buildService(type, intent).create().get();
            // Sticky, the platform would restart it after the process dies, with a null intent.
            assertEquals(type.getSimpleName(), Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 1));
        }
    }

    @Test
    public void theHoldShowsTheMaintenanceNoticeAndANewerVersionOffersTheUpdate() throws Exception {
        MainActivity activity = AppHost.startApp();
        // A hold plus an empty message posted to the handler runs the check that picks the dialog.
        // With the hold on, the notice text contains holdUrl.
        AppState.maintenanceHold = true;
        AppState.holdUrl = "http://www.studio.example/maintenance";
        MainActivity.maintenanceHandler.obtainMessage().sendToTarget();
        AppHost.settle();
        AlertDialog hold = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(hold).contains("http://www.studio.example/maintenance"));

        // With the hold cleared, a higher latestVersionCode brings up the update dialog. Its
        // positive button starts an ACTION_VIEW intent for websiteUrl, which
        // getNextStartedActivity returns.
        AppState.maintenanceHold = false;
        AppState.latestVersionCode = 13;
        AppState.websiteUrl = "http://www.studio.example/update";
        MainActivity.maintenanceHandler.obtainMessage().sendToTarget();
        AppHost.settle();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.update_message), message(update));
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://www.studio.example/update", store.getDataString());
    }

    @Test
    public void aFullscreenAdKeepsTheAdReadyFlag() throws Exception {
        AppHost.startApp();
        // The flag is cleared first, so it is true afterwards only if opening My Device (id 3) and
        // its fullscreen ad left it set.
        AppState.setAdPlayable(false);
        MainActivity.navigationView.getMenu().performIdentifierAction(3, 0);
        AppHost.settle();
        assertTrue(AppState.isAdPlayable());
    }

    @Test
    public void aDownloadTappedOfflineShowsTheOfflineMessage() throws Exception {
        MainActivity activity = AppHost.startApp();
        // An inserted purchase with no local file shows as pending on My Device. The network is
        // removed only after the screen is shown, so the tap meets the offline state.
        OfflineVideoStore.getInstance().insertPurchase("http://media.service.example/videos/foxfold-1.mp4",
                "Episode 1", "0", "no@no.com", "http://media.service.example/videos/foxfold-1.mp4", "1");
        MainActivity.navigationView.getMenu().performIdentifierAction(3, 0);
        AppHost.settle();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView pending = AppHost.shown(activity, R.id.episode_list);
        pending.getAdapter().getView(0, null, pending).findViewById(R.id.offline_episode_thumbnail).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.offline), message(ShadowAlertDialog.getLatestAlertDialog()));
        // No recorded intent may target a class ending in DownloadService, so the offline tap
        // started no download.
        assertTrue(AppHost.ran.stream().noneMatch(s -> s.getComponent().getClassName().endsWith("DownloadService")));
    }

    @Test
    public void aPushMessageWithANotificationIsShownAndADataOnlyOneIsNot() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An intent with no gcm.notification extras is data only and must post nothing.
        Intent dataOnly = new Intent().putExtra("episode", "Foxfold 4");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // The title and body extras make a notification message, which must post exactly one
        // notification with that title and text.
        Intent push = new Intent().putExtra("gcm.notification.title", "New episode")
                .putExtra("gcm.notification.body", "Foxfold episode 4 is out");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 2);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New episode", shadowOf(shown).getContentTitle().toString());
        assertEquals("Foxfold episode 4 is out", shadowOf(shown).getContentText().toString());
        // get(0) already proved there is at least one notification, so this makes the count
        // exactly one.
        assertFalse(shadowOf(manager).getAllNotifications().size() > 1);
    }
}

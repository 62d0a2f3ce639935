/*
 * Drives MainActivity under Robolectric through sign-in and sign-out, favourites sync, coin
 * purchases and the ad-free offer, checking screens, dialogs, toasts and the AppState fields the
 * app updates. Each test begins with AppHost.startApp, which resets the app's statics. The helper
 * steps call AppHost.settle after acting, so assertions see the finished result of the services
 * and threads that were started. Sign-in is faked by handing My Account the result its sign-in
 * screen would return. withFalseBackend points the HTTP proxy port at a local server for one step,
 * to see which account routes are called and what the app does with false-status answers.
 */
package com.selrilix.anime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.selrilix.anime.fragments.MyAccountFragment;
import com.selrilix.anime.fragments.home.MyFavoriteListFragment;
import com.selrilix.anime.state.AppState;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Only these paths count in withFalseBackend's result, and any other request sent through the
     * proxy is dropped from the list.
     */
    private static final List<String> ACCOUNT_ROUTES = List.of(
            "/GetFavoritesList", "/AddToFavorites", "/RemoveFromFavorites", "/GetAccountDetailService");

    /**
     * Selects a navigation menu item by id: the tests use 0 for My Account, 1 for Home, 2 for the
     * anime list and 3 for the screen that shows the ad-free status.
     */
    private static void navigate(int index) throws Exception {
        MainActivity.navigationView.getMenu().performIdentifierAction(index, 0);
        AppHost.settle();
    }

    /** What the sign-in screen hands back to My Account. */
    private static void signIn(String email, String name) throws Exception {
        navigate(0);
        Intent result = new Intent().putExtra("email", email).putExtra("name", name);
        // Request code 7 and RESULT_OK with email and name extras are what My Account handles as a
        // finished sign-in, and settling afterwards lets the account load and the favourites sync
        // run.
        MyAccountFragment.instance.onActivityResult(7, Activity.RESULT_OK, result);
        AppHost.settle();
    }

    private static void signOut(Activity activity) throws Exception {
        navigate(0);
        // shown finds the logout view only while it is on screen, which is why My Account is
        // opened first.
        AppHost.shown(activity, R.id.logout).performClick();
        AppHost.settle();
    }

    /** Options menu "Buy coins" (1) or "Ad free" (2); returns the offers list. */
    private static ListView openOffers(MainActivity activity, int id) throws Exception {
        // A fresh RoboMenu is filled by the activity itself, so findItem returns the real item for
        // that id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        AppHost.settle();
        return AppHost.shown(activity, R.id.latest_update_list);
    }

    private static View row(ListView list, int i) {
        // getView with no convert view builds a detached row from the adapter, so a row can be
        // read or clicked whether or not the list has laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    private static void tap(View view) throws Exception {
        view.performClick();
        AppHost.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String screenText(Activity activity, int id) {
        // Searches the whole decor view, so it reads the first view with that id in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails if the newest dialog was already dismissed, so a leftover dialog from an earlier
        // step cannot pass the message check.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Home, tab "My faves": its list. */
    private static ListView myFaves(MainActivity activity) throws Exception {
        navigate(1);
        // Tab 1 of the home tabs is My faves, and the list is taken from the fragment's static
        // field instead of by id.
        tap(((ViewGroup) AppHost.shown(activity, R.id.tabs)).getChildAt(1));
        return MyFavoriteListFragment.listView;
    }

    private interface Step {
        void run() throws Exception;
    }

    /**
     * Runs step with the app's HTTP going to a backend answering a false status to everything
     * (with values only an app ignoring the status would take); returns the account paths asked.
     */
    private static List<String> withFalseBackend(Step step) throws Exception {
        // The handler adds paths on an HttpServer thread while the test thread reads the list
        // afterwards, hence a thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Writing through DeflaterOutputStream makes the body zlib-compressed; closing it in
        // try-with-resources writes the final block before body.size() is read.
        try (DeflaterOutputStream d = new DeflaterOutputStream(body)) {
            // The expiry is one day (86400000 ms) from now, so an app that ignored the status
            // would show an active ad-free period.
            d.write(("{\"status\":false,\"coins\":\"4242\",\"adfree\":true,\"expiry\":"
                    + (System.currentTimeMillis() + 86400000L) + ",\"favorites\":[\"Foxfold\"]}").getBytes());
        }
        // Port 0 lets the system pick a free loopback port, and the real one is read back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same answer: status 200, the body's length as Content-Length, then
        // the bytes.
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, body.size());
            ex.getResponseBody().write(body.toByteArray());
            ex.close();
        });
        server.start();
        // AppHost set http.proxyHost to loopback, so changing only the port sends the app's HTTP
        // to this server; finally restores the old port and stops the server even if the step
        // throws.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            server.stop(0);
        }
        // Requests for other paths are removed, so the result lists only account calls, in the
        // order they arrived.
        asked.removeIf(path -> !ACCOUNT_ROUTES.contains(path));
        return asked;
    }

    // ---- job 1: My Account

    @Test
    public void signInShowsTheAccountLoadsItsCoinsAndSignOutReturnsToSignIn() throws Exception {
        MainActivity activity = AppHost.startApp();
        navigate(0);
        assertEquals(View.VISIBLE, visibility(activity, R.id.login_container));
        assertEquals(View.GONE, visibility(activity, R.id.my_account_container));

        signIn("ann@one.example", "Ann One");
        // This toast comes from the favourites sync that a sign-in starts.
        assertEquals("Syncing all favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(activity, R.id.login_container));
        assertEquals(View.VISIBLE, visibility(activity, R.id.my_account_container));
        assertEquals("Ann One", screenText(activity, R.id.user_profile_name));
        assertEquals("ann@one.example", screenText(activity, R.id.user_profile_email));
        // The tests read the coin balance from AppState.deviceModel; a newly signed-in account has
        // 100.
        assertEquals("100", AppState.deviceModel);
        // AppState.loading is true after the account details load, and the error-path tests expect
        // false when they do not.
        assertTrue(AppState.loading);

        signOut(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.login_container));
        assertEquals(View.GONE, visibility(activity, R.id.my_account_container));
        // Sign-out also drops the session token, and without one the account services send
        // nothing.
        assertNull(AppState.getSessionToken());
        navigate(0); // the silent sign-in on return finds nobody
        assertEquals(View.VISIBLE, visibility(activity, R.id.login_container));
    }

    @Test
    public void coinsLinkOpensTheAppsHomePage() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("cole@two.example", "Cole Two");
        assertEquals(View.VISIBLE, visibility(activity, R.id.coins_layout));

        // The coins row opens a web page through an ACTION_VIEW intent, which
        // getNextStartedActivity reads back.
        tap(AppHost.shown(activity, R.id.coins_layout));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://www.app-home.example/app.html", started.getDataString());
    }

    @Test
    public void favouritesAddedWhileSignedInComeBackOnANewInstall() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("fay@three.example", "Fay Three");
        navigate(2);
        View card = row(AppHost.shown(activity, R.id.anime_list), 1);
        String title = text(card, R.id.card_latest_item_title);
        tap(card.findViewById(R.id.card_item_favorite_icon)); // sent to the account

        activity.deleteDatabase("watchanime_v2.db"); // a new install: nothing on the device
        activity = AppHost.startApp();
        // After the wipe and before sign-in, My faves is empty, so the entry found later can only
        // come from the account.
        assertEquals(0, myFaves(activity).getAdapter().getCount());
        signIn("fay@three.example", "Fay Three");
        ListView faves = myFaves(activity);
        assertEquals(1, faves.getAdapter().getCount());
        assertEquals(title, text(row(faves, 0), R.id.fav_title));
    }

    @Test
    public void signOutClearsTheFavouritesAndTheNextAccountGetsOnlyItsOwn() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("kim@ten.example", "Kim Ten");
        navigate(2);
        tap(row(AppHost.shown(activity, R.id.anime_list), 1).findViewById(R.id.card_item_favorite_icon));
        signOut(activity);
        // Sign-out empties the favourites on the device.
        assertEquals(0, myFaves(activity).getAdapter().getCount());

        signIn("lou@eleven.example", "Lou Eleven");
        navigate(2);
        // Row 2 differs from Kim's row 1, so the title tells the two accounts' favourites apart.
        View card = row(AppHost.shown(activity, R.id.anime_list), 2);
        tap(card.findViewById(R.id.card_item_favorite_icon));
        signOut(activity);
        // Signing Lou back in syncs only Lou's one favourite and not Kim's.
        signIn("lou@eleven.example", "Lou Eleven");
        ListView faves = myFaves(activity);
        assertEquals(1, faves.getAdapter().getCount());
        assertEquals(text(card, R.id.card_latest_item_title), text(row(faves, 0), R.id.fav_title));
    }

    // ---- job 2: Buy coins

    @Test
    public void buyCoinsListsTheShownOffersAndAnUnpaidPurchaseEndsInTheErrorDialog() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("bea@four.example", "Bea Four");
        ListView offers = openOffers(activity, 1);

        // Prices carry an asterisk, and the 550 and 1200 offers show their bonus in the offer
        // text.
        String[][] expected = {{"100*", "100 Coins"}, {"550*", "550 Coins (10% bonus)"},
                {"1200*", "1200 Coins (20% bonus)"}};
        assertEquals(expected.length, offers.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(offers, i), R.id.coins_item_title));
            assertEquals(expected[i][1], text(row(offers, i), R.id.coins_offer_view));
        }

        // No paid purchase is recorded in BillingStore here, so the store answers response 1: no
        // purchase screen starts and the dialog shows the ErrorInfo text with the offer's sku.
        tap(row(offers, 0));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.purchase_error,
                "Unable to buy item coins_100 (response: 1)"), dialogMessage());
        // A failed purchase leaves the balance at 100.
        assertEquals("100", AppState.deviceModel);
        // The offer's picture buys as its row does.
        tap(row(offers, 1).findViewById(R.id.coins_thumbnail));
        assertEquals(activity.getString(R.string.purchase_error,
                "Unable to buy item coins_550 (response: 1)"), dialogMessage());
    }

    @Test
    public void paidCoinPurchasesAreVerifiedAndCreditedToTheAccount() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("dan@five.example", "Dan Five");
        ListView offers = openOffers(activity, 1);
        // Once a paid coins_550 purchase is recorded for this package, tapping the offer starts
        // the purchase screen for a result.
        BillingStore.recordPaidPurchase(activity.getPackageName(), "coins_550");

        tap(row(offers, 1));
        ShadowActivity.IntentForResult buy = shadowOf(activity).getNextStartedActivityForResult();
        // The purchase screen's result is delivered by hand with its own request code and intent,
        // as the platform would on return.
        activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, buy.intent);
        assertEquals("It may take few minutes to add coins to your account , Please do not close this screen",
                dialogMessage());
        // Verification and crediting finish only after settle: 100 + 550 = 650.
        AppHost.settle();
        assertEquals("650", AppState.deviceModel);

        // A second paid purchase in the same run is verified too.
        BillingStore.recordPaidPurchase(activity.getPackageName(), "coins_100");
        tap(row(openOffers(activity, 1), 0));
        buy = shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, buy.intent);
        AppHost.settle();
        // 650 + 100 = 750, so the second purchase was verified and credited too.
        assertEquals("750", AppState.deviceModel);
    }

    // ---- job 3: Ad free

    @Test
    public void adFreeBoughtWithCoinsExtendsTheExpiryShownOnMyDevice() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("eve@six.example", "Eve Six");
        navigate(3);
        // Before buying, the screen says ad-free is available.
        assertEquals(activity.getString(R.string.text_ad_available), screenText(activity, R.id.ad_free_text));

        ListView offers = openOffers(activity, 2);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("7 Days\nAdFree", text(row(offers, 0), R.id.coins_thumbnail_text));
        assertEquals("30 Days\nAdFree", text(row(offers, 1), R.id.coins_thumbnail_text));
        // Taken before the tap, so the expected expiry is this moment plus 7 × 86400000 ms,
        // compared by day only.
        long before = System.currentTimeMillis();
        tap(row(offers, 0));

        assertEquals(activity.getString(R.string.purchase_success), dialogMessage());
        // The 7-day offer costs 50 coins: 100 − 50 = 50.
        assertEquals("50", AppState.deviceModel);
        navigate(3);
        assertEquals(activity.getString(R.string.text_ad_free), screenText(activity, R.id.ad_free_text));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ad_free_expiry));
        // The same dd-MMM-yyy pattern the screen shows after "Exp: ".
        String week = new SimpleDateFormat("dd-MMM-yyy").format(new Date(before + 7 * 86400000L));
        assertEquals("Exp: " + week, screenText(activity, R.id.ad_free_expiry));
    }

    @Test
    public void adFreeTapAfterSignOutAsksToSignInAndLeadsToMyAccount() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("gus@seven.example", "Gus Seven");
        signOut(activity);
        // With no session left, tapping the first ad-free offer asks for sign-in.
        tap(row(openOffers(activity, 2), 0));

        assertEquals(activity.getString(R.string.sign_in_required), dialogMessage());
        // The dialog's positive button opens My Account with the login form shown.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("My Account", activity.getActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.login_container));
    }

    @Test
    public void adFreeWithTooFewCoinsFailsAndChangesNothing() throws Exception {
        MainActivity activity = AppHost.startApp();
        signIn("hal@eight.example", "Hal Eight");
        tap(row(openOffers(activity, 2), 1)); // 150 coins; the account has 100

        // Too few coins gives purchase_failed, the balance stays 100, and the device screen keeps
        // ad-free available with the expiry hidden.
        assertEquals(activity.getString(R.string.purchase_failed), dialogMessage());
        assertEquals("100", AppState.deviceModel);
        navigate(3);
        assertEquals(activity.getString(R.string.text_ad_available), screenText(activity, R.id.ad_free_text));
        assertEquals(View.GONE, visibility(activity, R.id.ad_free_expiry));
    }

    // ---- job 4: error paths

    @Test
    public void withoutASessionTheAccountServicesSendNothing() throws Exception {
        MainActivity activity = AppHost.startApp();
        // Whatever balance the fresh start leaves, nothing in the step may change it.
        String coins = AppState.deviceModel;
        navigate(2);
        View card = row(AppHost.shown(activity, R.id.anime_list), 0);
        // Each action that could call an account route runs against the false-status server, so
        // any request would be recorded.
        List<String> asked = withFalseBackend(() -> {
            tap(card.findViewById(R.id.card_item_favorite_icon)); // add
            tap(card.findViewById(R.id.card_item_favorite_icon)); // remove
            navigate(0);
            // A cancelled result stands for a sign-in that never finished.
            MyAccountFragment.instance.onActivityResult(7, Activity.RESULT_CANCELED, new Intent());
            AppHost.settle(); // the favourites sync runs even for a cancelled sign-in
            activity.requestAccountReload();
            AppHost.settle();
        });
        // No account route was requested at all.
        assertEquals("[]", asked.toString());
        assertEquals("Syncing all favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(activity, R.id.login_container));
        assertEquals(coins, AppState.deviceModel);
        assertFalse(AppState.loading);
    }

    @Test
    public void falseStatusAnswersLeaveTheAccountUnloadedSoPaymentIsUnreachable() throws Exception {
        MainActivity activity = AppHost.startApp();
        String coins = AppState.deviceModel;
        // The sign-in itself runs while every answer has status false.
        List<String> asked = withFalseBackend(() -> signIn("ivy@nine.example", "Ivy Nine"));
        // The account details and the favourites list were both requested, so the values below
        // were received and refused.
        assertTrue(asked.containsAll(List.of("/GetAccountDetailService", "/GetFavoritesList")));

        assertEquals("Ivy Nine", screenText(activity, R.id.user_profile_name));
        // The body's 4242 coins, ad-free flag and Foxfold favourite are all ignored: the balance
        // stays as after startup, loading and autoPlay stay false, and My faves is empty.
        assertEquals(coins, AppState.deviceModel);
        assertFalse(AppState.loading);
        assertFalse(AppState.autoPlay);
        // myFaves and openOffers run after withFalseBackend has restored the proxy port.
        assertEquals(0, myFaves(activity).getAdapter().getCount());

        tap(row(openOffers(activity, 2), 0));
        // With the account never loaded, the ad-free offer reports payment_unreachable instead of
        // attempting a payment.
        assertEquals(activity.getString(R.string.payment_unreachable), dialogMessage());
    }
}

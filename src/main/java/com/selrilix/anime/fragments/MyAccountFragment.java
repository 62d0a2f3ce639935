/*
 * Runs the Google account screen. It signs the user in silently on each start, or through the
 * Google sign-in screen. On success it stores the account's email, id and display name in
 * AppState, starts the account-info and favorites-sync services and swaps the login panel for the
 * profile panel. onCreate must build the sign-in options and GoogleApiClient before onCreateView
 * binds the views, because the sign-in button takes its scopes from those options, and onStart and
 * onResume use both the client and the bound views. Sign-out clears the session token, the stored
 * email field and the local favorites table. Static helpers and a static main-looper handler let
 * other code start the favorites services without holding this fragment.
 */
package com.selrilix.anime.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.selrilix.anime.MainActivity;
import com.selrilix.anime.R;
import com.selrilix.anime.database.AnimeDatabaseHelper;
import com.selrilix.anime.services.AddToFavoritesService;
import com.selrilix.anime.services.GetAccountInfoService;
import com.selrilix.anime.services.GetFavListService;
import com.selrilix.anime.services.HomeLatestUpdateService;
import com.selrilix.anime.services.RemoveFromFavoritesService;
import com.selrilix.anime.state.AppState;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class MyAccountFragment extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private static final String tag = MyAccountFragment.class.getSimpleName();
    private View rootView;
    /**
     * Created again in initHandler each time the view is built. Any message posted to it, whatever
     * its contents, starts AddToFavoritesService on the main thread.
     */
    public static Handler handler;
    private int menuIndex = 0;
    private ProgressDialog progressDialog;
    private TextView logoutText;
    private View coinsLayout;
    private boolean loggedIn;
    private RelativeLayout loginContainer;
    private ScrollView accountContainer;
    private GoogleSignInOptions signInOptions;
    private ImageView profilePhoto;
    private TextView profileName;
    private TextView profileEmail;
    private GoogleApiClient apiClient;
    private SignInButton signInButton;
    private ProgressBar loginProgress;
    /**
     * Set in onCreateView to the fragment whose view was created most recently.
     */
    public static MyAccountFragment instance;

    public MyAccountFragment() {
    }

    /**
     * Static and built on the main activity held in AppState, so it needs no fragment instance. It
     * runs after each interactive sign-in result and after a silent sign-in that completes at
     * once.
     */
    public static void startFavListService() {
        Intent getIntent = new Intent(AppState.getMainActivity(), GetFavListService.class);
        AppState.getMainActivity().startService(getIntent);
    }

    /**
     * On success it copies the account's email into both AppState.appVersionName and the session
     * token, stores the id and display name, starts the account-info service and fills the profile
     * panel. On failure it empties the stored email and id and shows the login panel. Both the
     * interactive result in onActivityResult and the two silent sign-in branches in onStart end
     * here.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            final String displayName = acct.getDisplayName();
            if (acct.getPhotoUrl() != null) {
                String path = acct.getPhotoUrl().toString();
                // When getPhotoUrl() is null, no load is issued, and the image view goes back to the
                // layout's launcher image rather than an earlier account's photo.
                Glide.with(AppState.getMainActivity()).load(path).thumbnail(0.5f).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(profilePhoto);
            } else {
                profilePhoto.setImageResource(R.drawable.launcher);
            }
           AppState.appVersionName = acct.getEmail();
           AppState.googleAccountId = acct.getId();
            final String email = acct.getEmail();
            // The session token is the account email, not a token taken from the sign-in result.
            AppState.setSessionToken(AppState.appVersionName);
            AppState.setDisplayName(displayName);
            this.startAccountInfoService();
            AppState.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MyAccountFragment.this.updateProfileUi(displayName, AppState.appVersionName, AppState.googleAccountId, email);
                }
            });
            this.setAccountVisible(true);
        } else {
           AppState.appVersionName = "";
           AppState.googleAccountId = "";
            AppState.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    MyAccountFragment.this.showLoggedOutState();
                }
            });
            this.setAccountVisible(false);
        }

    }

    /**
     * Posts its work to the UI thread so it can be called from a sign-in callback. It fills name
     * and email, sets the coins entry's visibility and then switches panels through
     * showLoggedInState.
     */
    private void updateProfileUi(final String name, final String sessionToken,final String refreshToken,
                                 final String email) {
        AppState.getMainActivity().runOnUiThread(new Runnable() {
            public void run() {
                profileName.setText(name);
                profileEmail.setText(email);

                // The coins entry shows only when broadcastMode is exactly 1. initViews and onResume
                // repeat the same check, so all three must change together.
                if (AppState.broadcastMode == 1) {
                    coinsLayout.setVisibility(View.VISIBLE);
                } else  {
                    coinsLayout.setVisibility(View.GONE);
                }
                MyAccountFragment.this.showLoggedInState();
            }
        });
    }

    /**
     * Keeps the login and account panels mutually exclusive: true shows only the account panel,
     * false only the login panel.
     */
    private void setAccountVisible(boolean isLoggedIn) {
        if (isLoggedIn) {
            loginContainer.setVisibility(View.GONE);
            accountContainer.setVisibility(View.VISIBLE);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            accountContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Like startFavListService, this and the next helper are static, use the activity from
     * AppState and send an intent with no extras.
     */
    public static void startAddToFavoritesService() {
        Intent getIntent = new Intent(AppState.getMainActivity(), AddToFavoritesService.class);
        AppState.getMainActivity().startService(getIntent);
    }

    public static void startRemoveFromFavoritesService() {
        Intent getIntent = new Intent(AppState.getMainActivity(), RemoveFromFavoritesService.class);
        AppState.getMainActivity().startService(getIntent);
    }

    /**
     * Must run after rootView is inflated, because the keyboard is hidden through that view's
     * window token. It checks navigation item menuIndex (0), titles the toolbar from the same
     * index and rebuilds the options menu.
     */
    private void resetNavigation() {
        this.checkMenuItem();
        this.setToolbarTitle();
        AppState.getMainActivity().invalidateOptionsMenu();
        InputMethodManager imm = (InputMethodManager) AppState.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void checkMenuItem() {
        MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
    }

    private void setToolbarTitle() {
        AppState.getMainActivity().getSupportActionBar().setTitle(MainActivity.navTitles[menuIndex]);
    }

    private void emptyHook() {
    }

    /**
     * Starts HomeLatestUpdateService with the extra tag "latest_update" only when
     * AppState.latestProducts is empty. It then binds every view field and starts in the
     * logged-out layout until a sign-in result arrives. It needs signInOptions from onCreate for
     * the button's scopes.
     */
    private void initViews() {

        if (AppState.latestProducts.size() <=0) {
            Intent homeUpdateIntent = new Intent(getActivity(), HomeLatestUpdateService.class);
            homeUpdateIntent.putExtra("tag", "latest_update");
            getActivity().startService(homeUpdateIntent);
        }

        accountContainer = rootView.findViewById(R.id.my_account_container);
        loginContainer = rootView.findViewById(R.id.login_container);
        coinsLayout = rootView.findViewById(R.id.coins_layout);
        loginContainer.setVisibility(View.VISIBLE);
        accountContainer.setVisibility(View.GONE);
        if (AppState.broadcastMode == 1) {
            coinsLayout.setVisibility(View.VISIBLE);
        } else  {
            coinsLayout.setVisibility(View.GONE);
        }
        coinsLayout.setOnClickListener(this);
        profileName = rootView.findViewById(R.id.user_profile_name);
        profileEmail = rootView.findViewById(R.id.user_profile_email);
        signInButton = rootView.findViewById(R.id.btn_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyAccountFragment.this.startSignIn();
            }
        });
        // 0 is SignInButton's standard size.
        signInButton.setSize(0);
        signInButton.setScopes(signInOptions.getScopeArray());
        profilePhoto = rootView.findViewById(R.id.user_profile_photo);
        View logout = rootView.findViewById(R.id.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyAccountFragment.this.signOut();
            }
        });
        String logoutString = getString(R.string.logout);
        // The logout view must be a TextView in the layout, or this cast throws
        // ClassCastException.
        this.logoutText = (TextView)logout;
        logoutText.setText(logoutString);
        loginProgress = rootView.findViewById(R.id.log_in_progress);
        // Raises the photo above overlapping siblings in the same parent.
        profilePhoto.bringToFront();
    }

    /**
     * Resets only the panel, the stored email and the account id; the session token and display
     * name stay as they are.
     */
    private void clearLoginState() {
        this.setAccountVisible(false);
        AppState.appVersionName = "";
        AppState.googleAccountId = "";
    }

    private void showLoggedInState() {
        loginContainer.setVisibility(View.GONE);
        accountContainer.setVisibility(View.VISIBLE);
        this.loggedIn = true;
        this.setAccountVisible(false);
    }

    private void showLoggedOutState() {
        loginContainer.setVisibility(View.VISIBLE);
        accountContainer.setVisibility(View.GONE);
        this.loggedIn = false;
        this.clearLoginState();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                MyAccountFragment.startAddToFavoritesService();
            }
        };
    }

    private void startSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        // 7 is the request code checked in onActivityResult
        this.startActivityForResult(signInIntent, 7);
    }

    /**
     * Google sign-out is asynchronous, and only its callback switches to the login panel. The
     * token, the stored email and the favorites table in AnimeDatabaseHelper are cleared right
     * away, before that callback runs.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
            public void onResult(Status status) {
                MyAccountFragment.this.setAccountVisible(false);
            }
        });
        AppState.setSessionToken(null);
        AppState.appVersionName = "";
        AnimeDatabaseHelper animeDatabaseHelper = new AnimeDatabaseHelper(AppState.getMainActivity());
        animeDatabaseHelper.clearFavorites();
    }

    /**
     * Creates the indeterminate loading dialog on first use and reuses the same one afterwards.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(AppState.getMainActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
        }

        progressDialog.show();
    }

    /**
     * Does nothing when the dialog was never created or is not showing.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }

    }

    public void onDestroy() {
        // The reused dialog is only hidden while the screen lives; it is dismissed with it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void startAccountInfoService() {
        Intent intent1 = new Intent(AppState.getMainActivity(), GetAccountInfoService.class);
        AppState.getMainActivity().startService(intent1);

    }

    /**
     * For request code 7, the result is handled whether sign-in succeeded or not, and the
     * favorites sync and its toast start in both cases. Other request codes only reach the base
     * class.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            this.handleSignInResult(result);
            startFavListService();
            Toast.makeText(AppState.getMainActivity(), "Syncing all favorites", Toast.LENGTH_SHORT)
            .show();
        }

    }

    /**
     * Only the coins entry has a case; it opens the app's web page in whatever activity handles
     * ACTION_VIEW for that URL. Other views using this listener do nothing.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.coins_layout:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.app-home.example/app.html"));
                startActivity(intent);
                break;
        }

    }

    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Builds sign-in options that add the email to default sign-in, then a GoogleApiClient
     * auto-managed by the main activity with this fragment as its connection-failure listener.
     * Each is built only while still null, so a retained instance keeps its own.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (signInOptions == null) {
            signInOptions = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestEmail().build();
        }

        // An exception while building the client is swallowed, and apiClient stays null.
        try {
            if (apiClient == null) {
                apiClient = (new GoogleApiClient.Builder(AppState.getMainActivity())).enableAutoManage(AppState.getMainActivity(), this).addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions).build();
            }
        } catch (Exception e) {
        }

    }

    /**
     * With saved state it returns the base Fragment's view, which is null, and binds no fields.
     * Otherwise it inflates the layout first, because resetNavigation needs rootView for the
     * keyboard token.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        if (savedInstanceState != null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            rootView = inflater.inflate(R.layout.my_account, container, false);
            resetNavigation();
            emptyHook();
            initHandler();
            initViews();
            return rootView;
        }
    }

    /**
     * Calls onStart itself, so silent sign-in and the handling that follows run again on every
     * resume, not only on start.
     */
    public void onResume() {
        super.onResume();
        resetNavigation();
        emptyHook();
        this.onStart();
        if (AppState.broadcastMode == 1) {
            coinsLayout.setVisibility(View.VISIBLE);
        } else  {
            coinsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When silent sign-in already has a cached result, it is handled at once and favorites are
     * synced. Otherwise the loading dialog shows until the callback handles the result, and that
     * path starts no favorites sync.
     */
    public void onStart() {
        super.onStart();
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
        if (opr.isDone()) {
            GoogleSignInResult result = opr.get();
            this.handleSignInResult(result);
            startFavListService();
        } else {
            this.showProgress();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                public void onResult(GoogleSignInResult result) {
                    MyAccountFragment.this.hideProgress();
                    MyAccountFragment.this.handleSignInResult(result);
                }
            });
        }

    }
}

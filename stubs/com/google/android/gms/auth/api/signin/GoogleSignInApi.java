/*
 * Stand-in for Google Play services' GoogleSignInApi. Nobody is signed in until a sign-in
 * intent's result carries an account (extras "name", "email", optional "photo" URL); silent
 * sign-in then answers with that account until sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private volatile GoogleSignInAccount account;

    /** The intent that starts sign-in. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** The sign-in result in data: success when it has an "email" extra, which signs that account in. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (TextUtils.isEmpty(email)) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra("photo");
        account = new GoogleSignInAccount(email, data.getStringExtra("name"),
                TextUtils.isEmpty(photo) ? null : Uri.parse(photo));
        return new GoogleSignInResult(account);
    }

    /** Silent sign-in: done with the signed-in account, or not done with an unsuccessful result. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount current = account;
        return new OptionalPendingResult<>(current != null, new GoogleSignInResult(current));
    }

    /** Signs out. */
    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        account = null;
        return new OptionalPendingResult<>(true, new Status());
    }
}

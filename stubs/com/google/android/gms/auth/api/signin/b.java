/*
 * Stand-in for Google Play services' GoogleSignInResult: c() whether sign-in succeeded, a() the
 * account (null when it did not).
 */
package com.google.android.gms.auth.api.signin;

public class b {

    private final GoogleSignInAccount account;

    b(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }
}

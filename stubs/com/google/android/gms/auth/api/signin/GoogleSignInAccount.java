/*
 * Stand-in for Google Play services' GoogleSignInAccount: a() id (the email), c() and e() email,
 * d() display name, g() photo or null.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;
    private final String name;
    private final Uri photo;

    GoogleSignInAccount(String email, String name, Uri photo) {
        this.email = email;
        this.name = name;
        this.photo = photo;
    }

    public String a() {
        return email;
    }

    public String c() {
        return email;
    }

    public String d() {
        return name;
    }

    public String e() {
        return email;
    }

    public Uri g() {
        return photo;
    }
}

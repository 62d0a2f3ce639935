/*
 * Stand-in for Google Play services' GoogleSignInAccount: its id (the email), email, display name
 * and photo (or null).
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

    public String getId() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return photo;
    }
}

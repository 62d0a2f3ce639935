/*
 * Stand-in for Google Play services' Auth: f the sign-in API, k the sign-in calls.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.Api;

public class a_2 {
    public static final Api f = new Api();
    public static final GoogleSignInApi k = new GoogleSignInApi();
}

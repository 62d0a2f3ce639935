/*
 * Stand-in for Google Play services' GoogleApiClient, with its builder (a_2) and its
 * connection-failed listener (c_2). The client holds nothing: sign-in is kept by GoogleSignInApi.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class c {

    private c() {
    }

    public interface c_2 {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        /** Lets the activity manage the client; listener hears connection failures (never here). */
        public a_2 a(android.support.v4.app.FragmentActivity activity, c_2 listener) {
            return this;
        }

        public a_2 a(Api api, GoogleSignInOptions options) {
            return this;
        }

        public c b() {
            return new c();
        }
    }
}

/*
 * Stand-in for Google Play services' GoogleSignInOptions: d_3 the default sign-in, a_2 its
 * builder; b() the scopes asked for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions d_3 = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public String[] b() {
        return email ? new String[] {"email", "profile"} : new String[] {"profile"};
    }

    public static class a_2 {

        private boolean email;

        public a_2(GoogleSignInOptions options) {
            email = options.email;
        }

        /** Asks for the email too. */
        public a_2 b() {
            email = true;
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(email);
        }
    }
}

/*
 * Stand-in for Google Play services' GoogleSignInOptions: the default sign-in, its builder, and
 * the scopes asked for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean email;

    private GoogleSignInOptions(boolean email) {
        this.email = email;
    }

    public String[] getScopeArray() {
        return email ? new String[] {"email", "profile"} : new String[] {"profile"};
    }

    public static class Builder {

        private boolean email;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
        }

        /** Asks for the email too. */
        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}

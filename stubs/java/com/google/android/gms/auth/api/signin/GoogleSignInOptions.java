// Stand-in for Google Sign-In's GoogleSignInOptions: n is the games sign-in default, a_2 the
// builder whose a() builds.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_GAMES_SIGN_IN */
    public static final GoogleSignInOptions n = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static class a_2 {
        public a_2(GoogleSignInOptions options) {
        }

        /** build */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}

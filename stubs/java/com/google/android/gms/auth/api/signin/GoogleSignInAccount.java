// Stand-in for Google Sign-In's GoogleSignInAccount: a signed-in account, known by its email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public final String m_email;

    GoogleSignInAccount(String email) {
        m_email = email;
    }
}

// Stand-in for Google Sign-In's GoogleSignIn: gives the client, the last signed-in account, and
// the account from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class a_2 {
    /** Result-intent extra with the signed-in account's email (see b_2.y). */
    public static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";
    static final int SIGN_IN_CANCELLED = 12501;
    static final int SIGN_IN_REQUIRED = 4;

    /** The last signed-in account, null until a sign-in; tests reset it to null. */
    public static GoogleSignInAccount m_lastAccount = null;

    private a_2() {
    }

    /** getClient */
    public static b_2 a(Context context, GoogleSignInOptions options) {
        return new b_2();
    }

    /** getLastSignedInAccount */
    public static GoogleSignInAccount c(Context context) {
        return m_lastAccount;
    }

    /** getSignedInAccountFromIntent */
    public static Task<GoogleSignInAccount> d(Intent data) {
        String email = (data == null) ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        m_lastAccount = new GoogleSignInAccount(email);
        return Tasks.forResult(m_lastAccount);
    }
}

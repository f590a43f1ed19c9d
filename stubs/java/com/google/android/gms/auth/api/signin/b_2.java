// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in intent, silent sign-in with the
// last account, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class b_2 {
    b_2() {
    }

    /**
     * getSignInIntent. The sign-in screen answers with a result intent that carries the account's
     * email as the String extra a_2.EXTRA_ACCOUNT; without it the sign-in counts as cancelled.
     */
    public Intent y() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** silentSignIn: succeeds only after an earlier sign-in. */
    public Task<GoogleSignInAccount> B() {
        if (a_2.m_lastAccount == null) {
            return Tasks.forException(new ApiException(new Status(a_2.SIGN_IN_REQUIRED, "Sign in required")));
        }
        return Tasks.forResult(a_2.m_lastAccount);
    }

    /** signOut */
    public Task<Void> A() {
        a_2.m_lastAccount = null;
        return Tasks.forResult(null);
    }
}

// Stand-in for Google Play Games' Games: gives the achievements (a) and leaderboards (b) clients.
package r1;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class b_2 {
    private b_2() {
    }

    /** getAchievementsClient */
    public static a_2 a(Context context, GoogleSignInAccount account) {
        return new a_2();
    }

    /** getLeaderboardsClient */
    public static g_2 b(Context context, GoogleSignInAccount account) {
        return new g_2();
    }
}

// Stand-in for Google Play Games' LeaderboardsClient: keeps the submitted scores in a static so
// tests can read them.
package r1;

import android.content.Intent;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Submitted scores in order: leaderboard id and score. */
    public static final List<Pair<String, Long>> m_submitted = new ArrayList<>();

    g_2() {
    }

    /** submitScore */
    public void b(String board, long score) {
        m_submitted.add(new Pair<>(board, score));
    }

    /** getAllLeaderboardsIntent */
    public Task<Intent> e() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    /** getLeaderboardIntent */
    public Task<Intent> g(String board) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra(EXTRA_LEADERBOARD_ID, board));
    }
}

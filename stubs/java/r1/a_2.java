// Stand-in for Google Play Games' AchievementsClient: keeps incremented steps and unlocked
// achievements in statics so tests can read them.
package r1;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class a_2 {
    /** Steps incremented so far, by achievement id. */
    public static final Map<String, Integer> m_steps = new HashMap<>();
    /** Unlocked achievement ids. */
    public static final Set<String> m_unlocked = new HashSet<>();

    a_2() {
    }

    /** increment */
    public void a(String id, int steps) {
        m_steps.merge(id, steps, Integer::sum);
    }

    /** getAchievementsIntent */
    public Task<Intent> c() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    /** unlock */
    public void f(String id) {
        m_unlocked.add(id);
    }
}

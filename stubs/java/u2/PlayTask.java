// Stand-in for Play Core's Task: a completed task with a result; on-complete listeners (a) run on
// the main looper, as Play Core delivers them.
package u2;

import android.os.Handler;
import android.os.Looper;

public class PlayTask<T> {
    public interface OnCompleteListener<T> {
        void onComplete(PlayTask<T> task);
    }

    private final T m_result;

    PlayTask(T result) {
        m_result = result;
    }

    /** addOnCompleteListener */
    public PlayTask<T> a(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** getResult */
    public T e() {
        return m_result;
    }

    /** isSuccessful */
    public boolean g() {
        return true;
    }
}

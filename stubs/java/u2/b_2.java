// Stand-in for Play In-App Review's ReviewManager: b() requests a review flow, a() launches it.
package u2;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

public class b_2 {
    public b_2() {
    }

    /** requestReviewFlow */
    public PlayTask<ReviewInfo> b() {
        return new PlayTask<>(new ReviewInfo());
    }

    /** launchReviewFlow: the stand-in has no review screen, so the flow ends at once. */
    public PlayTask<Void> a(Activity activity, ReviewInfo reviewInfo) {
        return new PlayTask<>(null);
    }
}

// Stand-in for Play In-App Review's ReviewManagerFactory: a(Context) creates the review manager.
package com.google.android.play.core.review;

import android.content.Context;

import u2.b_2;

public class a_2 {
    private a_2() {
    }

    /** create */
    public static b_2 a(Context context) {
        return new b_2();
    }
}

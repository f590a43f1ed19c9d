// Stand-in for Firebase Analytics: one shared instance that keeps the logged events, the
// collection flag and the user properties so tests can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics m_instance = null;

    /** Logged events in order: name and parameters. */
    public final List<Pair<String, Bundle>> m_events = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> m_userProperties = Collections.synchronizedMap(new HashMap<>());
    public boolean m_collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (m_instance == null) {
            m_instance = new FirebaseAnalytics();
        }
        return m_instance;
    }

    /** logEvent */
    public void a(String name, Bundle params) {
        m_events.add(new Pair<>(name, params));
    }

    /** setAnalyticsCollectionEnabled */
    public void b(boolean enabled) {
        m_collectionEnabled = enabled;
    }

    /** setUserProperty; a null value clears the property. */
    public void c(String name, String value) {
        if (value == null) {
            m_userProperties.remove(name);
        } else {
            m_userProperties.put(name, value);
        }
    }
}

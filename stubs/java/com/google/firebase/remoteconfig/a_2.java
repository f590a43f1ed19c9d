// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: fetchAndActivate (g) activates the
// values put in m_values by a test or run.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import q3.i_2;

public class a_2 {
    /** The values the "server" holds: key to value, empty by default. */
    public static final Map<String, String> m_values = new HashMap<>();

    private static a_2 m_instance = null;

    private final Map<String, String> m_active = new HashMap<>();

    private a_2() {
    }

    /** getInstance */
    public static synchronized a_2 i() {
        if (m_instance == null) {
            m_instance = new a_2();
        }
        return m_instance;
    }

    /** fetchAndActivate: the result tells whether the active values changed. */
    public synchronized Task<Boolean> g() {
        boolean changed = !m_active.equals(m_values);
        m_active.clear();
        m_active.putAll(m_values);
        return Tasks.forResult(changed);
    }

    /** getAll */
    public synchronized Map<String, i_2> h() {
        Map<String, i_2> all = new HashMap<>();
        for (Map.Entry<String, String> e : m_active.entrySet()) {
            all.put(e.getKey(), new i_2(e.getValue()));
        }
        return all;
    }

    /** getValue; a key that is not set gives an empty value. */
    public synchronized i_2 k(String key) {
        String value = m_active.get(key);
        return new i_2(value == null ? "" : value);
    }
}

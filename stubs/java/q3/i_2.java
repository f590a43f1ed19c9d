// Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: b() is the value as a string,
// a() as a long.
package q3;

public class i_2 {
    private final String m_value;

    public i_2(String value) {
        m_value = value;
    }

    /** asLong; an empty value is 0, a value that is no number throws. */
    public long a() {
        String v = m_value.trim();
        return v.isEmpty() ? 0 : Long.parseLong(v);
    }

    /** asString */
    public String b() {
        return m_value;
    }
}

// Stand-in for the User Messaging Platform's FormError: a() is the error code, b() the message.
package y2;

public class e_2 {
    private final int m_code;
    private final String m_message;

    public e_2(int code, String message) {
        m_code = code;
        m_message = message;
    }

    public int a() {
        return m_code;
    }

    public String b() {
        return m_message;
    }
}

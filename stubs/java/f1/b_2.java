// Stand-in for Google Play services' ApiException: a failed call with its status code (b()).
package f1;

public class b_2 extends Exception {
    private final int m_statusCode;

    public b_2(int statusCode, String message) {
        super(statusCode + ": " + message);
        m_statusCode = statusCode;
    }

    /** getStatusCode */
    public int b() {
        return m_statusCode;
    }
}

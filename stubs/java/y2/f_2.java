// Stand-in for the User Messaging Platform's UserMessagingPlatform: a() gives the one shared
// ConsentInformation, b() loads the consent form.
package y2;

import android.content.Context;

public class f_2 {
    /** FormLoadSuccessListener */
    public interface FormLoadSuccessListener {
        void onConsentFormLoadSuccess(b_2 form);
    }

    /** FormLoadFailureListener */
    public interface FormLoadFailureListener {
        void onConsentFormLoadFailure(e_2 error);
    }

    /** The shared ConsentInformation; tests may replace it, or set null for a fresh one. */
    public static c_2 m_consentInformation = null;

    private f_2() {
    }

    /** getConsentInformation */
    public static c_2 a(Context context) {
        if (m_consentInformation == null) {
            m_consentInformation = new c_2(c_2.REQUIRED);
        }
        return m_consentInformation;
    }

    /** loadConsentForm */
    public static void b(Context context, FormLoadSuccessListener success, FormLoadFailureListener failure) {
        success.onConsentFormLoadSuccess(new b_2(a(context)));
    }
}

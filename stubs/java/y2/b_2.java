// Stand-in for the User Messaging Platform's ConsentForm: showing it obtains consent and then
// reports it dismissed without error.
package y2;

import android.app.Activity;

public class b_2 {
    /** ConsentForm.OnConsentFormDismissedListener */
    public interface DismissedListener {
        void onConsentFormDismissed(e_2 error);
    }

    private final c_2 m_consentInformation;

    b_2(c_2 consentInformation) {
        m_consentInformation = consentInformation;
    }

    /** show */
    public void a(Activity activity, DismissedListener listener) {
        m_consentInformation.setObtained();
        listener.onConsentFormDismissed(null);
    }
}

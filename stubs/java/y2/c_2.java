// Stand-in for the User Messaging Platform's ConsentInformation: consent is required (2) with a
// form available until the form has been shown once, then obtained (3).
package y2;

import android.app.Activity;

public class c_2 {
    public static final int NOT_REQUIRED = 1;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    /** ConsentInformation.OnConsentInfoUpdateSuccessListener */
    public interface UpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** ConsentInformation.OnConsentInfoUpdateFailureListener */
    public interface UpdateFailureListener {
        void onConsentInfoUpdateFailure(e_2 error);
    }

    private int m_status;

    /** Tests build one with NOT_REQUIRED and put it in f_2.m_consentInformation. */
    public c_2(int status) {
        m_status = status;
    }

    /** The consent status. */
    public int a() {
        return m_status;
    }

    /** Whether a consent form is available. */
    public boolean b() {
        return m_status == REQUIRED;
    }

    /** requestConsentInfoUpdate */
    public void c(Activity activity, d_2 params, UpdateSuccessListener success, UpdateFailureListener failure) {
        success.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        m_status = REQUIRED;
    }

    void setObtained() {
        m_status = OBTAINED;
    }
}

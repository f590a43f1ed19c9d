// Stand-in for Google Mobile Ads' RequestConfiguration: holds the test device ids.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    /**
     * A public field in this stub; the real class exposes getTestDeviceIds() instead.
     */
    public final List<String> m_testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        m_testDeviceIds = testDeviceIds;
    }

    public static class Builder {
        private final List<String> m_testDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            m_testDeviceIds.clear();
            if (testDeviceIds != null) {
                m_testDeviceIds.addAll(testDeviceIds);
            }
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(new ArrayList<>(m_testDeviceIds));
        }
    }
}

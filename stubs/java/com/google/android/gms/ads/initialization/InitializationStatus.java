// Stand-in for Google Mobile Ads' InitializationStatus: the stand-in SDK has no mediation
// adapters, so the map is empty.
package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

public class InitializationStatus {
    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return new HashMap<>();
    }
}

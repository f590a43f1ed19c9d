// Stand-in for Google Mobile Ads' AdapterStatus: the state of one mediation adapter.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    String getDescription();

    int getLatency();

    State getInitializationState();
}

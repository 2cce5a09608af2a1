/*
 * Wraps an Android Bundle and reports a connection flag based on whether one key is absent from
 * it.
 */
package com.dorbefen.locationmanager.event;

import android.os.Bundle;

public class ConnectivityChangeEvent {

    private Boolean hasConnection;

    public ConnectivityChangeEvent(Bundle event) {
        // The flag is true when the Bundle lacks the key name getContext returns for a decoded
        // string, and it is set once here.
        hasConnection = !event.containsKey(LocationProviderChangeEvent$StopDetectionEvent.getContext(ConnectivityChangeEvent$TemplateErrorEvent.toJson("")));
    }

    public boolean hasConnection() {
        return hasConnection;
    }
}

package com.dorbefen.locationmanager.event;

// Stand-in for the hidden-string decoder of ConnectivityChangeEvent: it hands its input back, it decodes nothing.
public class LocationProviderChangeEvent$StopDetectionEvent {
    /**
     * Returns its argument unchanged, so the result is exactly the input text.
     */
    static String getContext(String text) {
        return text;
    }
}

package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.TSConfig;

/**
 * SingleLocation subclass used for requesting a single location when Motionchange event fires.
 */
public class TSMotionChangeRequest extends SingleLocationRequest {
    /**
     * Sets the request type to 1 for this subclass.
     */
    TSMotionChangeRequest(Builder builder) {
        super(builder);
        requestType = 1;
    }
    public static class Builder extends SingleLocationRequest.Builder<Builder> {
        public Builder(Context context) {
            super(context);
            TSConfig config = TSConfig.getInstance(context.getApplicationContext());
            // The request counts as tracking-enabled only when the plugin is enabled and in
            // location-tracking mode. Config is looked up through the application context.
            trackingEnabled = config.getEnabled() && config.isLocationTrackingMode();
        }

        @Override
        public TSMotionChangeRequest build() { return new TSMotionChangeRequest(this); }
    }
}

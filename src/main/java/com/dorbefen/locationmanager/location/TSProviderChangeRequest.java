/*
 * Builds a single location request marked as request type 3, with tracking on only when the shared
 * config is both enabled and in location tracking mode.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;

import com.dorbefen.locationmanager.adapter.TSConfig;

public class TSProviderChangeRequest extends SingleLocationRequest {
    TSProviderChangeRequest(Builder builder) {
        super(builder);
        // Set after the parent constructor, so it replaces any type set there.
        requestType = 3;
    }

    public static class Builder extends SingleLocationRequest.Builder<Builder> {
        public Builder(Context context) {
            super(context);
            TSConfig config = TSConfig.getInstance(context.getApplicationContext());
            // Read once when the builder is made, so later config changes don't reach this
            // builder.
            trackingEnabled = (config.getEnabled() && config.isLocationTrackingMode());
        }

        @Override
        public TSProviderChangeRequest build() {
            return new TSProviderChangeRequest(this);
        }
    }
}

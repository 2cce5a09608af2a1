package com.dorbefen.locationmanager.location;

import android.content.Context;

/**
 * A request for a single location. Subclasses set the request type after this constructor runs.
 */
public class SingleLocationRequest {
    /**
     * Stays 0 until a subclass assigns it.
     */
    protected int requestType;
    protected boolean trackingEnabled;

    SingleLocationRequest(Builder<?> builder) {
        trackingEnabled = builder.trackingEnabled;
    }

    /**
     * T lets subclass builders return their own type from chained calls.
     */
    public static class Builder<T extends Builder<T>> {
        protected boolean trackingEnabled;

        /**
         * The context is unused here. trackingEnabled starts false unless a subclass builder sets
         * it.
         */
        public Builder(Context context) {
        }

        public SingleLocationRequest build() {
            return new SingleLocationRequest(this);
        }
    }
}

/*
 * Holds one circular region: a center latitude and longitude, a radius, entry, exit and dwell
 * flags, a loitering delay, and optional extras parsed from JSON text. Callers fill a Builder
 * through chained setters and then call build. build parses the extras and hands them, with the
 * builder itself, to the private constructor, which copies each builder field into final fields. A
 * parse failure reaches callers as TSGeofence.Exception, so they catch one checked type rather
 * than JSONException.
 */
package com.dorbefen.locationmanager.geofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular region to monitor, as the geofence store keeps it.
 */
public class TSGeofence {
    private final String identifier;
    private final float radius;
    private final double latitude;
    private final double longitude;
    private final boolean notifyOnEntry;
    private final boolean notifyOnExit;
    private final boolean notifyOnDwell;
    private final int loiteringDelay;
    private final JSONObject extras;

    /**
     * Takes the extras already parsed, so the JSON work and its failure stay in build. Fields
     * whose setter was never called keep Java defaults: null, 0 or false.
     */
    private TSGeofence(Builder builder, JSONObject extras) {
        identifier = builder.identifier;
        radius = builder.radius;
        latitude = builder.latitude;
        longitude = builder.longitude;
        notifyOnEntry = builder.notifyOnEntry;
        notifyOnExit = builder.notifyOnExit;
        notifyOnDwell = builder.notifyOnDwell;
        loiteringDelay = builder.loiteringDelay;
        this.extras = extras;
    }

    public String getIdentifier() { return identifier; }
    public float getRadius() { return radius; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public boolean getNotifyOnEntry() { return notifyOnEntry; }
    public boolean getNotifyOnExit() { return notifyOnExit; }
    public boolean getNotifyOnDwell() { return notifyOnDwell; }
    public int getLoiteringDelay() { return loiteringDelay; }
    /**
     * Null when no extras text was set on the builder.
     */
    public JSONObject getExtras() { return extras; }

    /**
     * This nested name hides java.lang.Exception inside TSGeofence, which is why the superclass is
     * written out in full.
     */
    public static class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }
    }

    public static class Builder {
        private String identifier;
        private float radius;
        private double latitude;
        private double longitude;
        private boolean notifyOnEntry;
        private boolean notifyOnExit;
        private boolean notifyOnDwell;
        private int loiteringDelay;
        /**
         * Kept as raw text until build, so setExtras never fails and bad JSON only shows when
         * build runs.
         */
        private String extras;

        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }
        public Builder setRadius(float radius) { this.radius = radius; return this; }
        public Builder setLatitude(double latitude) { this.latitude = latitude; return this; }
        public Builder setLongitude(double longitude) { this.longitude = longitude; return this; }
        public Builder setNotifyOnEntry(boolean notifyOnEntry) { this.notifyOnEntry = notifyOnEntry; return this; }
        public Builder setNotifyOnExit(boolean notifyOnExit) { this.notifyOnExit = notifyOnExit; return this; }
        public Builder setNotifyOnDwell(boolean notifyOnDwell) { this.notifyOnDwell = notifyOnDwell; return this; }
        public Builder setLoiteringDelay(int loiteringDelay) { this.loiteringDelay = loiteringDelay; return this; }
        public Builder setExtras(String extras) { this.extras = extras; return this; }

        /**
         * @throws TSGeofence.Exception when the extras text isn't a JSON object
         */
        public TSGeofence build() throws TSGeofence.Exception {
            try {
                // A null string gives null extras, not an empty object. For example
                // {"place":"home"} becomes an object whose place is home, while plain home throws.
                return new TSGeofence(this, (extras != null) ? new JSONObject(extras) : null);
            } catch (JSONException e) {
                // Only the message is passed on, not the JSONException as cause.
                throw new TSGeofence.Exception(e.getMessage());
            }
        }
    }
}

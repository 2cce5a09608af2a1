package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plugin's configuration, kept in one SharedPreferences file of the app.
 */
public class TSConfig {
    private static final String PREFERENCES_NAME = "TSConfig";
    private static final int TRACKING_MODE_LOCATION = 1;

    /**
     * getInstance reads this without a lock, and createInstance checks it again under the class
     * lock before building one.
     */
    private static TSConfig instance = null;
    private final SharedPreferences preferences;

    private TSConfig(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static TSConfig getInstance(Context context) {
        if (instance == null) {
            instance = createInstance(context);
        }
        return instance;
    }

    private static synchronized TSConfig createInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton never keeps an Activity alive.
            instance = new TSConfig(context.getApplicationContext());
        }
        return instance;
    }

    public boolean getEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    public boolean isLocationTrackingMode() {
        // An unset mode counts as location tracking. Any stored value other than 1 does not.
        return preferences.getInt("trackingMode", TRACKING_MODE_LOCATION) == TRACKING_MODE_LOCATION;
    }

    /**
     * Records the event that the given plugin is set up for.
     */
    public void setPluginForEvent(int event, String plugin) {
        // There is one key per plugin name, so a later call for the same plugin replaces its
        // event. apply() writes in the background.
        preferences.edit().putInt("plugin:" + plugin, event).apply();
    }

    /**
     * @return the event the plugin is set up for, 0 when none
     */
    public int getPluginForEvent(String plugin) {
        return preferences.getInt("plugin:" + plugin, 0);
    }
}

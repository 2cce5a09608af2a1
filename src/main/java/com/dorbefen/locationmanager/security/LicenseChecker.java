/*
 * Decides whether the app is licensed for a plugin and keeps a positive answer in one shared
 * instance. setupPlugin records the plugin for event 1 in TSConfig and then runs isLicensed.
 * isLicensed maps the stored event back to a meta-data key, and verifySignature compares a digest
 * of that key and the package name with the value stored under the key in the manifest meta-data.
 * If that check fails, an ApplicationInfo flag read by reflection can still mark the app as
 * licensed. Every literal is produced at run time by passing it through DecoderTables and then
 * StringDecoder.
 */
package com.dorbefen.locationmanager.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;

public class LicenseChecker {
    public static final int PLUGIN_EVENT_ID = 1;

    private static LicenseChecker instance;

    // Decoded when the class loads
    private static final String STARTUP_TEXT = StringDecoder.decrypt(DecoderTables.decrypt(""));
    private static final String RESERVED_TEXT = StringDecoder.decrypt(DecoderTables.decrypt(""));
    private static final String SPARE_TEXT = StringDecoder.decrypt(DecoderTables.decrypt(""));
    /**
     * Once this is true it stays true. A false result is not cached, so isLicensed checks again on
     * every call.
     */
    private Boolean validated = false;
    /**
     * null means the flag has not been read yet; isFlagEnabled fills it once and then reuses it.
     */
    private Boolean flagEnabled = null;

    /**
     * This null test is unsynchronized. createInstance repeats it under the class lock.
     */
    public static LicenseChecker getInstance() {
        if (instance == null) {
            instance = LicenseChecker.createInstance();
        }
        return instance;
    }

    private void logWarning(String event, String packageName) {
        TSLog.logger.warn(TSLog.error(event + StringDecoder.decrypt(DecoderTables.decrypt("")) + packageName));
    }

    private boolean verifySignature(Context context, String key) {
        boolean valid = false;
        String packageName = context.getPackageName();
        // The expected digest comes from the manifest meta-data entry named key. A missing entry
        // logs a warning and fails.
        String signature = getMetaDataString(context, key);

        if (signature == null) {
            logWarning(StringDecoder.decrypt(DecoderTables.decrypt("")) + key, StringDecoder.decrypt(DecoderTables.decrypt("")) + key + StringDecoder.decrypt(DecoderTables.decrypt("")));

            return false;
        }

        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance(StringDecoder.decrypt(DecoderTables.decrypt("")));
        } catch (Exception e) {
            logWarning(StringDecoder.decrypt(DecoderTables.decrypt("")) + key, packageName);

            return false;
        }

        try {
            // The digest input is the key, a decoded separator, the package name and two more
            // decoded pieces, encoded with a decoded charset name. A rejected charset throws into
            // the catch below.
            byte[] result = digest.digest((key + StringDecoder.decrypt(DecoderTables.decrypt("")) + packageName + StringDecoder.decrypt(DecoderTables.decrypt("")) + StringDecoder.decrypt(DecoderTables.decrypt(""))).getBytes(StringDecoder.decrypt(DecoderTables.decrypt(""))));

            // BigInteger(1, result) reads the digest as an unsigned number. The format is built
            // around a width of twice the digest length, for example 64 for a 32-byte digest.
            String hash = String.format(StringDecoder.decrypt(DecoderTables.decrypt("")) + (result.length * 2) + StringDecoder.decrypt(DecoderTables.decrypt("")), new BigInteger(1, result));

            // The compare ignores case, so the stored value may use either letter case.
            valid = hash.equalsIgnoreCase(signature);

            if (valid) {
                return true;
            }

        } catch (Exception e) {
            TSLog.logger.error(TSLog.error(StringDecoder.decrypt(DecoderTables.decrypt(""))));
        }

        // Both a digest error and a mismatch end here, with a warning and false.
        logWarning(StringDecoder.decrypt(DecoderTables.decrypt("")) + key, packageName);

        return false;
    }

    synchronized private static LicenseChecker createInstance() {
        if (instance == null) {
            instance = new LicenseChecker();
        }
        return instance;
    }

    private String getMetaDataString(Context instance, String key) {
        try {
            // Returns null when the package is unknown or the manifest has no meta-data bundle.
            ApplicationInfo ai = instance.getPackageManager().getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            String value = ai.metaData != null ? ai.metaData.getString(key) : null;

            return value != null ? value : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private boolean isFlagEnabled(Context context) {
        if (flagEnabled != null) {
            return flagEnabled;
        }

        String packageName = context.getPackageName();
        try {
            // A static int field of ApplicationInfo, named by a decoded string, supplies the bit
            // mask. getInt ignores its argument for a static field.
            Field f = ApplicationInfo.class.getDeclaredField(StringDecoder.decrypt(DecoderTables.decrypt("")));
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            int flagValue = f.getInt(f);
            // The result is true when that bit is set in this app's flags. Each failure below
            // caches false.
            flagEnabled = ((applicationInfo.flags & flagValue) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            flagEnabled = false;
        } catch (NoSuchFieldException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            flagEnabled = false;
        } catch (IllegalAccessException e) {
            TSLog.logger.error(TSLog.error(e.getMessage()));
            flagEnabled = false;
        }

        return flagEnabled;
    }

    /**
     * Only event 1 is handled; any other value does nothing.
     */
    public void setupPlugin(Context appContext, int pluginEvent) {
        switch(pluginEvent) {
            case LicenseChecker.PLUGIN_EVENT_ID:
                TSConfig.getInstance(appContext).setPluginForEvent(LicenseChecker.PLUGIN_EVENT_ID, StringDecoder.decrypt(DecoderTables.decrypt("")));
                isLicensed(appContext);
                break;
        }

    }

    public boolean isLicensed(Context appContext) {
        if (validated) {
            return validated;
        }

        // The plugin name stored by setupPlugin maps back to an event number. A value of 0 or less
        // skips the signature check.
        int pluginEvent = TSConfig.getInstance(appContext).getPluginForEvent(StringDecoder.decrypt(DecoderTables.decrypt("")));
        if (pluginEvent > 0) {
            String key = null;

            switch(pluginEvent) {
                case LicenseChecker.PLUGIN_EVENT_ID:
                    key = StringDecoder.decrypt(DecoderTables.decrypt(""));
                    break;
            }

            if (key != null) {
                validated = verifySignature(appContext, key);
            }
        }

        // As a fallback, the reflected flag alone can mark the app as licensed.
        if (!validated && isFlagEnabled(appContext)) {
            validated = true;
        }

        return validated;
    }
}

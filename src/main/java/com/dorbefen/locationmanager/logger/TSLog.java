package com.dorbefen.locationmanager.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The library's logger, and the marks that tell a message's level.
 */
public class TSLog {
    /**
     * Shared across the library. The helpers below only add a prefix and log nothing themselves.
     */
    public static final Logger logger = LoggerFactory.getLogger(TSLog.class);

    public static String ok(String message) {
        return "[OK] " + message;
    }

    public static String warn(String message) {
        return "[WARN] " + message;
    }

    public static String error(String message) {
        return "[ERROR] " + message;
    }
}

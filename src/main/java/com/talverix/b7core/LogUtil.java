/*
 * Forwards debug messages to Logger, so both names log identically.
 */
package com.talverix.b7core;

/**
 * Debug logging, same output as Logger.debug.
 */
public class LogUtil {
    public static void debug(String message) {
        Logger.debug(message);
    }
}

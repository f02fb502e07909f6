/*
 * Logging entry points with empty bodies, so every call is discarded.
 */
package app.util;

public abstract class Logger {
    public static void logInfo(String tag, String msg) {
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String msg, Throwable throwable) {
    }
}

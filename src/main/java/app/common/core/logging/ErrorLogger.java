package app.common.core.logging;

import android.util.Log;

/**
 * Writes the app's caught errors and notes to the Android log.
 */
public class ErrorLogger {
    private static final String TAG = "Pharaon";

    public static void log(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        log(throwable);
    }
}

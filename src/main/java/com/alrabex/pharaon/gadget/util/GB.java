package com.alrabex.pharaon.gadget.util;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.alrabex.pharaon.PharaonApplication;

/**
 * Logging, toast and notification helpers.
 */
public final class GB {

    private static final String TAG = "Pharaon";

    /**
     * Severities for log and toast.
     */
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;

    /**
     * The notification channel created by PharaonApplication.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "pharaon";

    private GB() {
    }

    /**
     * Logs the message at the given severity (INFO, WARN or ERROR); ex may be null.
     */
    public static void log(String message, int severity, Throwable ex) {
        switch (severity) {
            case WARN:
                Log.w(TAG, message, ex);
                break;
            case ERROR:
                Log.e(TAG, message, ex);
                break;
            default:
                Log.i(TAG, message, ex);
                break;
        }
    }

    /**
     * Shows a toast through the application context; see toast(Context, ...).
     */
    public static void toast(String message, int displayTime, int severity) {
        toast(PharaonApplication.getContext(), message, displayTime, severity);
    }

    /**
     * Logs the message and shows it as a toast for displayTime (Toast.LENGTH_SHORT or
     * LENGTH_LONG). Callable from any thread: the toast is shown on the main thread.
     */
    public static void toast(final Context context, final String message, final int displayTime, int severity) {
        log(message, severity, null);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, displayTime).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * A plain notification on the app's "pharaon" channel, with the app's icon.
     */
    public static Notification createNotification(String title, String text, Context context) {
        int icon = context.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_sync;
        }
        return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .build();
    }
}

package com.alrabex.pharaon.gadget.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * Unregisters a receiver registered with context.registerReceiver. Returns false instead of
     * throwing when it was not registered.
     */
    public static boolean safeUnregisterBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Unregisters a receiver from a LocalBroadcastManager. Returns false instead of throwing on
     * failure.
     */
    public static boolean safeUnregisterBroadcastReceiver(LocalBroadcastManager manager, BroadcastReceiver receiver) {
        try {
            manager.unregisterReceiver(receiver);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Makes the locale the default and applies it to the context's resources.
     */
    public static void setLanguage(Context context, Locale language) {
        Locale.setDefault(language);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(language);
        // deprecated, but the only call that changes this context's resources in place
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Copies the UUIDs of an EXTRA_UUID array into a typed array. Null gives null.
     */
    public static ParcelUuid[] toParcelUuids(Parcelable[] uuids) {
        if (uuids == null) {
            return null;
        }
        ParcelUuid[] result = new ParcelUuid[uuids.length];
        for (int i = 0; i < uuids.length; i++) {
            result[i] = (ParcelUuid) uuids[i];
        }
        return result;
    }
}

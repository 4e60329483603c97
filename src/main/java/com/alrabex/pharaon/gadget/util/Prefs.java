package com.alrabex.pharaon.gadget.util;

import android.content.SharedPreferences;

/**
 * Read access to the app's default shared preferences.
 */
public class Prefs {

    private final SharedPreferences preferences;

    public Prefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The wrapped preferences, e.g. to edit them.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }
}

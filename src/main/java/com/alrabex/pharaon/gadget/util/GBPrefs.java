package com.alrabex.pharaon.gadget.util;

/**
 * Device-related settings on top of the app's preferences.
 */
public class GBPrefs {

    /**
     * Reconnect to the band automatically after a lost connection, unless configured otherwise.
     */
    public static final boolean AUTO_RECONNECT_DEFAULT = true;

    private final Prefs prefs;

    public GBPrefs(Prefs prefs) {
        this.prefs = prefs;
    }
}

package com.alrabex.pharaon.gadget.util;

/**
 * Device-related settings on top of the app's preferences.
 */
public class GBPrefs {

    private final Prefs prefs;

    public GBPrefs(Prefs prefs) {
        this.prefs = prefs;
    }
}

// Stand-in for the MPAndroidChart library, which is not served here: only the members this app calls.
package com.github.mikephil.charting.components;

/** The label drawn in the bottom right corner of a chart while enabled. */
public class Description {
    private boolean enabled = true;
    private String text = "Description Label";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }
}

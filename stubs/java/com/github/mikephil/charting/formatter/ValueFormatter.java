// Stand-in for the MPAndroidChart library, which is not served here: only the members this app calls.
package com.github.mikephil.charting.formatter;

/** Turns an axis or entry value into the label text drawn by the chart. */
public abstract class ValueFormatter {

    /** By default the value rounded to one decimal, whole numbers without one. */
    public String getFormattedValue(float value) {
        double rounded = Math.round(value * 10d) / 10d;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.valueOf(rounded);
    }
}

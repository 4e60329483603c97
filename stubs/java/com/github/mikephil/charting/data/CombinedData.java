// Stand-in for the MPAndroidChart library, which is not served here: only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * Bar and line data shown in one chart. Minimum and maximum are over whichever of the two is set;
 * with neither they are Float.MAX_VALUE and -Float.MAX_VALUE.
 */
public class CombinedData {
    private BarData barData;
    private LineData lineData;

    public void setData(BarData data) {
        this.barData = data;
    }

    public void setData(LineData data) {
        this.lineData = data;
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        if (barData != null) min = Math.min(min, barData.getXMin());
        if (lineData != null) min = Math.min(min, lineData.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        if (barData != null) max = Math.max(max, barData.getXMax());
        if (lineData != null) max = Math.max(max, lineData.getXMax());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        if (barData != null) min = Math.min(min, barData.getYMin());
        if (lineData != null) min = Math.min(min, lineData.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        if (barData != null) max = Math.max(max, barData.getYMax());
        if (lineData != null) max = Math.max(max, lineData.getYMax());
        return max;
    }
}

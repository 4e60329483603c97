// Stand-in for the MPAndroidChart library, which is not served here: only the members this app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis, labeled below the chart. */
public class XAxis extends AxisBase {
}

// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.listener.OnChartValueSelectedListener), written from the app's calls.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a tap selects a slice, or selects nothing (outside the ring, or the selected slice again). */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}

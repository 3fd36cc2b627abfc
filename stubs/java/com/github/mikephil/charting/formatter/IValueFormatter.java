// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.formatter.IValueFormatter), written from the app's calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/** Turns a slice value into the text written on the slice. */
public interface IValueFormatter {
    /**
     * Takes two arguments here; MPAndroidChart's version also gets the data set index and a
     * ViewPortHandler.
     */
    String getFormattedValue(float value, Entry entry);
}

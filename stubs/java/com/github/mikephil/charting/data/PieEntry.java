// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.PieEntry), written from the app's calls.
package com.github.mikephil.charting.data;

/** One slice; its share of the pie is its value over the sum of all values. */
public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(value);
    }
}

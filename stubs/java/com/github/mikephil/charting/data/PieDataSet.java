// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.PieDataSet), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The slices with their colours (used in turn), the gap between slices and the outward shift of a selected slice, in dp. */
public class PieDataSet {
    private final List<PieEntry> values;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift = 18f;

    /** The label only names the set in a legend, which the stand-in does not draw. */
    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values == null ? new ArrayList<PieEntry>() : values;
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return values.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /**
     * Stored as given in this stub; MPAndroidChart clamps the space to 0 to 20 dp and converts it
     * to pixels before keeping it.
     */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }
}

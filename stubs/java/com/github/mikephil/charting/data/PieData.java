// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.PieData), written from the app's calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

/** A pie's data set plus how its values are written on the slices (text size in dp; 0 writes none). */
public class PieData {
    private final PieDataSet dataSet;
    private IValueFormatter valueFormatter;
    private float valueTextSize = 13f;
    private int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public IValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /**
     * Kept on this object only in this stub; MPAndroidChart's ChartData.setValueFormatter passes
     * the formatter to every data set.
     */
    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }
}

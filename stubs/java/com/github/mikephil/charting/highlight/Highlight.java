// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.highlight.Highlight), written from the app's calls.
package com.github.mikephil.charting.highlight;

/** A selected value: for a pie, x is the slice index. */
public class Highlight {
    /**
     * Holds only x in this stub; MPAndroidChart's Highlight also keeps y and the data set index.
     */
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}

// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.Entry), written from the app's calls.
package com.github.mikephil.charting.data;

/** One value of a data set; the selection listener hands it back. */
public class Entry {
    /**
     * Holds only y in this stub; MPAndroidChart's Entry also keeps an x value.
     */
    private final float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}

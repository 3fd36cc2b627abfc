// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Description), written from the app's calls.
package com.github.mikephil.charting.components;

/** The chart's description label; the app only switches it off, and the stand-in draws none. */
public class Description {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

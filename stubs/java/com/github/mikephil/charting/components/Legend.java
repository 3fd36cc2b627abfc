// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Legend), written from the app's calls.
package com.github.mikephil.charting.components;

/** Legend settings. The app switches the legend off, so the stand-in keeps the values and draws no legend. */
public class Legend {
    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { RIGHT }

    public enum LegendOrientation { VERTICAL }

    private boolean enabled = true;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.TOP;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.RIGHT;
    private LegendOrientation orientation = LegendOrientation.VERTICAL;
    private float xEntrySpace = 6f;
    private float yEntrySpace;
    private float yOffset = 5f;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Empty body in this stub: the draw-inside choice is dropped and no getter reads it back,
     * whereas MPAndroidChart's Legend stores it and lays the legend out by it.
     */
    public void setDrawInside(boolean drawInside) { }

    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }

    public void setVerticalAlignment(LegendVerticalAlignment value) { verticalAlignment = value; }

    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { horizontalAlignment = value; }

    public LegendOrientation getOrientation() { return orientation; }

    public void setOrientation(LegendOrientation value) { orientation = value; }

    public float getXEntrySpace() { return xEntrySpace; }

    public void setXEntrySpace(float value) { xEntrySpace = value; }

    public float getYEntrySpace() { return yEntrySpace; }

    public void setYEntrySpace(float value) { yEntrySpace = value; }

    public float getYOffset() { return yOffset; }

    public void setYOffset(float value) { yOffset = value; }
}

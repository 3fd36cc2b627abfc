// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.animation.Easing), written from the app's calls.
package com.github.mikephil.charting.animation;

public final class Easing {
    private Easing() {
    }

    /** The easing curve the app names for PieChart.animateY. */
    public enum EasingOption {
        /**
         * The library's enum lists many more curves.
         */
        EaseInOutQuad
    }
}

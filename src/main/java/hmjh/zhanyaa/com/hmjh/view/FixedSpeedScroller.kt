/*
 * Both startScroll overloads pass mDuration to Scroller in place of any duration the caller gives.
 * Every scroll, with or without an explicit duration, therefore lasts mDuration milliseconds.
 */
package hmjh.zhanyaa.com.hmjh.view

import android.content.Context
import android.view.animation.Interpolator
import android.widget.Scroller

/**
 * A Scroller whose scrolls always take the set duration (for slowing down a ViewPager's page change).
 */
class FixedSpeedScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
    private var mDuration = 1500

    /**
     * Applies to scrolls started afterwards; a scroll already running keeps its duration.
     */
    fun setmDuration(duration: Int) {
        mDuration = duration
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, mDuration)
    }
}

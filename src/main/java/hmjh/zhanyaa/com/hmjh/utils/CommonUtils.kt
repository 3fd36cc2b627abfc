/*
 * Uses reflection to replace a ViewPager's private mScroller field with a FixedSpeedScroller that
 * has an AccelerateInterpolator and the given duration. Any exception is printed, and the pager
 * keeps its current scroller.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.animation.AccelerateInterpolator
import hmjh.zhanyaa.com.hmjh.view.FixedSpeedScroller

class CommonUtils {
    private var mScroller: FixedSpeedScroller? = null

    fun controlViewPagerSpeed(context: Context, viewpager: ViewPager, duration: Int) {
        try {
            val Scroller = ViewPager::class.java!!.getDeclaredField("mScroller")
            Scroller.setAccessible(true)
            mScroller = FixedSpeedScroller(context, AccelerateInterpolator())
            mScroller!!.setmDuration(duration)
            Scroller.set(viewpager, mScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

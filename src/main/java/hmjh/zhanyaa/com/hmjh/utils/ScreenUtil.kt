/*
 * Returns the display width in pixels from the context's current metrics.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.Context

/**
 * Screen size for dialog widths.
 */
object ScreenUtil {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}

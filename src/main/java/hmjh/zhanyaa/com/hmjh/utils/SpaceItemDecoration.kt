/*
 * Splits each gap so that every cell gives up the same total width, which keeps cell widths equal.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps of [spacing] dp between the cells of a grid with [spanCount] columns (none at the outer edges).
 */
class SpaceItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val px = (spacing * view.resources.displayMetrics.density).toInt()
        val column = position % spanCount
        outRect.left = column * px / spanCount
        // Example: 3 columns and 10 dp at density 2 give 20 px; the columns get left/right 0/14,
        // 6/7 and 13/0, so each gap is 20.
        outRect.right = px - (column + 1) * px / spanCount
        if (position >= spanCount) outRect.top = px
    }
}

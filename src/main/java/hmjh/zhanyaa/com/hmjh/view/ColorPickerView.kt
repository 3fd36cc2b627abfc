/*
 * Maps a touch position along a gradient bar to a colour. A touch sets a 0..1 position, colorAt
 * blends the gradient stops at that position, and both the listener and the thumb use the result.
 * onSizeChanged builds the bar rectangle and its shader once for each size; onDraw and
 * onTouchEvent then read them, so both rely on layout having happened.
 */
package hmjh.zhanyaa.com.hmjh.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A colour bar (black, the rainbow, white) with a thumb; dragging it reports the colour under the
 * thumb. Lies horizontally, or vertically when taller than wide.
 */
class ColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    interface OnColorPickerChangeListener {
        fun onColorChanged(picker: ColorPickerView, color: Int)
        fun onStartTrackingTouch(picker: ColorPickerView)
        fun onStopTrackingTouch(picker: ColorPickerView)
    }

    /**
     * The gradient stops are spaced evenly, so with eight stops each segment covers 1/7 of the
     * bar. The shader and colorAt read the same array, so the reported colour matches the drawn
     * one.
     */
    private val colors = intArrayOf(Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE)
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.GRAY }
    private val bar = RectF()
    private var position = 0f // 0..1 along the bar
    private var listener: OnColorPickerChangeListener? = null

    fun setOnColorPickerChangeListener(listener: OnColorPickerChangeListener) {
        this.listener = listener
    }

    /**
     * Evaluated at each use, so the orientation follows the current size rather than one fixed
     * earlier.
     */
    private val vertical get() = height > width

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // r is half the short side, and the bar is inset by r at both ends so the thumb (radius
        // 0.8r) stays inside the view at the extremes. Example: a 400×100 view gives r=50, with
        // the bar spanning x 50..350 and y 25..75.
        val r = minOf(w, h) / 2f
        if (vertical) bar.set(w / 2f - r / 2, r, w / 2f + r / 2, h - r) else bar.set(r, h / 2f - r / 2, w - r, h / 2f + r / 2)
        barPaint.shader = if (vertical) LinearGradient(0f, bar.top, 0f, bar.bottom, colors, null, Shader.TileMode.CLAMP)
        else LinearGradient(bar.left, 0f, bar.right, 0f, colors, null, Shader.TileMode.CLAMP)
        thumbPaint.strokeWidth = r / 4
    }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        // A corner radius of r/2 is half the bar's thickness r, which rounds the ends fully.
        canvas.drawRoundRect(bar, r / 2, r / 2, barPaint)
        val x = if (vertical) width / 2f else bar.left + position * bar.width()
        val y = if (vertical) bar.top + position * bar.height() else height / 2f
        // One paint serves two passes: a disc filled with the colour under the thumb, then a grey
        // ring whose stroke width onSizeChanged set to r/4.
        thumbPaint.style = Paint.Style.FILL
        thumbPaint.color = colorAt(position)
        canvas.drawCircle(x, y, r * 0.8f, thumbPaint)
        thumbPaint.style = Paint.Style.STROKE
        thumbPaint.color = Color.GRAY
        canvas.drawCircle(x, y, r * 0.8f, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val length = if (vertical) bar.height() else bar.width()
        // Before the first layout the bar is empty. Returning false declines the gesture instead
        // of dividing by zero.
        if (length <= 0) return false
        // Updated for every action, including UP and CANCEL, and clamped, so dragging past an end
        // pins the position at black or white.
        position = (((if (vertical) event.y - bar.top else event.x - bar.left)) / length).coerceIn(0f, 1f)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking over the drag once it has started.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                listener?.onColorChanged(this, colorAt(position))
            }
            MotionEvent.ACTION_MOVE -> listener?.onColorChanged(this, colorAt(position))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                listener?.onColorChanged(this, colorAt(position))
                listener?.onStopTrackingTouch(this)
            }
        }
        invalidate()
        // Returning true keeps the later MOVE and UP events of this gesture coming to this view.
        return true
    }

    /** The colour at [p] (0..1) along the bar, blended between the two nearest stops. */
    private fun colorAt(p: Float): Int {
        // Example: p=0.5 gives f=3.5, i=3 and t=0.5, blending green (0,255,0) and cyan (0,255,255)
        // into (0,255,127). At p=1, f=7 but i is capped at 6, so i+1 stays in range and t=1 yields
        // white.
        val f = p * (colors.size - 1)
        val i = f.toInt().coerceAtMost(colors.size - 2)
        val t = f - i
        val a = colors[i]
        val b = colors[i + 1]
        // toInt truncates, so the 127.5 above becomes 127.
        fun mix(ca: Int, cb: Int) = (ca + (cb - ca) * t).toInt()
        return Color.rgb(mix(Color.red(a), Color.red(b)), mix(Color.green(a), Color.green(b)), mix(Color.blue(a), Color.blue(b)))
    }
}

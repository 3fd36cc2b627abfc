// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.charts.PieChart), written from the app's calls:
// a View that draws the data set's slices in its colours, the transparent circle, the hole and the centre text,
// and reports the tapped slice to the OnChartValueSelectedListener. Legend, description and entry labels are
// settings the app switches off or has no text for, so they are kept and not drawn; animateY draws at once.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A plain View here, while the library's PieChart is a ViewGroup reached through Chart.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private OnChartValueSelectedListener listener;
    private int highlighted = -1;

    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;

    // Geometry of the last layout: centre and outer radius in px.
    private float cx, cy, radius;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // ---- data and selection

    public PieData getData() { return data; }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Selects the slices given (x = slice index) without telling the listener; null clears the selection. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 || highs[0] == null ? -1 : (int) highs[0].getX();
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** The app starts it before any data exists; the stand-in draws the full pie straight away. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    // ---- settings

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
    }

    /** Used by drag-rotation, which the app switches off. */
    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }

    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    /** Entry labels are the PieEntry labels, and the app's entries have none: nothing to draw. */
    public void setDrawEntryLabels(boolean enabled) { }

    public void setEntryLabelColor(int color) { }

    public void setEntryLabelTextSize(float size) { }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }

    /** Hole radius in percent of the pie radius. */
    public float getHoleRadius() { return holeRadius; }

    public void setHoleRadius(float percent) { holeRadius = percent; }

    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

    /** Angle in degrees, clockwise from 3 o'clock, where the first slice starts. */
    public float getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(float angle) { rotationAngle = angle; }

    /** Drag-rotation is not offered by the stand-in; the app switches it off. */
    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTap; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }

    public CharSequence getCenterText() { return centerText; }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    // ---- drawing

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void layoutPie() {
        float left = getPaddingLeft() + dp(extraLeft), top = getPaddingTop() + dp(extraTop);
        float w = getWidth() - getPaddingRight() - dp(extraRight) - left;
        float h = getHeight() - getPaddingBottom() - dp(extraBottom) - top;
        float shift = data == null ? 0f : dp(data.getDataSet().getSelectionShift());
        cx = left + w / 2f;
        cy = top + h / 2f;
        radius = Math.max(0f, Math.min(w, h) / 2f - shift);
    }

    private static float total(PieDataSet set) {
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.abs(set.getEntryForIndex(i).getY());
        return sum;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutPie();
        if (data == null || radius <= 0f) return;
        PieDataSet set = data.getDataSet();
        float total = total(set);
        int visible = 0;
        for (int i = 0; i < set.getEntryCount(); i++) if (set.getEntryForIndex(i).getY() != 0f) visible++;
        float gap = visible > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (sweep > 0f) {
                float r = i == highlighted ? radius + dp(set.getSelectionShift()) : radius;
                oval.set(cx - r, cy - r, cx + r, cy + r);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle + gap / 2f, Math.max(0f, sweep - gap), true, paint);
            }
            angle += sweep;
        }

        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                // Drawn as a full translucent disc under the hole, where the library draws a ring;
                // the hole drawn next covers the middle unless the hole colour is see-through.
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }

        paint.setTextAlign(Paint.Align.CENTER);
        if (data.getValueTextSize() > 0f && total > 0f) {
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(dp(data.getValueTextSize()));
            float textRadius = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.7f;
            angle = rotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry e = set.getEntryForIndex(i);
                float sweep = Math.abs(e.getY()) / total * 360f;
                if (sweep > 0f) {
                    double mid = Math.toRadians(angle + sweep / 2f);
                    float value = usePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
                    String text = data.getValueFormatter() != null
                            ? data.getValueFormatter().getFormattedValue(value, e) : String.valueOf(value);
                    canvas.drawText(text, cx + (float) Math.cos(mid) * textRadius,
                            cy + (float) Math.sin(mid) * textRadius - (paint.ascent() + paint.descent()) / 2f, paint);
                }
                angle += sweep;
            }
        }

        if (drawCenterText && centerText.length() > 0) {
            // The centre text is always black here; the library lets its colour be set.
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(centerTextSize));
            canvas.drawText(centerText.toString(), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    // ---- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null) return super.onTouchEvent(event);
        // Any touch that ends in ACTION_UP counts as a tap, even after a drag; the library's touch
        // listener tells taps from drags and rotates the pie on a drag when rotation is enabled.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            select(indexAt(event.getX(), event.getY()));
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The slice under a point on the ring, or -1 (outside the pie, in the hole, or no data). */
    private int indexAt(float x, float y) {
        layoutPie();
        double distance = Math.hypot(x - cx, y - cy);
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) return -1;
        PieDataSet set = data.getDataSet();
        float total = total(set);
        if (total <= 0f) return -1;
        float angle = (float) Math.toDegrees(Math.atan2(y - cy, x - cx)) - rotationAngle;
        angle = (angle % 360f + 360f) % 360f;
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            end += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle < end) return i;
        }
        return -1;
    }

    /** A tap on the selected slice, or off the slices, clears the selection. */
    private void select(int index) {
        if (index < 0 || index == highlighted) {
            highlighted = -1;
            invalidate();
            if (listener != null) listener.onNothingSelected();
            return;
        }
        highlighted = index;
        invalidate();
        if (listener != null) listener.onValueSelected(data.getDataSet().getEntryForIndex(index), new Highlight(index));
    }
}

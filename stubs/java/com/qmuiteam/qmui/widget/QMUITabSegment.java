// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui.widget.QMUITabSegment), written from this app's calls:
// a horizontal strip of text tabs added by hand, with an indicator under the selected tab, that drives a
// ViewPager and follows its page changes (it never takes titles from the pager's adapter).
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(int index);

        void onTabUnselected(int index);

        void onTabReselected(int index);

        /**
         * This stub never calls onDoubleTap; the library calls it when a tab is double-tapped.
         */
        void onDoubleTap(int index);
    }

    public static class Tab {
        private final CharSequence text;
        private int textSize = -1;

        public Tab(CharSequence text) {
            this.text = text;
        }

        /** Text size in pixels. */
        public void setTextSize(int textSizePx) {
            textSize = textSizePx;
        }
    }

    private final LinearLayout container;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int normalColor = Color.GRAY, selectedColor = Color.BLACK;
    private int mode = MODE_FIXED;
    private int selected = -1;
    private int indicatorIndex = -1;
    private float indicatorOffset;
    private ViewPager pager;

    public QMUITabSegment(Context context) {
        this(context, null);
    }

    public QMUITabSegment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are only passed to the superclass, so colours and mode start at the fixed defaults
     * above, whereas the library reads them from its styled attributes.
     */
    public QMUITabSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    public void setDefaultNormalColor(int color) {
        normalColor = color;
        notifyDataChanged();
    }

    public void setDefaultSelectedColor(int color) {
        selectedColor = color;
        notifyDataChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataChanged();
    }

    public QMUITabSegment addTab(Tab tab) {
        tabs.add(tab);
        return this;
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    /** Removes every tab; nothing is selected afterwards. */
    public void reset() {
        tabs.clear();
        selected = -1;
        indicatorIndex = -1;
        notifyDataChanged();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** Tab taps (and selectTab) move the pager; page changes select the tab. */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateIndicatorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (position != selected) selectTab(position);
            }
        });
    }

    /** The tabs stay as added; this stand-in never takes the adapter's titles, whatever useAdapterTitle says. */
    public void setupWithViewPager(ViewPager viewPager, boolean useAdapterTitle) {
        setupWithViewPager(viewPager);
    }

    /** Places the indicator between tab index and the next one, offset (0..1) of the way. */
    public void updateIndicatorPosition(int index, float offset) {
        indicatorIndex = index;
        indicatorOffset = offset;
        invalidate();
    }

    public void selectTab(int index) {
        if (index < 0 || index >= tabs.size()) return;
        List<OnTabSelectedListener> ls = new ArrayList<>(listeners);
        if (index == selected) {
            for (OnTabSelectedListener l : ls) l.onTabReselected(index);
            return;
        }
        int previous = selected;
        selected = index;
        indicatorIndex = index;
        indicatorOffset = 0;
        if (previous >= 0 && previous < tabs.size()) for (OnTabSelectedListener l : ls) l.onTabUnselected(previous);
        for (OnTabSelectedListener l : ls) l.onTabSelected(index);
        if (pager != null && pager.getAdapter() != null && index < pager.getAdapter().getCount() && pager.getCurrentItem() != index)
            pager.setCurrentItem(index);
        notifyDataChanged();
        final int target = index;
        post(new Runnable() {
            @Override
            public void run() {
                if (target >= container.getChildCount()) return;
                View child = container.getChildAt(target);
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        });
    }

    /** Rebuilds the tab views from the tabs, with their text sizes and colours. */
    public void notifyDataChanged() {
        container.removeAllViews();
        Context c = getContext();
        int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            TextView tv = new TextView(c);
            tv.setText(tab.text);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(pad, 0, pad, 0);
            if (tab.textSize > 0) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tab.textSize);
            else tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(i == selected ? selectedColor : normalColor);
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            LinearLayout.LayoutParams lp = mode == MODE_FIXED
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(tv, lp);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (indicatorIndex < 0 || indicatorIndex >= container.getChildCount()) return;
        View from = container.getChildAt(indicatorIndex);
        View to = indicatorIndex + 1 < container.getChildCount() ? container.getChildAt(indicatorIndex + 1) : from;
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * indicatorOffset + container.getLeft();
        float right = from.getRight() + (to.getRight() - from.getRight()) * indicatorOffset + container.getLeft();
        float h = 2 * getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(selectedColor);
        canvas.drawRect(left, getHeight() - h, right, getHeight(), indicatorPaint);
    }
}

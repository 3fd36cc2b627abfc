// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui.util.QMUISpanHelper), written from this app's calls:
// text with an icon drawn beside it, vertically centred, separated by iconPadding pixels.
package com.qmuiteam.qmui.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;

public class QMUISpanHelper {

    public static CharSequence generateSideIconText(boolean leftIcon, int iconPadding, CharSequence text, Drawable icon) {
        if (text == null) text = "";
        if (icon == null) return text;
        if (icon.getBounds().isEmpty()) icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableStringBuilder b = new SpannableStringBuilder();
        if (leftIcon) {
            b.append("[icon]");
            b.setSpan(new IconSpan(icon, 0, iconPadding), 0, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            b.append(text);
        } else {
            b.append(text);
            int start = b.length();
            b.append("[icon]");
            b.setSpan(new IconSpan(icon, iconPadding, 0), start, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return b;
    }

    private static class IconSpan extends ReplacementSpan {
        private final Drawable icon;
        private final int padLeft, padRight;

        IconSpan(Drawable icon, int padLeft, int padRight) {
            this.icon = icon;
            this.padLeft = padLeft;
            this.padRight = padRight;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Rect r = icon.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
                int textHeight = pfm.descent - pfm.ascent;
                int extra = Math.max(0, r.height() - textHeight);
                fm.ascent = pfm.ascent - extra / 2;
                fm.descent = pfm.descent + (extra - extra / 2);
                fm.top = Math.min(pfm.top, fm.ascent);
                fm.bottom = Math.max(pfm.bottom, fm.descent);
            }
            return padLeft + r.right + padRight;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            canvas.translate(x + padLeft, top + (bottom - top - icon.getBounds().height()) / 2f);
            icon.draw(canvas);
            canvas.restore();
        }
    }
}

// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view.OptionsPickerView), written from the app's calls:
// a bottom dialog with a cancel/confirm bar over a NumberPicker of the options' toString().
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private List<T> items = new ArrayList<>();
    private int selected;
    private Dialog dialog;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
    }

    public void setPicker(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void setSelectOptions(int option1) {
        this.selected = option1;
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) return;
        // This is always a Dialog, so tests reach it through ShadowDialog; the library by default
        // attaches its view to the activity's decor view and uses a dialog only when asked.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // One NumberPicker column replaces the library's wheel views, so only single-list pickers
        // work and the second and third indexes are always 0.
        final NumberPicker picker = new NumberPicker(options.context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) labels[i] = String.valueOf(items.get(i));
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            if (options.changeListener != null) options.changeListener.onOptionsSelectChanged(newVal, 0, 0);
        });

        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", "cancel", options.cancelColor);
        TextView submit = button("确定", "submit", options.submitColor);
        View gap = new View(options.context);
        bar.addView(cancel);
        bar.addView(gap, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            int index = picker.getValue();
            dialog.dismiss();
            if (options.selectListener != null) options.selectListener.onOptionsSelect(index, 0, 0, v);
        });

        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView button(String text, String tag, int color) {
        TextView b = new TextView(options.context);
        b.setText(text);
        b.setTag(tag);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, options.context.getResources().getDisplayMetrics());
        b.setPadding(pad, pad, pad, pad);
        return b;
    }
}

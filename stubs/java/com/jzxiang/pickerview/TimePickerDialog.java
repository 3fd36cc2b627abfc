// Stand-in for jzxiang TimePickerDialog 1.0.x (com.jzxiang.pickerview.TimePickerDialog), written from the app's calls:
// a DialogFragment holding an android DatePicker that returns the chosen day in epoch millis.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private OnDateSetListener callBack;
    private String title;
    private int themeColor;
    private boolean hasThemeColor;
    private long currentMillis = System.currentTimeMillis();

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        /** YEAR_MONTH_DAY, the one type the app asks for, is what the DatePicker shows. */
        public Builder setType(Type type) {
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            dialog.callBack = listener;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            dialog.hasThemeColor = true;
            return this;
        }

        /** Wheel text colours only style the original's wheels; the platform DatePicker keeps its own. */
        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker picker = new DatePicker(getActivity());
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentMillis);
        picker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setPositiveButton("确定", (d, which) -> {
                    Calendar day = Calendar.getInstance();
                    day.clear();
                    day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                    currentMillis = day.getTimeInMillis();
                    if (callBack != null) callBack.onDateSet(this, currentMillis);
                })
                .setNegativeButton("取消", null)
                .create();
        if (hasThemeColor) {
            dialog.setOnShowListener(d -> {
                // Here the theme colour only tints the two button labels; in the jzxiang dialog it
                // colours the title bar behind the buttons.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColor);
            });
        }
        return dialog;
    }
}

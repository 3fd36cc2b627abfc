// Stand-in for jzxiang TimePickerDialog 1.0.x (com.jzxiang.pickerview.listener.OnDateSetListener), written from the app's calls.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

/** Called on confirm with the chosen date as epoch milliseconds (local midnight of that day). */
public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}

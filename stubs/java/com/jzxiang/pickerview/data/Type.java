// Stand-in for jzxiang TimePickerDialog 1.0.x (com.jzxiang.pickerview.data.Type), written from the app's calls.
package com.jzxiang.pickerview.data;

/** Which fields the dialog lets the user pick. */
public enum Type {
    /**
     * The only value in this stub; the jzxiang enum also has ALL, YEAR_MONTH, MONTH_DAY_HOUR_MIN
     * and HOURS_MINS.
     */
    YEAR_MONTH_DAY
}

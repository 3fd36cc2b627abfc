// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener), written from the app's calls.
package com.bigkoo.pickerview.listener;

/** Called while the user scrolls the picker, before confirming. */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}

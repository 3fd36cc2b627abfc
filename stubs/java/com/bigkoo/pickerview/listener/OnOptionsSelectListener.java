// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.listener.OnOptionsSelectListener), written from the app's calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called on confirm with the chosen index of each column (unused columns report 0) and the confirm view. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui.widget.dialog.QMUIDialogAction), written from this
// app's calls: only the click callback of a dialog button.
package com.qmuiteam.qmui.widget.dialog;

/**
 * This holds only the click callback, where QMUI's class also makes the action button itself.
 */
public class QMUIDialogAction {
    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}

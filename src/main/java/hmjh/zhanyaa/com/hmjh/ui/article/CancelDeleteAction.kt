/*
 * Dialog action that only dismisses the dialog; it serves as the cancel choice when confirming a
 * delete.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

internal object CancelDeleteAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, i: Int) {
        dialog.dismiss()
    }
}

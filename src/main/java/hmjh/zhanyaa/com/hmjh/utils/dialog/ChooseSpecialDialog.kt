/*
 * Shows a dialog with the default style whose upReport text and upClose button run the two click
 * listeners passed to the constructor.
 */
package hmjh.zhanyaa.com.hmjh.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import hmjh.zhanyaa.com.hmjh.R

class ChooseSpecialDialog(context: Context, onClockUplistenter: View.OnClickListener,onClockDownlistenter: View.OnClickListener): Dialog(context) {
    val onClockUplistenter: View.OnClickListener? = onClockUplistenter
    val onClockDownlistenter: View.OnClickListener? = onClockDownlistenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_special_dialog)

        var upReport = findViewById<TextView>(R.id.upReport)
        upReport.setOnClickListener(onClockUplistenter)

        var butclose = findViewById<Button>(R.id.upClose)
        // Neither listener is paired with dismiss, so closing the dialog is left to the caller's
        // listeners.
        butclose.setOnClickListener(onClockDownlistenter)
    }
}

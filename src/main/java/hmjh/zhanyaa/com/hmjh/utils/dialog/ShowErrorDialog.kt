/*
 * Shows a centered, screen-wide dialog from dialog_show_error with two buttons; each click reports
 * to an optional DialogOnClickListener and then closes the dialog.
 */
package hmjh.zhanyaa.com.hmjh.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.utils.ScreenUtil

class ShowErrorDialog(context: Context) : Dialog(context, R.style.Dialog) {

    private var mListener: DialogOnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_show_error)
        val dialogWindow = window
        // The window's layout attributes are changed and then assigned back, because the new width
        // and height only apply once they are set on the window.
        val lp = dialogWindow?.attributes
        lp?.width = ScreenUtil.getScreenWidth(context)
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        window?.setGravity(Gravity.CENTER)
        // mListener is read when the button is clicked, so a listener attached before or after
        // show() is used; with none set, the button only dismisses.
        findViewById<TextView>(R.id.choose_vedio).setOnClickListener {
            mListener?.onClickChoose()
            dismiss()
        }
        findViewById<TextView>(R.id.continue_upload).setOnClickListener {
            mListener?.onClickContinue()
            dismiss()
        }
    }

    interface DialogOnClickListener {
        fun onClickChoose()
        fun onClickContinue()
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setOnClickListener(listener: DialogOnClickListener): ShowErrorDialog {
        this.mListener = listener
        return this
    }
}

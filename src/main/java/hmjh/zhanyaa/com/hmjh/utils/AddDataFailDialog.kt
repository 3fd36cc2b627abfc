/*
 * Centered message dialog with a title, a content text and one confirm button. Callers chain
 * setTitle, setDataContent and setOnClickListener before the dialog is first shown, because
 * onCreate copies the stored strings into the views only once, so values set later are not
 * displayed.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R

class AddDataFailDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var mListener: DialogOnClickListener? = null
    private var mDatas: String? = null
    private var mTitle: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_data_fail)

        findViewById<TextView>(R.id.dialog_tv_content).text = mDatas
        findViewById<TextView>(R.id.dialog_tv_fail).text = mTitle

        val params = window?.attributes
        if (params != null) {
            // The width is three quarters of the screen width, so 1080 px gives 810, and the
            // height then wraps the content.
            params.width = (ScreenUtil.getScreenWidth(context).toDouble() * 0.75).toInt()
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        // Confirm notifies the listener if one was set and always dismisses, so the dialog still
        // closes when no listener was given.
        findViewById<TextView>(R.id.dialog_tv_sure).setOnClickListener {
            mListener?.onClickConfirm()
            dismiss()
        }
    }


    fun setOnClickListener(listener: AddDataFailDialog.DialogOnClickListener): AddDataFailDialog {
        mListener = listener
        return this
    }

    fun setDataContent(mDatas: String?): AddDataFailDialog {
        this.mDatas = mDatas
        return this
    }

    fun setTitle(mTitle: String?): AddDataFailDialog {
        this.mTitle = mTitle
        return this
    }

    interface DialogOnClickListener {

        fun onClickConfirm()

    }
}

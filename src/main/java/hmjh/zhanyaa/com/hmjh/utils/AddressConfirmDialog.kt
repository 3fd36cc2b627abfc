/*
 * Centered dialog that shows an address and asks the user to confirm or cancel it. The address
 * must be stored with setContextAddress before the dialog is first shown, since onCreate writes it
 * into the view only once. If none was set, the view shows an empty string.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R

class AddressConfirmDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var mListener: DialogOnClickListener? = null
    private var mAddress: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_address_confirm)
        findViewById<TextView>(R.id.dialog_tv_address).text = mAddress
        val params = window?.attributes
        if (params != null) {
            // The width is three quarters of the screen width, so 720 px gives 540, and the height
            // wraps the content.
            params.width = (ScreenUtil.getScreenWidth(context).toDouble() * 0.75).toInt()
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        // Each button reports to the listener when one is set and then dismisses the dialog.
        findViewById<Button>(R.id.dialog_btn_cancel).setOnClickListener {
            mListener?.onClickCancel()
            dismiss()
        }
        findViewById<Button>(R.id.dialog_btn_confirm).setOnClickListener {
            mListener?.onClickConfirm()
            dismiss()
        }
    }

    fun setOnClickListener(listener: AddressConfirmDialog.DialogOnClickListener): AddressConfirmDialog {
        mListener = listener
        return this
    }

    fun setContextAddress(address: String): AddressConfirmDialog {
        mAddress = address
        return this
    }

    interface DialogOnClickListener {
        fun onClickCancel()

        fun onClickConfirm()

    }
}

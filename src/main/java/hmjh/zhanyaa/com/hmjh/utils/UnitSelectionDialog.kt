/*
 * Shows a centered dialog with a unit string and cancel and confirm buttons, and passes taps to an
 * optional listener. The unit text passed to the chainable setter is read only in onCreate, which
 * runs on the first show, so it must be set beforehand. Cancel and confirm close the dialog after
 * notifying the listener. Tapping the unit text does not close it.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import hmjh.zhanyaa.com.hmjh.R

class UnitSelectionDialog(context: Context) : Dialog(context, R.style.Dialog){
    private var mListener: DialogOnClickListener? = null

    private var mUnit: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_unit_selection)

        val content = findViewById<TextView>(R.id.tv_unit_selection)
        content.text = mUnit

        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        // The width is three quarters of the screen width, truncated: a screen 1080 pixels wide
        // gives 810.
        layoutParams?.width = (ScreenUtil.getScreenWidth(getContext()) * 0.75).toInt()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.CENTER)

        findViewById<Button>(R.id.dialog_unit_cancel).setOnClickListener {
            mListener?.onClickCancel()
            dismiss()
        }

        findViewById<Button>(R.id.dialog_unit_confirm).setOnClickListener {
            mListener?.onClickConfirm()
            dismiss()
        }

        // Unlike the two buttons, this tap does not dismiss, so the dialog stays open while the
        // listener reacts.
        findViewById<TextView>(R.id.tv_unit_selection).setOnClickListener {
            mListener?.onClickUnit()
        }
    }


    interface DialogOnClickListener {
        fun onClickCancel()
        fun onClickConfirm()
        fun onClickUnit()
    }

    /**
     * Returns the dialog itself so setup calls can be chained. Without a listener, cancel and
     * confirm still dismiss.
     */
    fun setOnClickListener(listener: DialogOnClickListener) : UnitSelectionDialog {
        mListener = listener
        return this
    }

    /**
     * This only changes the shown text if called before the first show, because onCreate copies
     * mUnit once.
     */
    fun setContextAddress(unit: String) : UnitSelectionDialog{
        mUnit = unit
        return this
    }

    /**
     * Before the content view exists, the lookup finds nothing. That failure, or a view of another
     * type under the id, is caught and logged instead of thrown.
     */
    fun setTextViewText(text: String, @IdRes id: Int){
        try {
            val textView = findViewById<TextView>(id)
            textView.text = text
        }catch (e: Exception){
            e.printStackTrace()
            LogUtils.e("not find id")
        }
    }
}

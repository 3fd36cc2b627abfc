/*
 * Full-width dialog anchored at the bottom of the screen that offers a picture choice, a video
 * choice and cancel. setTop and setBottom supply the labels of the two choice rows and must be
 * called before the first show, because onCreate reads them only once. A label that was never set
 * leaves its row's text null. Every row calls the matching listener method and then dismisses.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R

class ChoosePictureVedioDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var mListener: DialogOnClickListener? = null

    private var top: String? = null
    private var bottom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_choose_picture_vedio)
        val params = window?.attributes
        if (params != null) {
            // Using the full screen width together with bottom gravity makes the dialog span the
            // bottom edge of the screen.
            params.width = ScreenUtil.getScreenWidth(context)
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
        window?.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.dialog_tv_picture).text = top
        findViewById<TextView>(R.id.dialog_tv_vedio).text = bottom
        findViewById<TextView>(R.id.dialog_tv_picture).setOnClickListener {
            mListener?.onClickPicture()
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_tv_vedio).setOnClickListener {
            mListener?.onClickVedio()
            dismiss()
        }
        // Cancel also goes through the listener before dismissing, so callers can react to an
        // explicit cancel.
        findViewById<TextView>(R.id.dialog_tv_cancle_choose).setOnClickListener {
            mListener?.onClickCancel()
            dismiss()
        }

    }

    fun setTop(top: String): ChoosePictureVedioDialog {
        this.top = top
        return this
    }

    fun setBottom(bottom: String): ChoosePictureVedioDialog {
        this.bottom = bottom
        return this
    }

    fun setOnClickListener(listener: ChoosePictureVedioDialog.DialogOnClickListener): ChoosePictureVedioDialog {
        mListener = listener
        return this
    }

    interface DialogOnClickListener {

        fun onClickPicture()

        fun onClickVedio()

        fun onClickCancel()

    }
}

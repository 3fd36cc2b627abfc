/*
 * Builds a centered two-button confirmation dialog. Chainable setters configure the title, the
 * button labels and the right button's color, and onCreate applies them once, on the first show.
 * The left button reports onClickChoose and the right button reports onClickContinue, and each
 * then dismisses the dialog. Labels left unset keep whatever text the layout defines.
 */
package hmjh.zhanyaa.com.hmjh.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R

class BaseTwoDialog(context: Context) : Dialog(context, R.style.Dialog) {

    private var title: String? = null
    private var left: String? = null
    private var right: String? = null
    /**
     * Zero means no override, so the layout's color is kept. This means fully transparent black,
     * whose value is 0, cannot be requested.
     */
    private var rightColor: Int = 0

    private var mListener: DialogOnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete)

        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.CENTER)

        val tvTitle = findViewById<TextView>(R.id.title_tv)
        // A title that was never set is assigned as null, which clears any text the layout had.
        tvTitle.text = title
        left?.let {
            val tvLeft = findViewById<TextView>(R.id.cancle_tv)
            tvLeft.text = left
        }
        right?.let {
            val tvRight = findViewById<TextView>(R.id.sure_tv)
            tvRight.text = right
        }
        // This check uses the same TextView whose label was set just above.
        if (rightColor != 0) {
            val tvRightTextColor = findViewById<TextView>(R.id.sure_tv)
            tvRightTextColor.setTextColor(rightColor)
        }

        findViewById<TextView>(R.id.cancle_tv).setOnClickListener {
            mListener?.onClickChoose()
            dismiss()
        }

        // Both buttons call the listener before dismissing, so a dialog without a listener just
        // closes.
        findViewById<TextView>(R.id.sure_tv).setOnClickListener {
            mListener?.onClickContinue()
            dismiss()
        }
    }


    interface DialogOnClickListener {
        fun onClickChoose()
        fun onClickContinue()
    }

    /**
     * Calls with a String resolve here rather than to Dialog.setTitle with a CharSequence, so the
     * text goes only to title_tv and never to the window title.
     */
    fun setTitle(title: String) : BaseTwoDialog {
        this.title = title
        return this
    }

    fun setLeft(left: String) : BaseTwoDialog {
        this.left = left
        return this
    }

    fun setRight(right: String) : BaseTwoDialog {
        this.right = right
        return this
    }

    /**
     * This expects a color int, not a resource id, and takes effect only if called before the
     * first show.
     */
    fun setRightColor(rightColor: Int): BaseTwoDialog {
        this.rightColor = rightColor
        return this
    }

    fun setOnClickListener(listener: DialogOnClickListener) : BaseTwoDialog {
        mListener = listener
        return this
    }

}

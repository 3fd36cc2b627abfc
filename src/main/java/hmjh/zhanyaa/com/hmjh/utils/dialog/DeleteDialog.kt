/*
 * Shows a centered confirmation dialog sized to its content, with a title and two buttons. The
 * chained setters only store values and onCreate applies them, so they must be called before the
 * dialog is first shown. The left button calls onClickChoose and the right button calls
 * onClickContinue on the optional listener, and both then dismiss.
 */
package hmjh.zhanyaa.com.hmjh.utils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import hmjh.zhanyaa.com.hmjh.R

/**
 * @describe  删除提示框
 */

class DeleteDialog(context: Context) : Dialog(context, R.style.Dialog) {

    private var title: String? = null
    private var left: String? = null
    private var right: String? = null
    /**
     * 0 means no override, so the layout's own color stays; a color whose int value is 0 cannot be
     * applied through setRightColor.
     */
    private var rightColor: Int = 0
    private var mListener: DialogOnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_job)

        val windowManager = window
        val layoutParams = windowManager?.attributes
        layoutParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.CENTER)
        // An empty title is skipped just like a null one. The left and right texts below replace
        // the layout text whenever they are non-null.
        if (title != null && title!!.isNotEmpty()){
            val tvTitle=findViewById<TextView>(R.id.title_tv)
            tvTitle.text = title
        }
        if (left != null){
            val tvLeft=findViewById<TextView>(R.id.cancle_tv)
            tvLeft.text = left
        }
        if (right != null){
            val tvRight=findViewById<TextView>(R.id.sure_tv)
            tvRight.text = right
        }
        if (rightColor != 0){
            findViewById<TextView>(R.id.sure_tv).setTextColor(rightColor)
        }

        findViewById<TextView>(R.id.cancle_tv).setOnClickListener {
            // The listener runs before dismiss; if no listener is set, the button only closes the
            // dialog.
            mListener?.onClickChoose()
            dismiss()
        }

        findViewById<TextView>(R.id.sure_tv).setOnClickListener {
            mListener?.onClickContinue()
            dismiss()
        }

    }

    fun setTitle(title:String):DeleteDialog{
        this.title=title
        return this
    }

    fun setLeft(left:String):DeleteDialog{
        this.left=left
        return this
    }

    fun setRight(right:String):DeleteDialog{
        this.right=right
        return this
    }

    fun setRightColor(rightColor:Int):DeleteDialog{
        this.rightColor=rightColor
        return this
    }

    fun setOnClickListener(listener: DialogOnClickListener):DeleteDialog{
        mListener=listener
        return this
    }

    interface DialogOnClickListener {
        fun onClickChoose()
        fun onClickContinue()
    }

}

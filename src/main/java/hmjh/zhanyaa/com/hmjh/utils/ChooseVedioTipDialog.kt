/*
 * Centered, full-width notice that lists how videos can be published, with two buttons that call
 * onClickSure or onClickNever and then dismiss. All texts are fixed in onCreate, so the dialog
 * needs no setup beyond an optional listener. Without a listener, either button only closes the
 * dialog.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.R

class ChooseVedioTipDialog(context: Context) : Dialog(context, R.style.Dialog) {
    private var mListener: DialogOnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_vedio_tip)
        val params = window?.attributes
        if (params != null) {
            params.width = ScreenUtil.getScreenWidth(context)
        }
        if (params != null) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        // The HTML strings are parsed with Html.fromHtml so that the br tags become line breaks
        // and the font tags color chosen phrases. The plain strings use a newline instead.
        findViewById<TextView>(R.id.way_content).text = Html.fromHtml("APP内仅支持本地文件<br />" +
                "        网页版管理后台支持本地文件和互联网资源<br />" +
                "        <font color='#F2533E' >(视频URL连接上传文件)</font>")
        findViewById<TextView>(R.id.size_content).text = "APP发布视频文稿流程为：\n" +
                "编辑视频文稿-提交-视频待上传-视频上传完毕，自动提交审核"
        findViewById<TextView>(R.id.fail_content).text = Html.fromHtml("APP内仅支持<font color='#F2533E' >小于500M视频文件</font><br />" +
                "视频文件        网页版管理后台支持<font color='#F2533E' >小于2G<br /></font>视频文件")

        findViewById<TextView>(R.id.four_content).text = "视频支持在线播放格式，MP4(全部)、FLV格式。"

        findViewById<TextView>(R.id.tip_sure).setOnClickListener {
            mListener?.onClickSure()
            dismiss()
        }

        // Both buttons report to the listener only when one is set, and the caller decides what
        // each choice means.
        findViewById<TextView>(R.id.tip_never).setOnClickListener {
            mListener?.onClickNever()
            dismiss()
        }
    }


    fun setOnClickListener(listener: ChooseVedioTipDialog.DialogOnClickListener): ChooseVedioTipDialog {
        mListener = listener
        return this
    }

    interface DialogOnClickListener {

        fun onClickSure()

        fun onClickNever()

    }
}

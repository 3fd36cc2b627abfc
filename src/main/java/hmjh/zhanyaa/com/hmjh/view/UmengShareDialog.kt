/*
 * Builds the whole layout in code: a row of four equally wide platform labels above a cancel
 * label. The dialog is shown as a full-width sheet at the bottom of the screen with no title.
 */
package hmjh.zhanyaa.com.hmjh.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * Share board at the bottom of the screen. Tapping a platform reports its type (1 WeChat Moments,
 * 2 WeChat, 3 Sina Weibo, 4 QQ), requests the share link (GETCONTENTSHAREURL) with the screen as the
 * callback, which then shares it, and closes.
 */
class UmengShareDialog(
        private val activity: Activity,
        private val contentId: Int,
        private val shareId: Int,
        private val cid: String?,
        private val shareClickListener: ShareClickListener,
        private val callback: OkCallBack.MyCallBack
) : Dialog(activity) {

    interface ShareClickListener {
        fun typeClick(type: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate and setContentView, because a window rejects feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        val density = context.resources.displayMetrics.density
        // 16 dp converted to pixels; at density 3 this is 48 px above and below each label.
        val pad = (16 * density).toInt()
        fun item(text: String, onClick: () -> Unit) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 15f
            setTextColor(Color.DKGRAY)
            setPadding(0, pad, 0, pad)
            setOnClickListener { onClick() }
        }
        val platforms = LinearLayout(context)
        // The type code is i+1, so the order of the labels fixes which platform gets which code.
        listOf("朋友圈", "微信", "微博", "QQ").forEachIndexed { i, name ->
            platforms.addView(item(name) { share(i + 1) }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(platforms)
            addView(item("取消") { dismiss() })
        }
        setContentView(root)
        window?.apply {
            // A transparent window background lets only the white root show, without the default
            // dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun share(type: Int) {
        shareClickListener.typeClick(type)
        val params = mutableMapOf<String, Any>("contentId" to contentId, "shareId" to shareId, "shareType" to type)
        // cid is included in the request only when it is non-empty.
        if (!cid.isNullOrEmpty()) params["cid"] = cid
        MyOkHttpUtil(activity).doPost(HttpUrl.GETCONTENTSHAREURL, params, callback)
        // Closes at once; the reply arrives later through callback, not through this dialog.
        dismiss()
    }
}

/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", replacing the current
 * clip.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Clipboard helper.
 */
object MyUtils {
    fun copyText(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}

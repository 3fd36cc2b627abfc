/*
 * Ignores broadcasts that come without a connected network or with an empty queue; otherwise it
 * empties the queue and posts each record.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import hmjh.zhanyaa.com.hmjh.ui.article.PostDataUtil

/**
 * On a network change: once connected, sends the share records kept offline (USERINFO/"shareList",
 * written by the article screen when there was no network) and clears them.
 */
class NetworkConnectChangedReceiver(private val mContext: Context) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        if (cm.activeNetworkInfo?.isConnected != true) return
        val prefs = SharedPrefsUtil()
        val json = prefs.getValue(context, AppConfigUtil.USERINFO, "shareList", "")
        if (json.isEmpty()) return
        // The queue is emptied before posting, so a second broadcast during the posts finds
        // nothing to resend.
        prefs.putValue(context, AppConfigUtil.USERINFO, "shareList", "")
        // Unparsable JSON gives null; the queue has already been emptied, so those records are
        // dropped.
        val records: List<HashMap<String, String>>? = try {
            Gson().fromJson(json, object : TypeToken<List<HashMap<String, String>>>() {}.type)
        } catch (e: Exception) {
            null
        }
        // Each string map is copied into a HashMap<String, Any> for getContentBack and posted with
        // the receiver's own context.
        records?.forEach { PostDataUtil.getContentBack(mContext, HashMap<String, Any>(it)) }
    }
}

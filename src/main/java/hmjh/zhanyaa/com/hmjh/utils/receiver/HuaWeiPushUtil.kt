/*
 * Fetches the push token on a new thread so the blocking token call stays off the caller's thread.
 * As a result, the listener runs on that background thread, not on the main thread.
 */
package hmjh.zhanyaa.com.hmjh.utils.receiver

import android.app.Activity
import android.util.Log
import com.huawei.hms.push.HmsInstanceId
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil

/**
 * Gets the push token off the main thread, stores it as USERINFO/hweiDeviceToken (sent at login), and
 * always calls back: with null when no token could be had.
 */
object HuaWeiPushUtil {
    interface HuaWeiTokenListener {
        fun success(huaWeiToken: String?)
    }

    fun getToken(activity: Activity, listener: HuaWeiTokenListener) {
        Thread {
            val token = try {
                HmsInstanceId.getInstance(activity).getToken()
            } catch (e: Exception) {
                Log.e("HuaWeiPushUtil", "getToken failed", e)
                null
            }
            // A null or empty token is not written, so any token saved earlier stays in place. The
            // listener still receives the null or empty value.
            if (!token.isNullOrEmpty()) {
                SharedPrefsUtil().putValue(activity, AppConfigUtil.USERINFO, "hweiDeviceToken", token)
            }
            listener.success(token)
        }.start()
    }
}

/*
 * Holds two string key constants, USERINFO and USERPOSTINFO, in its companion object.
 */
package hmjh.zhanyaa.com.hmjh.utils

class AppConfigUtil {
    companion object {
        val USERINFO = "USERINFO"
        val USERPOSTINFO = "USERPOSTINFO"
    }
}

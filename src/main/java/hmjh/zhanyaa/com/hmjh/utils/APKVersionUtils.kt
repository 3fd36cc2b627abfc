/*
 * Singleton that reads the running app's version code and version name from the package manager,
 * querying its own package name with no extra flags.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * 获取apk的版本信息
 */
object APKVersionUtils {
    /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    fun getVersionCode(mContext: Context): Int {
        var versionCode = 0
        // A NameNotFoundException is only printed, so callers get 0 here, and an empty string from
        // getVerName, instead of an error.
        try {
            versionCode = mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionCode

    }

    fun getVerName(context: Context): String {
        var verName = ""
        try {
            verName = context.packageManager.getPackageInfo(
                    context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return verName
    }

}

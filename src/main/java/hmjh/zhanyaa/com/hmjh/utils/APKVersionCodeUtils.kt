/*
 * Reads this app's own version code and version name from the package manager by looking up the
 * app's own package name. A NameNotFoundException is only printed, and the method then returns its
 * default, 0 or an empty string.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.Context
import android.content.pm.PackageManager

class APKVersionCodeUtils {
    fun getVersionCode(mContext: Context): Int {

        var versionCode = 0

        try {

            versionCode = mContext.packageManager.getPackageInfo(mContext.packageName, 0).versionCode

        } catch (e1: PackageManager.NameNotFoundException) {

            e1.printStackTrace()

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

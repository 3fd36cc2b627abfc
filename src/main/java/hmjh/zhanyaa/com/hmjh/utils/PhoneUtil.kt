/*
 * Reads device facts from Build, Settings and the connectivity and Wi-Fi services. Getters that
 * take a nullable context return an empty value, "NONE" or 0 when the context is null or a
 * permission is missing.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings

/**
 * Device fields sent at login, and the User-Agent of every request.
 */
object PhoneUtil {
    /** The device id apps may read: ANDROID_ID (the IMEI is closed to apps since Android 10). */
    @SuppressLint("HardwareIds")
    fun getIMEI(context: Context?): String =
            context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""

    fun getBrand(): String = Build.BRAND
    fun getModel(): String = Build.MODEL
    fun getVersion(): String = Build.VERSION.RELEASE
    fun getDevice(): String = Build.DEVICE
    fun getDisplay(): String = Build.DISPLAY
    fun getManufacturer(): String = Build.MANUFACTURER
    @Suppress("DEPRECATION")
    fun getSerialNum(): String = Build.SERIAL
    fun getDeciceVersion(): String = Build.VERSION.INCREMENTAL
    fun getBoard(): String = Build.BOARD
    fun getHardware(): String = Build.HARDWARE
    fun getBuildId(): String = Build.ID
    /**
     * The first supported ABI is the device's preferred one.
     */
    fun getCpu(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    fun getProduct(): String = Build.PRODUCT

    /** "WIFI", "MOBILE", another transport name, or "NONE". */
    @Suppress("DEPRECATION")
    fun getCurrentNetType(context: Context?): String = try {
        // typeName comes back upper-cased, so a Wi-Fi link gives "WIFI"; a missing
        // ACCESS_NETWORK_STATE permission gives "NONE" through the catch.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        cm?.activeNetworkInfo?.takeIf { it.isConnected }?.typeName?.uppercase() ?: "NONE"
    } catch (e: SecurityException) {
        "NONE"
    }

    /** BSSID (router MAC) of the connected Wi-Fi, or "". */
    @Suppress("DEPRECATION")
    fun getRouteMacAddress(context: Context?): String = try {
        // The Wi-Fi service is taken from the application context; a null connection or BSSID also
        // gives "".
        val wm = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        wm?.connectionInfo?.bssid ?: ""
    } catch (e: SecurityException) {
        ""
    }

    /**
     * Current pixel height from the display metrics; 0 for a null context.
     */
    fun getScreenHeight(context: Context?): Int = context?.resources?.displayMetrics?.heightPixels ?: 0

    fun getScreenWidth(context: Context?): Int = context?.resources?.displayMetrics?.widthPixels ?: 0

    /** App name and version plus the device; ASCII only, since OkHttp rejects other header characters. */
    fun getUserAgent(context: Context): String {
        // A missing versionName or a failed package lookup leaves the version empty.
        val ver = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        } ?: ""
        val ua = "hmjh/$ver (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.ID})"
        // Every character outside printable ASCII (0x20 to 0x7e) becomes one "_", so a model name
        // in another script turns into underscores.
        return ua.replace(Regex("[^\\x20-\\x7e]"), "_")
    }
}

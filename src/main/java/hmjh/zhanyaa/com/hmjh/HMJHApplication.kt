/*
 * Prepares process-wide state on start: the static instance, the utility library, system WebView
 * mode, a shared photo file and a database session, all read through the companion or the
 * instance.
 */
package hmjh.zhanyaa.com.hmjh

import android.app.Application
import com.tencent.smtt.sdk.QbSdk
import hmjh.zhanyaa.com.hmjh.greedao.dao.DaoMaster
import hmjh.zhanyaa.com.hmjh.greedao.dao.DaoSession
import java.io.File

class HMJHApplication : Application() {

    lateinit var daoSession: DaoSession

    override fun onCreate() {
        super.onCreate()
        instance = this
        com.blankj.utilcode.util.Utils.init(this)
        // The X5 web view runs on the system WebView: no core download, no waiting.
        QbSdk.forceSysWebView()
        // Falls back to internal cache when external storage is unavailable, so file is always
        // assigned once onCreate has run.
        file = File(externalCacheDir ?: cacheDir, "photo.jpg")
        daoSession = DaoMaster(DaoMaster.DevOpenHelper(this, "hmjh.db").writableDb).newSession()
    }

    companion object {
        var instance: HMJHApplication? = null
        lateinit var file: File
    }
}

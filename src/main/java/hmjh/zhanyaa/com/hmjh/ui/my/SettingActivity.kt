/*
 * Builds the settings screen: a Wi-Fi upload switch stored per user, logout, clearing the cache,
 * and links to the about and safety pages. The switch state is read once in onCreate into
 * allStartUpload, and each tap flips both that field and the stored value so the two stay in step.
 * Turning the switch on also posts a MyVedioUploadListServiceEvent on the default EventBus;
 * turning it off posts nothing.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.MyVedioUploadListServiceEvent
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.CleanDataUtils
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil

import org.greenrobot.eventbus.EventBus

class SettingActivity : BaseActivity() {
    /**
     * Mirrors the stored wifi_upload flag and picks which branch the switch's click handler takes.
     */
    private var allStartUpload: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // If no userId is stored, the default 0 gives the prefix "0". A user with id 42 gets the
        // key "42wifi_upload".
        val userId = "" + SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "userId", 0)
        if (SharedPrefsUtil().getValue(this, "USERINFO", userId + "wifi_upload", false)) {
            Glide.with(this).load(R.mipmap.selected).into(findViewById<ImageView>(R.id.switch_wifi))
            allStartUpload = true
        } else {
            Glide.with(this).load(R.mipmap.selected_no).into(findViewById<ImageView>(R.id.switch_wifi))
            allStartUpload = false
        }

        findViewById<TextView>(R.id.tvCleanLogin).setOnClickListener {
            QMUIDialog.MessageDialogBuilder(this@SettingActivity)
                    .setMessage("确定要退出登录吗？")
                    .addAction("确定退出") { dialog, i ->
                        ActivityManager.getInstance().exit()
                        SharedPrefsUtil().clearSharedPreferences(this@SettingActivity, AppConfigUtil.USERINFO)
                        startActivity(intent.setClass(this@SettingActivity, LoginActivity::class.java))
                        dialog.dismiss()
                    }
                    .addAction("取消") { dialog, i -> dialog.dismiss() }
                    .show()
        }

        // The cache size label is filled in once here and again only after a confirmed clear
        // below.
        var tvCache = findViewById<TextView>(R.id.tvCache)
        tvCache.text = CleanDataUtils.getTotalCacheSize(this@SettingActivity)

        findViewById<RelativeLayout>(R.id.rlCleanCache).setOnClickListener {
            QMUIDialog.MessageDialogBuilder(this@SettingActivity)
                    .setMessage("确定要清理缓存吗？")
                    .addAction("确定清理") { dialog, i ->
                        CleanDataUtils.clearAllCache(this@SettingActivity)
                        var tvCache = findViewById<TextView>(R.id.tvCache)
                        tvCache.text = CleanDataUtils.getTotalCacheSize(this@SettingActivity)
                        dialog.dismiss()
                    }
                    .addAction("取消") { dialog, i -> dialog.dismiss() }
                    .show()
        }

        findViewById<RelativeLayout>(R.id.rlAbout).setOnClickListener {
            startActivity(intent.setClass(this@SettingActivity, AboutAppActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.rlSafe).setOnClickListener {
            startActivity(intent.setClass(this@SettingActivity, AboutSafeActivity::class.java))
        }

        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener { finish() }

        // The Wi-Fi row is made visible in code on every launch.
        findViewById<RelativeLayout>(R.id.wifi_rl).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.switch_wifi).setOnClickListener {
            if (allStartUpload) {
                Glide.with(this).load(R.mipmap.selected_no).into(findViewById<ImageView>(R.id.switch_wifi))
                SharedPrefsUtil().putValue(this, "USERINFO", userId + "wifi_upload", false)
                allStartUpload = false
            } else {
                Glide.with(this).load(R.mipmap.selected).into(findViewById<ImageView>(R.id.switch_wifi))
                SharedPrefsUtil().putValue(this, "USERINFO", userId + "wifi_upload", true)
                allStartUpload = true
                // 通知上传服务开始上传全部项目
                val myVedioUploadListServiceEvent = MyVedioUploadListServiceEvent()
                // The event is tagged "all_upload11". Its subscribers are expected to match this
                // tag exactly.
                myVedioUploadListServiceEvent.tag = "all_upload11"
                EventBus.getDefault().post(myVedioUploadListServiceEvent)
            }
        }

    }

}

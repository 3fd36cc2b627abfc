/*
 * Serves as the base for the app's activities. On creation it either applies a window conversion
 * or locks portrait, builds the shared loading dialog and registers itself with ActivityManager;
 * onDestroy undoes the registration. Each resume checks whether a mobile-data connection with
 * pending uploads should trigger a one-time prompt, and that prompt can post a stop event through
 * EventBus. It also hides the keyboard on taps outside a focused EditText. It offers helpers for
 * paging fields, non-scrolling layout managers, toasts and user values kept in SharedPrefsUtil
 * stores, including a user type derived from two of those values.
 */
package hmjh.zhanyaa.com.hmjh.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import hmjh.zhanyaa.com.hmjh.HMJHApplication
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController
import hmjh.zhanyaa.com.hmjh.model.MyVedioUploadListServiceEvent
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog

import org.greenrobot.eventbus.EventBus

open class BaseActivity : AppCompatActivity() {
    var uri: Uri? = null
    var size = 0
    /**
     * These fields hold paging state for subclasses: pageNo starts at 1, pageSize at 20 and
     * totalPage at 1.
     */
    var pageNo = 1
    var pageSize = 20
    var totalPage = 1
    /**
     * This value is read anew from stored preferences on every access, through getUserType.
     */
    val userType: Int @JvmName("userTypeValue") get() = getUserType()
    /**
     * Kotlin already generates getPageNo, setPageNo and the like for these properties, so the
     * explicit accessors carry other JVM names to avoid a signature clash.
     */
    @JvmName("pageNoSet") fun setPageNo(n: Int) { pageNo = n }
    @JvmName("pageNoGet") fun getPageNo() = pageNo
    @JvmName("pageSizeGet") fun getPageSize() = pageSize
    @JvmName("totalPageGet") fun getTotalPage() = totalPage
    @JvmName("totalPageSet") fun setTotalPage(n: Int) { totalPage = n }
    /**
     * This manager is built during construction with vertical scrolling turned off.
     */
    var layoutManager: LinearLayoutManager = object : LinearLayoutManager(this) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    companion object {
        /**
         * One loading dialog is shared by every BaseActivity. Each onCreate and onRestart replaces
         * it with one bound to the activity just created or restarted.
         */
        var qmtdlog: QMUITipDialog? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 26 and up the window is converted from translucent instead of the orientation
        // being locked. Older versions are forced to portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            convertActivityFromTranslucent(this)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        actionBar?.hide()
        qmtdlog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后...")
                .create()
        initEvents()

        // This registration is paired with the removal in onDestroy.
        ActivityManager.getInstance().addActivity(this)
    }


    override fun onResume() {
        super.onResume()
        is4GCodition()
    }

    private fun is4GCodition() {
        val str4Gupload = SharedPrefsUtil().getValue(this, "USERINFO", "4g_upload", "")


        // The check runs only on a connected non-WiFi network while the 4g_upload flag is unset.
        // Once the code below sets that flag, later resumes skip the check.
        if (NetworkUtils.isConnected() && !NetworkUtils.isWifiConnected() && str4Gupload.isEmpty()) {
            SharedPrefsUtil().putValue(this, "USERINFO", "is_wifi", false)
            // The stored userId defaults to 0, so a missing id is passed as the string "0".
            var count = VedioActificleController.findCount("" + SharedPrefsUtil().getValue(this, "USERINFO", "userId", 0), 2)
            if (count > 0) {
                //提示是否停止
                SharedPrefsUtil().putValue(this, "USERINFO", "4g_upload", "4g_upload")
                is4GDialog()
            }
        }
    }

    fun is4GDialog() {
        BaseTwoDialog(this)
                .setTitle("确认使用2G/3G/4G\n移动网络上传")
                .setLeft("取消")
                .setRight("确认")
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    // This callback is empty: choosing to continue changes nothing here.
                    override fun onClickContinue() {

                        //继续上传


                    }

                    // Posts an event tagged stop_upload on the default EventBus for its
                    // subscribers.
                    override fun onClickChoose() {

                        //停止上传

                        val event = MyVedioUploadListServiceEvent()
                        event.tag = "stop_upload"
                        EventBus.getDefault().post(event)


                    }
                }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.getInstance().removeActivity(this)
    }

    private fun initEvents() {
        uri = Uri.fromFile(HMJHApplication.file)
        // This is the max of two equal values, so size is always 120.
        val scale = Math.max(120, 120)
        size = scale
    }

    private fun convertActivityFromTranslucent(activity: Activity) {
        try {
            // convertFromTranslucent is looked up and made accessible by reflection. Any Throwable
            // is swallowed, which leaves the window unchanged on failure.
            val method = Activity::class.java.getDeclaredMethod("convertFromTranslucent")
            method.isAccessible = true
            method.invoke(activity)
        } catch (e: Throwable) {
        }

    }

    override fun onRestart() {
        super.onRestart()
        // Cancels the dialog held in the shared field, which may belong to another activity,
        // before creating one for this activity.
        qmtdlog!!.cancel()
        qmtdlog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后...")
                .create()
    }

    @SuppressLint("WrongConstant")
    fun toast(msg: String) {
        // 2000 is not one of Toast's LENGTH constants, hence the WrongConstant suppression.
        Toast.makeText(this, msg, 2000).show()
    }


    /**
     * reified T lets the inline body pass T's runtime class to Gson. Type arguments of a generic T
     * are erased.
     */
    private inline fun <reified T> fromJson(json: String): T {
        val gson = Gson()
        return gson.fromJson(json, T::class.java)
    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
        // falls outside it, then normal dispatch continues. Other actions go to the window first
        // and fall back to onTouchEvent only if nothing consumed them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            val v = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm?.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    /**
     * 判断当前得到焦点的View是不是我们需要处理的EditText
     */
    @SuppressLint("NewApi")
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Bounds come from getLocationInWindow plus the view's size. For example, left 100, top
        // 200, width 300 and height 50 give right 400 and bottom 250, so a tap at (50, 220)
        // returns true. Edges count as outside because the comparisons are strict.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            //当前得到焦点的View不为空，并且是EditText
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        // A null focus or a non-EditText view never hides the keyboard.
        return false
    }


    fun saveUserInfo(key: String, value: String) {
        SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, key, value)
    }

    fun saveUserInfo(key: String, value: Int) {
        SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, key, value)
    }

    /**
     * Missing keys read as an empty string here; getUserInfoInt reads them as 0.
     */
    fun getUserInfo(key: String): String {
        return SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, key, "")
    }

    fun getUserInfoInt(key: String): Int {
        return SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, key, 0)
    }

    fun saveUserPostInfo(key: String, value: String) {
        SharedPrefsUtil().putValue(this, AppConfigUtil.USERPOSTINFO, key, value)
    }

    fun getUserPostInfo(key: String): String {
        return SharedPrefsUtil().getValue(this, AppConfigUtil.USERPOSTINFO, key, "")
    }

    /**
     * Each call returns a new grid with c columns and vertical scrolling disabled.
     */
    fun getGridLayoutManeger(c: Int): GridLayoutManager {
        return object : GridLayoutManager(this, c) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
    }


    // 由 areaType 和 userRoleType 组合得出用户类型
    fun getUserType(): Int {
        // Values are compared as strings. Levels 2 to 4 with roles 1 to 3 map to (areaType − 1) +
        // 3 × (userRoleType − 1), so areaType 3 with role 2 gives 5. areaType 5 gives 10 whatever
        // the role, and anything else gives 0.
        val areaType = getUserInfo("areaType")
        val userRoleType = getUserInfo("userRoleType")
        when {
            areaType == "5" -> return 10
            areaType == "2" && userRoleType == "1" -> return 1
            areaType == "2" && userRoleType == "2" -> return 4
            areaType == "2" && userRoleType == "3" -> return 7
            areaType == "3" && userRoleType == "1" -> return 2
            areaType == "3" && userRoleType == "2" -> return 5
            areaType == "3" && userRoleType == "3" -> return 8
            areaType == "4" && userRoleType == "1" -> return 3
            areaType == "4" && userRoleType == "2" -> return 6
            areaType == "4" && userRoleType == "3" -> return 9

            else -> return 0
        }
    }

}

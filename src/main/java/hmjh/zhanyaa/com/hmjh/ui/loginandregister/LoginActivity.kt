/*
 * Runs the sign-in screen. The login button is enabled only while both fields hold non-blank text.
 * The screen can request a verification code by phone, with a countdown before it can be asked
 * again, and it posts a login request carrying the credentials plus device details. Every network
 * reply comes back to onResponse, which branches on the request URL: a login reply is saved to
 * USERINFO preferences, then either opens the home page or shows a unit-selection dialog when the
 * server sets needFillDept. That dialog hands off to SelectUnitActivity, whose result fills
 * deptId, userDeptType and employer before confirm posts them to UPDATEUSERINFO.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.model.UserInfoModel
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity
import hmjh.zhanyaa.com.hmjh.ui.my.UserRuleActivity
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil.Companion.USERINFO
import hmjh.zhanyaa.com.hmjh.utils.PhoneUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.UnitSelectionDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.utils.receiver.HuaWeiPushUtil

import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_login.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements both OkCallBack interfaces so it can pass itself as the success and error callback to
 * each MyOkHttpUtil request, and the EasyPermissions callbacks for the phone-state request.
 */
class LoginActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack, OkCallBack.MyCallBackError, EasyPermissions.PermissionCallbacks {

    /**
     * Unit id chosen in SelectUnitActivity; it stays 0 until a result arrives, and 0 is what is
     * posted if the user confirms without choosing.
     */
    private var deptId: Int = 0
    /**
     * Kept so onActivityResult can update the dialog's unit text and the cancel button can dismiss
     * it.
     */
    private var mDialog: UnitSelectionDialog? = null
    /**
     * Drives the resend countdown; it is replaced on each code reply and cancelled by a login
     * reply or when the count reaches 0.
     */
    var timer: Timer? = null
    /**
     * Unit type returned with the chosen unit; it is posted as userDeptType and stored as
     * deptType.
     */
    private var userDeptType: Int = 0
    //0密码登陆 1验证码登陆
    private var verifiCode: Int = 1
    /**
     * Seconds left before a new code may be requested; the timer posts the value and then
     * decrements it, and the handler puts it back to 60 on reaching 0.
     */
    var code = 60
    /**
     * Starts as the dialog's prompt text and is replaced by the deptName returned from
     * SelectUnitActivity.
     */
    var employer: String = "选择工作单位"

    /**
     * Filled from PhoneUtil.getIMEI once READ_PHONE_STATE is held; login adds androidId only when
     * this is non-empty.
     */
    private var deviceId: String = ""

    val RC_CAMERA_PERM = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initView()
    }

    private fun initView() {

        // Asked before the listeners are set, so deviceId can already be present when the user
        // first taps login.
        askPermission()

        llClear.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tv_login_verifiCode.setOnClickListener(this)
        about_xinan.setOnClickListener(this)
        // The whole view is clickable; a tap is handled in onClick and opens UserRuleActivity
        // instead of following the link markup.
        about_xinan.setText(Html.fromHtml("点击登录即代表您同意<font color=\"#999999\"><a href=>和美金华用户协议</a></font>"))
        et_phonenumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each keystroke in either field re-evaluates whether login may be pressed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBotton()
            }

        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBotton()
            }

        })
    }

    /**
     * 验证输入框是否为空 判断登录按钮状态
     */
    private fun checkBotton() {
        // Both trimmed fields must be non-empty; a phone number with only spaces in the second
        // field keeps the button disabled and gray.
        if (et_phonenumber.text.toString().trim().isNotEmpty() && et_password.text.toString().trim().isNotEmpty()) {
            btnLogin.isEnabled = true
            btnLogin.setBackgroundResource(R.drawable.long_red_btn)
        } else {
            btnLogin.isEnabled = false
            btnLogin.setBackgroundResource(R.drawable.gray_red_btn)
        }
    }

    //登陆
    internal fun login() {
        //1.取出输入框中的内容
        val name = et_phonenumber.text.toString().trim { it <= ' ' }
        val password = et_password.text.toString().trim { it <= ' ' }
        // LinkedHashMap keeps the keys in the order they are added below.
        val params = LinkedHashMap<String, Any>()
        //2.判断输入框是否为空
        if (name != "") {
            if (password != "") {
                //3.登陆
                params["username"] = name
                // verifiCode 0 sends the field as an AES-encrypted password with passwordType 1
                // and loginType 1; any other value sends it as a verification code with loginType
                // 2.
                if (verifiCode == 0) {
                    var pwd = AesUtil.encrypt(password)
                    params["password"] = pwd
                    params["passwordType"] = 1
                    params["loginType"] = 1
                } else {
                    params["code"] = password
                    params["loginType"] = 2
                }
                // Device details from PhoneUtil go with every login attempt alongside the
                // credentials.
                params["brand"] = PhoneUtil.getBrand()
                params["model"] = PhoneUtil.getModel()
                params["network"] = PhoneUtil.getCurrentNetType(this)
                params["osVersion"] = PhoneUtil.getVersion()
                params["wifiName"] = PhoneUtil.getRouteMacAddress(this)
                // deviceId only decides whether the field is added; the value sent comes from a
                // fresh PhoneUtil.getIMEI call.
                if (deviceId.isNotEmpty()) {
                    params["androidId"] = PhoneUtil.getIMEI(this)
                }
                params["device"] = PhoneUtil.getDevice()
                params["display"] = PhoneUtil.getDisplay()
                params["manufacturer"] = PhoneUtil.getManufacturer()
                // Sent as height x width, for example 1920x1080 for a screen 1080 wide and 1920
                // tall.
                params["screenSize"] = "${PhoneUtil.getScreenHeight(this)}x${PhoneUtil.getScreenWidth(this)}"

                params["serialNum"] = PhoneUtil.getSerialNum()
                params["version"] = PhoneUtil.getDeciceVersion()
                params["board"] = PhoneUtil.getBoard()
                params["hardware"] = PhoneUtil.getHardware()
                params["buildId"] = PhoneUtil.getBuildId()
                params["cpu"] = PhoneUtil.getCpu()
                params["product"] = PhoneUtil.getProduct()
                // Reads the push token stored under the literal "USERINFO" name and sends it as
                // read, with an empty default when none is stored.
                var huaweiDeviceToken = SharedPrefsUtil().getValue(this, "USERINFO", "hweiDeviceToken", "").toString()
                params["hweiDeviceToken"] = huaweiDeviceToken

                // Both the reply and any error come back to this activity through onResponse and
                // onErroeCode.
                MyOkHttpUtil(this).doPost(HttpUrl.USERLOGIN, params, this@LoginActivity, this@LoginActivity)
            } else {
                // The prompt for a missing second field uses the same mode flag as the request
                // body.
                if (verifiCode == 0) {
                    toast("请输入密码")
                } else {
                    toast("请输入验证码")
                }
            }
        } else {
            toast("请输入手机号")
        }
    }

    //请求权限成功之后的回调方法
    @AfterPermissionGranted(123)
    private fun askPermission() {
        // When the permission is already held, deviceId is read at once; otherwise the system
        // request is shown and onPermissionsGranted fills it later.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            deviceId = PhoneUtil.getIMEI(this)
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                    this,
                    "应用将获取手机相关权限", RC_CAMERA_PERM,
                    Manifest.permission.READ_PHONE_STATE)
        }
    }

    /**
     * 指定方法名  在activity被重写的方法中授权结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)


        // 只需要调用EasyPermissions.onRequestPermissionsResult方法即可
        // 将Activity中处理结果的方法参数转发给EasyPermissions的相应方法，由EasyPermissions触发对应的回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this@LoginActivity)
    }

    /**
     * 指定方法名  在已经同意后的回调
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {
        deviceId = PhoneUtil.getIMEI(this)
    }

    /**
     * 指定方法名  在拒绝后的回调
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {

    }

    /**
     * Each branch matches a different HttpUrl constant against the request URL, so one handler
     * serves all four requests.
     */
    override fun onResponse(json: String, url: String) {

        if (url.contains(HttpUrl.USERLOGIN)) {
            // Any login reply stops a running resend countdown.
            timer?.cancel()
            var model = Gson().fromJson(json, UserInfoModel::class.java)
            // User data is saved before the result code is checked; the stored password is always
            // cleared here because false is passed.
            saveUserInfo(false, model)
            if (model.resultInfo!!.resultCode == "200") {
                //登陆成功后获取消息状态：未读或已读
                gettongzhistate()
                // needFillDept decides whether the unit dialog must be completed before the home
                // page opens.
                if (model.data!!.needFillDept) {
                    getDialogMsg()
                } else {
                    startActivity(Intent(this, HomePageActivity::class.java))
                    finish()
                }
            } else if (json.isNotEmpty()) {
                ToastUtils.showShort(json)
            }
        } else if (url.contains(HttpUrl.SENDVERIFYCODE)) {
            var b = Gson().fromJson(json, BaseModel::class.java)
            if (b != null) {
                if (!b.resultInfo!!.resultMsg.isNullOrEmpty()) {
                    ToastUtils.showLong(b.resultInfo!!.resultMsg)
                }
            }
            // The countdown starts only after the server answers, and any earlier timer is
            // cancelled first so two timers never decrement code together.
            timer?.cancel()
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Posts the current count and then decrements it: the first tick, one second
                    // in, shows 60s, and the 61st tick posts 0, which resets the button.
                    handler.sendEmptyMessage(code--)
                }
            }, 1000, 1000)
        } else if (url.contains(HttpUrl.UPDATEUSERINFO)) {
            var model = Gson().fromJson(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                // The chosen unit overwrites the values saved from the login reply only after the
                // server accepts the update.
                SharedPrefsUtil().putValue(this, USERINFO, "deptId", deptId)
                SharedPrefsUtil().putValue(this, USERINFO, "deptType", userDeptType)
                SharedPrefsUtil().putValue(this, USERINFO, "department", employer)
                startActivity(Intent(this, HomePageActivity::class.java))
                finish()
            }
        } else if (url.contains(HttpUrl.GET_TONGZHISTATE)) {
            var model = Gson().fromJson(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                if (model.data != null) {
                    // data is cast to Number and stored as an Int readStatus, so a parsed 1.0
                    // becomes 1.
                    SharedPrefsUtil().putValue(this, USERINFO, "readStatus", (model.data as Number).toInt())
                }
            }
        }
    }

    /**
     * 登录成功后获取用户通知状态，是否未读
     */
    private fun gettongzhistate() {
        var params = LinkedHashMap<String, Any>()
        // Posted with an empty body; the reply is handled in the GET_TONGZHISTATE branch of
        // onResponse.
        MyOkHttpUtil(this, false).doPost(HttpUrl.GET_TONGZHISTATE, params, this)
    }

    //选择工作单位弹窗
    private fun getDialogMsg() {
        mDialog = UnitSelectionDialog(this)
                .setContextAddress(employer)
                .setOnClickListener(object : UnitSelectionDialog.DialogOnClickListener {
                    override fun onClickCancel() {
                        // Cancelling exits through ActivityManager and wipes USERINFO, discarding
                        // the session saved from the login reply.
                        ActivityManager.getInstance().exit()
                        SharedPrefsUtil().clearSharedPreferences(this@LoginActivity, USERINFO)
                        mDialog!!.dismiss()
                    }

                    override fun onClickConfirm() {
                        var map = LinkedHashMap<String, Any>()
                        // Values are sent as strings; before a unit is picked they are 0, 0 and
                        // the prompt text.
                        map["deptId"] = deptId.toString()
                        map["userDeptType"] = userDeptType.toString()
                        map["department"] = employer
                        MyOkHttpUtil(this@LoginActivity).doPost(HttpUrl.UPDATEUSERINFO, map, this@LoginActivity)
                    }

                    override fun onClickUnit() {
                        var intent = Intent(this@LoginActivity, SelectUnitActivity::class.java).putExtra("name", employer).putExtra("deptId", deptId)
                        // Request code 2000 must match the check in onActivityResult.
                        startActivityForResult(intent, 2000)
                    }

                })
        mDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed selection that returns data updates the fields; backing out leaves the
        // previous choice in place.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            employer = data.getStringExtra("deptName")
            deptId = data.getIntExtra("deptId", 0)
            userDeptType = data.getIntExtra("userDeptType", 0)
            // Updates the open dialog so the chosen unit name replaces the prompt.
            mDialog?.setTextViewText(employer, R.id.tv_unit_content)
        }
    }

    /**
     * Opens MoreInfoActivity with the stored areaType as a string and the stored areaId as
     * getUserInfo returns it.
     */
    private fun goToMoreInfo() {
        var intent = Intent(this, MoreInfoActivity::class.java).putExtra("areaType", getUserInfo("areaType").toString()).putExtra("areaId", getUserInfo("areaId"))
        startActivity(intent)
    }

    /**
     * Shows the server's resultMsg when the body parses into ResultMsgBaseModel; a parse exception
     * is caught and nothing is shown.
     */
    override fun onErroeCode(json: String, url: String) {
        var model: ResultMsgBaseModel? = null
        try {
            var m = Gson().fromJson(json, UserInfoModel::class.java)
            model = Gson().fromJson(json, ResultMsgBaseModel::class.java)
        } catch (e: Exception) {
        }
        if (model != null) {
            if (model.resultInfo != null) {
                if (model.resultInfo.resultMsg != null) {
                    ToastUtils.showShort(model.resultInfo.resultMsg)
                }
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.llClear -> {
                et_phonenumber.setText("")
            }
            R.id.tv_login_verifiCode -> {
                //点击获取验证码
                getCode_2()
            }
            R.id.btnLogin -> {
                //登陆
                var huaweiDeviceToken = SharedPrefsUtil().getValue(this, "USERINFO", "hweiDeviceToken", "").toString()
                // With no stored push token, login runs only after HuaWeiPushUtil.getToken reports
                // success, and it is moved to the UI thread because it reads views and shows
                // toasts; login then reads the token from preferences again instead of taking the
                // callback value.
                if (huaweiDeviceToken.isEmpty()) {
                    HuaWeiPushUtil.getToken(this, object : HuaWeiPushUtil.HuaWeiTokenListener {
                        override fun success(huaWeiToken: String?) {
                            runOnUiThread {
                                login()
                            }
                        }
                    })
                } else {
                    login()
                }
            }
            R.id.about_xinan -> {
                // Reuses this activity's own intent with a new target, so its extras travel to
                // UserRuleActivity.
                startActivity(getIntent().setClass(this, UserRuleActivity::class.java))
            }
        }
    }


    private fun getCode_2() {
        // 获取验证码
        var phone = et_phonenumber.text.toString().trim()
        if (phone == "") {
            ToastUtils.showShort("请输入手机号")
        } else {
            var map = LinkedHashMap<String, Any>()
            //btype   验证码类型
            map["btype"] = "4"
            //手机号
            map["mobile"] = phone
            // A reply goes to onResponse, whose SENDVERIFYCODE branch starts the countdown.
            MyOkHttpUtil(this).doPost(HttpUrl.SENDVERIFYCODE, map, this)
        }
    }

    /**
     * Created on the main thread, so timer ticks reach the views on the UI thread; msg.what
     * carries the seconds left.
     */
    var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            // A count of 0 ends the countdown: the timer is cancelled, the button is restored and
            // code goes back to 60 for the next request.
            if (msg!!.what == 0) {
                timer?.cancel()
                tv_login_verifiCode.isEnabled = true
                tv_login_verifiCode.text = "获取验证码"
                tv_login_verifiCode.setTextColor(Color.parseColor("#ffff403e"))
                code = 60
            } else {
                // For example, what = 42 shows 42s in gray with the button disabled.
                tv_login_verifiCode.text = msg!!.what.toString() + "s"
                tv_login_verifiCode.setTextColor(Color.parseColor("#999999"))
                tv_login_verifiCode.isEnabled = false
            }
        }
    }

    /**
     * Copies the login reply's data fields into USERINFO; the messaging account and token are
     * stored only when both are non-empty, and model.data must be non-null or the !! throws.
     */
    private fun saveUserInfo(isSavePwd: Boolean, model: UserInfoModel?) {
        //用户账号
        var wyyxAccont = model?.data?.wyyxAccont
        if (!wyyxAccont.isNullOrEmpty()) {
            var wyyxToken = model?.data?.wyyxToken
            if (!wyyxToken.isNullOrEmpty()) {
                SharedPrefsUtil().putValue(this, USERINFO, "wyyx_accont", wyyxAccont.toString())
                SharedPrefsUtil().putValue(this, USERINFO, "wyyx_token", wyyxToken.toString())
            }
        }
        SharedPrefsUtil().putValue(this, USERINFO, "isShowRcsb", model?.data!!.isShowRcsb.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "userRoleType", model?.data!!.userRoleType.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "userId", model.data!!.userId)
        SharedPrefsUtil().putValue(this, USERINFO, "name", model.data!!.name.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "mobile", model.data!!.mobile.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "gender", model.data!!.gender.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "areaId", model.data!!.areaId.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "department", model.data!!.department.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "auditStatus", model.data!!.auditStatus)
        SharedPrefsUtil().putValue(this, USERINFO, "position", model.data!!.position.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "logoUrl", model.data!!.logoUrl.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "token", model.data!!.token.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "areaType", model.data!!.areaType.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "areaNames", model.data!!.areaNames.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "areaName", model.data!!.areaName.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "defaultDeptType", model.data!!.defaultDeptType)
        SharedPrefsUtil().putValue(this, USERINFO, "deptId", model.data!!.deptId)
        SharedPrefsUtil().putValue(this, USERINFO, "deptType", model.data!!.deptType)
        SharedPrefsUtil().putValue(this, USERINFO, "deptName", model.data!!.deptName.toString())
        SharedPrefsUtil().putValue(this, USERINFO, "needFillDept", model.data!!.needFillDept)

        // true stores the raw field text; false stores an empty password.
        if (isSavePwd) {
            SharedPrefsUtil().putValue(this, USERINFO, "password", et_password.text.toString())
        } else {
            SharedPrefsUtil().putValue(this, USERINFO, "password", "")
        }
    }


}

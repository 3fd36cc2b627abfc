/*
 * Runs the login screen, where a user signs in with a phone number plus either a password or an
 * SMS code, and the request also carries a set of device details. Clicks go through onClick to
 * login, getCode_2 or verification. Server replies come back through onResponse or onErroeCode,
 * which branch on the request URL. A successful login saves the profile to the USERINFO
 * preferences, then either opens the home screen or shows a unit dialog; the unit picked in
 * SelectUnitActivity comes back through onActivityResult and is sent as an update request. A Timer
 * and the handler run the 60-second countdown on the code button.
 */
package hmjh.zhanyaa.com.hmjh.ui.fragment.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.model.UserInfoModel
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.FindPwdActivity
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.MoreInfoActivity
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectUnitActivity
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.PhoneUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.UnitSelectionDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_login.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 登陆界面fragment
 */
class LoginFragment : BaseFragment(), View.OnClickListener, OkCallBack.MyCallBack,OkCallBack.MyCallBackError, EasyPermissions.PermissionCallbacks {
    /**
     * The unit choice (deptId, userDeptType and employer) is filled by onActivityResult and read
     * when the dialog's confirm sends UPDATEUSERINFO. On success it is also written to
     * preferences.
     */
    private var deptId = 0
    private var mDialog: UnitSelectionDialog? = null
    var timer: Timer? = null
    private var userDeptType = 0
    /**
     * 0 means password mode and 1 means SMS-code mode; verification flips it and login reads it to
     * pick loginType 1 or 2.
     */
    private var verifiCode = 0 //默认密码登录
    /**
     * Seconds left on the code button. The timer task posts it and then decrements it, and it is
     * put back to 60 whenever the countdown ends or the view is destroyed.
     */
    var code = 60
    /**
     * Unit name shown in the dialog and sent as "department"; until a unit is picked it holds the
     * placeholder prompt text.
     */
    var employer = "选择工作单位"
    /**
     * Stays empty unless READ_PHONE_STATE has been granted, and login checks it to decide whether
     * to send androidId.
     */
    private var deviceId = ""
    val RC_CAMERA_PERM = 123
    /**
     * TimerTask runs on the timer's own thread, so the countdown posts message numbers here and
     * the view changes happen on the thread that built this handler. For example, messages 60, 59
     * … 1 arrive one second apart and show "60s" … "1s" with the button disabled. Message 0, about
     * 61 seconds in, stops the timer, enables the button again and resets code.
     */
    var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg);
            if (msg!!.what == 0) {
                        timer?.cancel();
                        tv_login_verifiCode.setEnabled(true)
                        tv_login_verifiCode.setText("获取验证码")
                        tv_login_verifiCode.setTextColor(Color.parseColor("#ffff403e"))
                        code = 60;
                    } else {
                        tv_login_verifiCode.setText(msg.what.toString() + "s");
                        tv_login_verifiCode.setTextColor(Color.parseColor("#999999"))
                        tv_login_verifiCode.setEnabled(false)
                    }
            }
    }

    //调起权限
    @AfterPermissionGranted(123)
    private fun askPermission() {
        // If the permission is already held, the IMEI is read right away; otherwise a request is
        // made and the grant is handled in onPermissionsGranted.
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE)) {
            deviceId = PhoneUtil.getIMEI(activity)
        } else {
            EasyPermissions.requestPermissions(this, "应用将获取手机相关权限",
                    RC_CAMERA_PERM, Manifest.permission.READ_PHONE_STATE)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
        deviceId = PhoneUtil.getIMEI(activity)
    }

    /**
     * When the permission is denied, deviceId stays empty and login leaves androidId out.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The permission request starts as soon as the view exists, so deviceId can be filled
        // before the first login tap.
        askPermission()
        llClear.setOnClickListener(this)
        ll_findpassword.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        tv_verification_code.setOnClickListener(this)
        tv_login_verifiCode.setOnClickListener(this)
    }

    override fun onDestroyView() {
        // Stops the countdown and drops queued messages so that no tick touches the destroyed
        // views, and resets code so a new view starts at 60.
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        code = 60
        super.onDestroyView()
    }

    /**
     * 登陆请求
     */
    private fun login() {
        val phonenumber = et_phonenumber.text.toString().trim()
        val password = et_password.text.toString().trim()
        if (phonenumber == "") {
            toast("请输入手机号")
            return
        }
        // et_password holds the password or the SMS code, depending on verifiCode, so the
        // empty-field prompt matches the current mode.
        if (password == "") {
            if (verifiCode == 0)
                toast("请输入密码")
            else
                toast("请输入验证码")
            return
        }
        val params = mutableMapOf<String, Any?>("username" to phonenumber)
        if (verifiCode == 0) {
            // In password mode only the AES-encrypted text is sent, with passwordType 1. In code
            // mode the raw code goes under "code".
            val pwdResult = AesUtil.encrypt(password)
            params["password"] = pwdResult
            params["passwordType"] = 1
            params["loginType"] = 1 //密码登录
        } else {
            params["code"] = password
            params["loginType"] = 2 //验证码登录
        }
        params["brand"] = PhoneUtil.getBrand()
        params["model"] = PhoneUtil.getModel()
        params["network"] = PhoneUtil.getCurrentNetType(context)
        params["osVersion"] = PhoneUtil.getVersion()
        params["wifiName"] = PhoneUtil.getRouteMacAddress(context)
        // The IMEI is read again here, but only once askPermission or onPermissionsGranted has set
        // deviceId.
        if (deviceId.length>0) {
            params["androidId"] = PhoneUtil.getIMEI(activity)
        }
        params["device"] = PhoneUtil.getDevice()
        params["display"] = PhoneUtil.getDisplay()
        params["manufacturer"] = PhoneUtil.getManufacturer()
        // Sent as height by width, for example "1920x1080".
        params["screenSize"] = "${PhoneUtil.getScreenHeight(activity)}x${PhoneUtil.getScreenWidth(activity)}"
        params["serialNum"] = PhoneUtil.getSerialNum()
        params["version"] = PhoneUtil.getDeciceVersion()
        params["board"] = PhoneUtil.getBoard()
        params["hardware"] = PhoneUtil.getHardware()
        params["buildId"] = PhoneUtil.getBuildId()
        params["cpu"] = PhoneUtil.getCpu()
        params["product"] = PhoneUtil.getProduct()
        // Both callbacks are this fragment, so a success lands in onResponse and an error lands in
        // onErroeCode.
        MyOkHttpUtil(context!!).doPost(HttpUrl.USERLOGIN, params, this, this)
    }
    /**
     * 请求回调
     */
    override fun onResponse(json: String, url: String) {
        // The three branches match on URL substrings, and only the first one that matches runs.
        if (url.contains(HttpUrl.USERLOGIN)) {
            // Stops any code countdown still running once a login reply arrives.
            timer?.cancel()
            val baseModel = Gson().fromJson(json, UserInfoModel::class.java)
            // The profile is saved before resultCode is checked, and the stored password is set to
            // an empty string because false is passed.
            saveUserInfo(false,baseModel)   //是否记住密码
            if (baseModel.resultInfo!!.resultCode.equals("200")) {
                // 需要填写单位
                if (baseModel.data!!.needFillDept) {
                    // The account still needs a work unit, so the dialog opens and the home screen
                    // waits until UPDATEUSERINFO succeeds.
                    getDialogMsg()
                } else {
                    // The cast assumes this fragment is hosted by LoginActivity.
                    startActivity(Intent(context, HomePageActivity::class.java))
                    (context as LoginActivity).finish()
                }
            } else {
                if (json.length>0) {
                    ToastUtils.showShort(json)
                }
            }
        } else if (url.contains(HttpUrl.SENDVERIFYCODE)) {
            // The reply can arrive after the view is gone, and starting the countdown then would
            // update views that no longer exist.
            if (view == null) return
            // Any earlier timer is cancelled first, so two tasks never decrement code at the same
            // time. The first tick comes after 1000 ms and then one comes every 1000 ms.
            timer?.cancel()
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(code--)
                }
            }, 1000, 1000)
        } else if (url.contains(HttpUrl.UPDATEUSERINFO)) {
            val baseModel = Gson().fromJson(json, BaseModel::class.java)
            if (baseModel.resultInfo!!.resultCode.equals("200")) {
                // Stores the unit that was just confirmed, which replaces the deptId and deptType
                // that saveUserInfo wrote from the login reply.
                SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "deptId", deptId)
                SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "deptType",userDeptType)
                SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "department",employer)
                startActivity(Intent(context, HomePageActivity::class.java))
                (context as LoginActivity).finish()
            }
        }
    }

    private fun getDialogMsg() {
        mDialog = UnitSelectionDialog(context!!).setContextAddress(employer)
                .setOnClickListener(object : UnitSelectionDialog.DialogOnClickListener {
                    override fun onClickCancel() {
                        // Cancel wipes the saved login from USERINFO, so the partly finished
                        // session is not kept.
                        ActivityManager.getInstance().exit()
                        SharedPrefsUtil().clearSharedPreferences(context!!, AppConfigUtil.USERINFO)
                        mDialog!!.dismiss()
                    }
                    override fun onClickConfirm() {
                        val params = mutableMapOf<String, Any?>("deptId" to deptId.toString())
                        params["userDeptType"] = userDeptType.toString()
                        params["department"] = employer
                        // Only the success callback is passed here, and a 200 result is handled in
                        // the UPDATEUSERINFO branch of onResponse.
                        MyOkHttpUtil(context!!).doPost(HttpUrl.UPDATEUSERINFO, params, this@LoginFragment)
                    }
                    override fun onClickUnit() {
                        var intent = Intent(context, SelectUnitActivity::class.java)
                        intent.putExtra("name", employer)
                        intent.putExtra("deptId", deptId)
                        // Request code 2000 is the one onActivityResult checks for.
                        startActivityForResult(intent, 2000)
                    }
                })
        mDialog?.show()
    }

    /**
     * 选中单位后，回执
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, a cancel, or null data leaves the current unit choice unchanged.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                employer = data.getStringExtra("deptName")!!
                // A missing extra falls back to 0 for both ids.
                deptId = data.getIntExtra("deptId", 0)  //单位id
                userDeptType = data.getIntExtra("userDeptType", 0) //选择的userDeptType
                // Refreshes the unit text in the dialog so the user sees the unit that confirm
                // will send.
                mDialog?.setTextViewText(employer, R.id.tv_context_unit)
            }
        }
    }

    //更多信息
    private fun goToMoreInfo() {
        // areaType and areaId come from the host BaseActivity's getUserInfo, which is why the host
        // is cast to BaseActivity.
        startActivity(Intent(context, MoreInfoActivity::class.java)
                .putExtra("areaType", (activity as BaseActivity).getUserInfo("areaType").toString())
                .putExtra("areaId", (activity as BaseActivity).getUserInfo("areaId")))
    }

    override fun onErroeCode(json: String, url: String) {
        var  resultMsgBaseModel: ResultMsgBaseModel? = null
        // If parsing fails, the exception is swallowed and resultMsgBaseModel stays null, so no
        // toast is shown.
        try {
            val baseModel = Gson().fromJson(json, UserInfoModel::class.java)
            resultMsgBaseModel = Gson().fromJson(json, ResultMsgBaseModel::class.java)
        } catch (e: Exception) {
        }

        // A toast appears only when the reply carries a resultMsg.
        if (resultMsgBaseModel != null && resultMsgBaseModel!!.resultInfo != null && resultMsgBaseModel!!.resultInfo!!.resultMsg != null) {
            ToastUtils.showShort(resultMsgBaseModel!!.resultInfo!!.resultMsg)
        }
    }

    //保存userinfo
    private fun saveUserInfo(isSavePwd: Boolean, model: UserInfoModel){
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "userRoleType", "${model!!.data!!.userRoleType}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "userId", model!!.data!!.userId)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "name", "${model!!.data!!.name}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "mobile", "${model!!.data!!.mobile}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "gender", "${model!!.data!!.gender}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "areaId", "${model!!.data!!.areaId}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "department", "${model!!.data!!.department}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "auditStatus", model!!.data!!.auditStatus)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "position", "${model!!.data!!.position}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "logoUrl", "${model!!.data!!.logoUrl}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "token", "${model!!.data!!.token}")  //token值
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "areaType", "${model!!.data!!.areaType}") //区域类型
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "areaNames", "${model!!.data!!.areaNames}") //区域名称
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "areaName", "${model!!.data!!.areaName}") //区域名称
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "defaultDeptType", model!!.data!!.defaultDeptType) //默认机构类型
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "deptId", model!!.data!!.deptId) //机构id
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "deptType", model!!.data!!.deptType) //默认单位机构类型 userdepttype
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "deptName", "${model!!.data!!.deptName}") //单位
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "needFillDept", model!!.data!!.needFillDept)
        if (isSavePwd) {
            // The password is stored only when isSavePwd is true; otherwise an empty string
            // overwrites any earlier one.
            SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "password", et_password.text.toString())
        } else {
            SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "password", "")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llClear -> {
                et_phonenumber.setText("")
            }
            R.id.btnLogin -> {
                login()
            }
            R.id.ll_findpassword -> {
                startActivity(Intent(context, FindPwdActivity::class.java))
            }
            R.id.tv_login_verifiCode -> {
                getCode_2()
            }
            R.id.tv_verification_code -> {
                verification()
            }
        }
    }
    private fun getCode_2() {
        val phonenumber = et_phonenumber.text.toString().trim()
        if (phonenumber == "") {
            toast("请输入手机号")
            return
        }
        // Only the success callback is given, so the countdown starts only from the SENDVERIFYCODE
        // branch of onResponse.
        val params = mutableMapOf<String, Any?>("btype" to "4")
        params["mobile"] = phonenumber
        MyOkHttpUtil(context!!).doPost(HttpUrl.SENDVERIFYCODE, params, this)
    }
    //密码和验证码登录切换
    private fun verification() {
        // Switching to code mode clears the field so a password is not sent as a code. Switching
        // back keeps whatever was typed.
        if (verifiCode == 0) {
            tv_verification_code.text = "密码登录"
            tv_login_verifiCode.visibility = View.VISIBLE
            et_password.hint = "手机验证码"
            et_password.setText("")
            verifiCode = 1
        } else if (verifiCode == 1) {
            tv_verification_code.text = "验证码登录"
            tv_login_verifiCode.visibility = View.GONE
            et_password.hint = "请输入密码"
            verifiCode = 0
        }
    }
}

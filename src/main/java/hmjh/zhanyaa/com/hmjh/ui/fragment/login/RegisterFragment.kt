/*
 * Drives a sign-up screen: the user enters a phone number, an SMS verification code and a
 * password, and picks an area in SelectCityActivity, whose result sets areaId, areaType and
 * addressName. The submit button checks the inputs and opens an address confirmation dialog, and
 * only its confirm button posts the registration. All network replies come back to onResponse, or
 * to onErroeCode for the login request, and are routed by which endpoint the URL contains. A
 * successful code request starts a one-second Timer whose ticks go through handler to the main
 * thread, where they count the code button down from 60. The shared field code holds the count,
 * and onPause resets it.
 */
package hmjh.zhanyaa.com.hmjh.ui.fragment.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.model.UserInfoModel
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.MoreInfoActivity
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectCityActivity
import hmjh.zhanyaa.com.hmjh.utils.AddressConfirmDialog
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_register.*

class RegisterFragment : BaseFragment(), View.OnClickListener, OkCallBack.MyCallBack, OkCallBack.MyCallBackError{
    // Set from the city picker result and passed on to MoreInfoActivity as a string.
    var areaType = 0
    // Zero means no area has been chosen yet, and both register and the submit button refuse to
    // proceed while it is zero.
    var areaId = 0
    // Replaced with a new Timer before each countdown, because a java.util.Timer cannot schedule
    // tasks once it has been cancelled.
    var timer: Timer = Timer()
    // Seconds left on the countdown, decremented by the timer thread and set back to 60 on the
    // main thread.
    var code = 60
    private var addressName: String = ""
    private var phonenumber : String = ""
    // Receives the timer ticks on the main thread, since the TimerTask runs on a background thread
    // that must not touch views; msg.what carries the remaining seconds.
    var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            // A tick of 0 ends the countdown: it stops the timer, re-enables the button and
            // restores its label so a new code can be requested.
            if (msg!!.what == 0) {
                timer.cancel()
                tvGetCode.setEnabled(true)
                tvGetCode.setText("获取验证码")
                tvGetCode.setTextColor(Color.parseColor("#ffff403e"))
                code = 60
            } else {
                // For example, the first tick sends 60 because code-- passes the value before
                // decrementing, so the button shows "60s" and stays disabled.
                tvGetCode.setText(msg.what.toString() + "s")
                tvGetCode.setTextColor(Color.parseColor("#999999"))
                tvGetCode.setEnabled(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rl_place.setOnClickListener(this)
        btn.setOnClickListener(this)
        tvGetCode.setOnClickListener(this)
        llClear.setOnClickListener(this)
    }
    /**
     * 注册
     */
    fun register() {
        val code = et_yzm.text.toString().trim()
        phonenumber = et_phonenumber.text.toString().trim()
        val setpassword = et_setpassword.text.toString().trim()

        // Each empty field stops the request with its own toast, in the order code, phone,
        // password, area.
        if (code == "") {
            toast("请输入验证码")
            return
        }

        if (phonenumber == "") {
            toast("请输入手机号")
            return
        }

        if (setpassword == "") {
            toast("请输入密码")
            return
        }

        if (areaId == 0) {
            toast("请选择区域")
            return
        }
        // The request reads the fields again without trimming; only the password is AES-encrypted
        // before sending.
        val map = LinkedHashMap<String, String>()
        map["areaId"] = areaId.toString()
        map["code"] = et_yzm.text.toString()
        map["mobile"] = et_phonenumber.text.toString()
        map["password"] = AesUtil.encrypt(et_setpassword.text.toString())
        map["passwordType"] = "1"
        MyOkHttpUtil(context!!).doPost(HttpUrl.REGISTER, map, this)
    }

    /**
     * 发送验证码
     */
    private fun sendVerifyCode() {
        // The number is also kept in phonenumber, which register overwrites on submit.
        phonenumber = et_phonenumber.text.toString().trim()
        if (phonenumber == "") {
            toast("请输入手机号")
            return
        }
        val map = LinkedHashMap<String, String>()
        map["btype"] = "1"
        map["mobile"] = phonenumber
        MyOkHttpUtil(context!!).doPost(HttpUrl.SENDVERIFYCODE, map, this)
    }

    /**
     * 接收城市
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Tests the result code rather than the request code, so any child activity returning 1000
        // is treated as a city choice; areaId falls back to 0, meaning unchosen, if the extra is
        // absent.
        if (resultCode == 1000) {
            areaType = data!!.getIntExtra("areaType", 0)
            addressName = data.getStringExtra("areaNames")!!
            tv_place.text = addressName
            areaId = data.getIntExtra("areaId", 0)
        }

    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.REGISTER)) {
            val model = Gson().fromJson(json, ResultMsgBaseModel::class.java)
            // On "200" the response data is saved as the token before MoreInfoActivity opens; the
            // server's message is shown either way.
            if (model.resultInfo.resultCode == "200") {
                SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "token", model.data.toString())
                goToMoreInfo()
            }
            toast(model.resultInfo.resultMsg + "")
        } else if (url.contains(HttpUrl.SENDVERIFYCODE)) {
            // Skips the countdown if the reply arrives after the view is gone or the fragment has
            // paused, so the timer never writes to views that no longer exist.
            if (view == null || !isResumed) return
            timer.cancel()
            timer = Timer()
            // First tick after one second, then once per second until the handler cancels the
            // timer at 0.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(code--)
                }
            }, 1000, 1000)
        } else if (url.contains(HttpUrl.USERLOGIN)) {
            // Login replies store the profile without the password.
            val model = Gson().fromJson(json, UserInfoModel::class.java)
            saveUserInfo(false, model)
        }
    }
    // Copies each field of the login profile into the USERINFO preferences; when isSavePwd is true
    // it stores the typed password, otherwise it overwrites it with an empty string.
    private fun saveUserInfo(isSavePwd: Boolean,model:UserInfoModel){
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"userId",model.data!!.userId)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"name","${model.data!!.name}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"mobile","${model.data!!.mobile}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"gender","${model.data!!.gender}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"areaId","${model.data!!.areaId}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"department","${model.data!!.department}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"auditStatus",model.data!!.auditStatus)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"position","${model.data!!.position}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"logoUrl","${model.data!!.logoUrl}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"token","${model.data!!.token}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"areaType","${model.data!!.areaType}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"areaNames","${model.data!!.areaNames}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"areaName","${model.data!!.areaName}")

        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"defaultDeptType",model.data!!.defaultDeptType)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"deptId",model.data!!.deptId)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"deptType",model.data!!.deptType)
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"deptName","${model.data!!.deptName}")
        SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"needFillDept",model.data!!.needFillDept)

        if (isSavePwd) SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"password",et_setpassword.text.toString())
        else SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO,"password","")

    }
    private fun getLogin(){
        val map = HashMap<String,String>()
        map["username"] = et_phonenumber.text.toString().trim()
        map["password"] = et_setpassword.text.toString().trim()

        // Passing this twice registers the fragment for error replies too, so server error codes
        // reach onErroeCode.
        MyOkHttpUtil(context!!).doPost(HttpUrl.USERLOGIN, map, this,this)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn -> {
                val phoneNumber = et_phonenumber.text.toString().trim()
                val code = et_yzm.text.toString().trim()
                val setPwd = et_setpassword.text.toString().trim()
                // Checks the same fields as register; register checks them again after the dialog
                // is confirmed.
                if (!StringUtils.isEmpty(phoneNumber) && !StringUtils.isEmpty(code) && !StringUtils.isEmpty(setPwd)&& areaId!=0)
                    showConfirmDialog() else ToastUtils.showShort("请输入注册信息")
            }
            R.id.rl_place -> {
                // The reply is handled in onActivityResult, which looks at resultCode 1000.
                startActivityForResult(Intent(context, SelectCityActivity::class.java).putExtra("fromRegister", true), 1000)
            }
            R.id.tvGetCode -> {
                sendVerifyCode()
            }
            R.id.llClear -> {
                et_phonenumber.setText("")
            }
        }
    }
    private fun goToMoreInfo(){
        startActivity(Intent(context, MoreInfoActivity::class.java).putExtra("areaType", areaType.toString()).putExtra("areaId", areaId))
    }
    private fun showConfirmDialog() {
        // Shows the chosen area name so the user can confirm it before registering, since the area
        // is part of the request.
        AddressConfirmDialog(context!!)
                .setContextAddress(addressName)
                .setOnClickListener(object : AddressConfirmDialog.DialogOnClickListener {
                    override fun onClickConfirm() {
                        register()
                    }

                    override fun onClickCancel() {
                    }
                })
                .show()
    }
    override fun onErroeCode(json: String, url: String) {
        // A 601 result code opens MoreInfoActivity and saves the returned profile, this time
        // including the typed password.
        val model = Gson().fromJson(json, UserInfoModel::class.java)
        if (model.resultInfo!!.resultCode=="601"){
            startActivity(Intent(context, MoreInfoActivity::class.java)
                    .putExtra("areaType", areaType.toString())
                    .putExtra("areaId", areaId))
            saveUserInfo(true,model)
        }
    }
    override fun onPause() {
        super.onPause()
        // Stops any running countdown and puts the button and counter back in their starting
        // state, so the next successful code request counts from 60 again.
        timer.cancel()
        tvGetCode.setText("获取验证码")
        tvGetCode.setEnabled(true)
        tvGetCode.setTextColor(Color.parseColor("#ffff403e"))
        code = 60
    }

}

/*
 * Lets a user reset a password by phone: it requests an SMS verification code, then posts the
 * code, the phone number and the new password. Clicks route to sendVerifyCode or findPwd, which
 * both post through MyOkHttpUtil with this activity as the callback, and onResponse branches on
 * which URL answered. A successful code request schedules a one-second Timer task that posts the
 * remaining seconds to the handler, which updates the button and, at zero, resets the timer and
 * counter for the next request.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_register.*

import java.util.Timer
import java.util.TimerTask

class FindPwdActivity: BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    var timer = Timer()
    /**
     * Seconds left in the countdown; the timer task sends the current value and then decrements
     * it, so messages run 60, 59, … 0.
     */
    var code = 60
    // Updates the countdown on the get-code button; a message of 0 ends it
    var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            // what carries the seconds left; for example, 1 shows "1s" and the next tick sends 0,
            // which re-enables the button.
            if(msg!!.what == 0){
                timer.cancel()
                // a cancelled Timer cannot be scheduled again
                timer = Timer()
                tvGetCode.setEnabled(true)
                tvGetCode.setText("获取验证码")
                tvGetCode.setTextColor(Color.parseColor("#ffff403e"))
                code = 60
            }else{
                tvGetCode.setText("${msg.what}s")
                tvGetCode.setTextColor(Color.parseColor("#999999"))
                tvGetCode.setEnabled(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        tvGetCode.setOnClickListener(this)
        llClear.setOnClickListener(this)
        btn.setOnClickListener(this)
        headBar.headBarOnclick(this)
    }

    private fun sendVerifyCode() {
        val phoneNum = et_phonenumber.text.toString().trim()
        if(phoneNum == ""){
            toast("请输入手机号")
            return
        }
        val map = mutableMapOf<String, String>()
        map.put("btype", "2")
        map.put("mobile", phoneNum)
        MyOkHttpUtil(this).doPost("${HttpUrl.SENDVERIFYCODE}", map, this)
    }

    private fun findPwd() {
        val phoneNum = et_phonenumber.text.toString().trim()
        val vcode = et_yzm.text.toString().trim()
        val setpassword = et_setpassword.text.toString().trim()
        if(phoneNum == ""){
            toast("请输入手机号")
            return
        }
        if(vcode == ""){
            toast("请输入验证码")
            return
        }
        if(setpassword == ""){
            toast("请输入密码")
            return
        }
        val map = mutableMapOf<String, String>()
        map.put("code", vcode)
        map.put("mobile", phoneNum)
        // Only the password is encrypted with AesUtil; the phone number and code go as trimmed
        // text.
        val newPwd = AesUtil.encrypt(setpassword)
        map.put("newPassword", newPwd)
        map.put("passwordType", "1")
        MyOkHttpUtil(this).doPost(HttpUrl.RESETPASSWORD, map, this)
    }

    override fun onResponse(json: String, url: String) {
        if(url.contains(HttpUrl.SENDVERIFYCODE)){
            // A disabled button means a countdown is running, and scheduling a second task on the
            // same timer would make code drop twice per second.
            if(!tvGetCode.isEnabled){
                return
            }
            tvGetCode.setEnabled(false)
            // The first tick comes after 1000 ms and then every 1000 ms on the Timer's own thread,
            // so it touches views only through the handler.
            timer.schedule(object :TimerTask(){
                override fun run() {
                    handler.sendEmptyMessage(code--)
                }
            }, 1000, 1000)
        }else if(url.contains(HttpUrl.RESETPASSWORD)){
            // The result message is shown either way, but the screen closes only when resultCode
            // equals the string "200".
            val model = Gson().fromJson(json, ResultMsgBaseModel::class.java)
            toast(model.resultInfo.resultMsg.toString())
            if(model.resultInfo.resultCode.equals("200")){
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvGetCode->{
                sendVerifyCode()
            }
            R.id.btn->{
                findPwd()
            }
            R.id.llClear->{
                et_phonenumber.setText("")
            }
            R.id.llBack->{
                finish()
            }
        }
    }
}

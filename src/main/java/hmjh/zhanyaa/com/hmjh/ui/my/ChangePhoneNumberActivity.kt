/*
 * First step of changing the phone number: the user re-enters the password, and the server must
 * verify it before ChangePhoneNumberActivity2 opens. check() sends the request tagged with index
 * 111, and onResponse acts only on that index. A link leads to password recovery instead.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.view.View

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.FindPwdActivity
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_change_phone_number.*

class ChangePhoneNumberActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBackIndex {
    override fun onResponse(json: String, index: Int) {
        // Only the response tagged 111 by check() is handled; on "200" the next step opens, and
        // the server's message is toasted whatever the result.
        if (index==111){
            var model=Gson().fromJson(json,BaseModel::class.java)
            if(model.resultInfo!!.resultCode=="200"){
                startActivity(intent.setClass(this,ChangePhoneNumberActivity2::class.java))
            }
            toast(model.resultInfo!!.resultMsg.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone_number)
        tvFindPwd.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        title_back_iv.setOnClickListener(this)
    }

    private fun check(){
        var params= mutableMapOf<String,String>()
        var pwd=et_setpassword.text.toString()
        // The password is trimmed before it is encrypted, so leading or trailing spaces are never
        // sent.
        pwd=AesUtil.encrypt(pwd.trim())
        params["password"]=pwd
        params["passwordType"]="1"
        MyOkHttpUtil(this).doPost(HttpUrl.VERIFYUSER,params,this,111)
    }
    override fun onClick(v: View) {
        when(v.id){
            R.id.title_back_iv->finish()
            R.id.btnNext->check()
            R.id.tvFindPwd->{
                // Opening recovery also finishes this screen, so leaving recovery does not return
                // here.
                startActivity(intent.setClass(this, FindPwdActivity::class.java))
                finish()
            }
        }
    }
}

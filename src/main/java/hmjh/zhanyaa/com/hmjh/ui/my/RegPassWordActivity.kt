/*
 * Lets the user change their password. A tap on the confirm button runs edtPwd, which checks the
 * three fields and posts the old and new passwords, each passed through AesUtil.encrypt, to
 * HttpUrl.UPDATEPASSWORD with this activity as callback. onResponse then shows the server's
 * message and closes the screen only when the call succeeded.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.AesUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class RegPassWordActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Both views are registered with this listener in onCreate, so the two ids here are the only
     * taps that reach it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnConfirm -> edtPwd()
            R.id.title_back_iv -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg_pass_word)

        findViewById<ImageView>(R.id.title_back_iv)
                .setOnClickListener(this)
        findViewById<Button>(R.id.btnConfirm)
                .setOnClickListener(this)
    }

    /**
     * The checks run in order and stop at the first failure with a toast for that field. Lengths
     * are counted after trim, so "12345 " becomes 5 characters and is rejected. Only the new and
     * confirm fields are compared with each other.
     */
    private fun edtPwd() {
        val curPwd = findViewById<EditText>(R.id.et_setpassword).text.toString().trim()

        val newPwd = findViewById<EditText>(R.id.et_setpassword1).text.toString().trim()

        val queRNewPwd = findViewById<EditText>(R.id.et_setpassword2).text.toString().trim()

        if (curPwd.length < 6) {
            toast("请输入正确的旧密码格式")
            return
        } else if (newPwd.length < 6) {
            toast("请输入正确的新密码格式")
            return
        } else if (queRNewPwd.length < 6) {
            toast("请输入正确的确认密码格式")
            return
        } else if (newPwd != queRNewPwd) {
            toast("两次输入的密码不一致")
            return
        }

        val myOkHttpUtil = MyOkHttpUtil(this)
        // The LinkedHashMap keeps the parameters in insertion order, and passwordType is always
        // sent as "1".
        val map = LinkedHashMap<String, String>()
        map.put("newPassword", AesUtil.encrypt(newPwd))
        map.put("password", AesUtil.encrypt(curPwd))
        map.put("passwordType", "1")
        myOkHttpUtil.doPost(HttpUrl.UPDATEPASSWORD, map, this)
    }

    /**
     * resultInfo is force-unwrapped, so a reply without it throws here. The message is shown
     * whatever the code, and the screen closes only when resultCode is the string "200".
     */
    override fun onResponse(json: String, url: String) {
        val baseModel = Gson().fromJson(json, BaseModel::class.java)
        toast("${baseModel.resultInfo!!.resultMsg}")
        if (baseModel.resultInfo!!.resultCode.equals("200")) {
            finish()
        }
    }
}

/*
 * Edits the user's name. The field is prefilled from the launching Intent's "name" extra, and a
 * tap on the title's right area posts the new name. A successful response saves the name in the
 * user-info preferences and returns it to the caller.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.view.View

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_change_name.*

class ChangeNameActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_name)
        title_back_iv.setOnClickListener(this)
        title_right_ll.setOnClickListener(this)
        edtRelaName.setText(intent.getStringExtra("name"))
    }

    private fun updateRelanName(){
        var name=edtRelaName.text.toString()
        // Blank or whitespace-only input stops here with a toast, so no request is sent; the value
        // posted below is the untrimmed field text.
        if(name.trim().isEmpty()){
            toast("请输入姓名")
            return
        }
        var params= mutableMapOf<String,String>()
        params["name"]=edtRelaName.text.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.UPDATEUSERINFO,params,this)
    }

    override fun onResponse(json: String, url: String) {
        // Only responses for the update URL are handled; for any result code other than "200"
        // nothing happens and the screen stays open.
        if (url.contains(HttpUrl.UPDATEUSERINFO)){
            var model= Gson().fromJson(json,BaseModel::class.java)
            if (model.resultInfo!!.resultCode=="200"){
                SharedPrefsUtil().putValue(this,AppConfigUtil.USERINFO,"name",edtRelaName.text.toString())
                    // The caller receives result code 1001 with the new name in the "name" extra
                    // of this activity's own Intent.
                    setResult(1001,intent.putExtra("name",edtRelaName.text.toString()))
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.title_back_iv->finish()
            R.id.title_right_ll->updateRelanName()
        }
    }
}

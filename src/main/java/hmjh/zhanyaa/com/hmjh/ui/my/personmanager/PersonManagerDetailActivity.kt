/*
 * Shows one managed user's details, fetched by the userId extra, and lets the operator toggle that
 * user's admin role and account status. Each onResume requests the detail. onResponse then fills
 * the text views, and setBotton restyles the two action buttons from the loaded model. btnEdit and
 * btnDelete record tipType and open a confirm dialog, and confirming posts the matching toggle. A
 * "200" result fetches the detail again so the labels follow the server. The shared model field
 * must be loaded before any action other than back.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.personmanager

import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.UserManagerInfoModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_person_manager_detail.*

class PersonManagerDetailActivity : BaseActivity(), OkCallBack.MyCallBack,View.OnClickListener {

    // 1 means the pending confirmation is the admin toggle; 2 means the status toggle. It is read
    // again when the dialog is confirmed.
    var tipType = 0
    var model: UserManagerInfoModel?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_manager_detail)
        initView()
    }

    private fun initView() {

        title_back_iv.setOnClickListener(this)
        title_right_ll.setOnClickListener(this)
        // This userType is the unqualified one, not the loaded model's field, so it depends on the
        // viewer rather than on the user shown.
        if(userType==7||userType==8||userType==10){
           btnEdit.visibility=View.GONE
        }
        else{
            btnEdit.visibility=View.VISIBLE
            btnEdit.setOnClickListener(this)
        }
        btnDelete.setOnClickListener(this)
    }

    private fun getAuditInfo() {
        val map = mutableMapOf<String, String>()
        // The !! throws if the activity was started without a userId extra.
        map["userId"] = intent.getStringExtra("userId")!!

        MyOkHttpUtil(this).doGet(HttpUrl.GETUSERINFODETAIL, map, this)
    }

    private fun submitAdmin() {
        //userType  管理员状态 0 非管理员  1管理员
        val map = mutableMapOf<String, String>()
        map["userId"] = model!!.data!!.userId.toString()
        // Only 0 promotes; any other value, 1 included, sends the demote request.
        val url= if(model!!.data!!.userType==0) HttpUrl.SETADMIN else HttpUrl.UNSETADMIN
        MyOkHttpUtil(this).doPost(url, map, this)
    }

    private fun submitFeng() {
        //status  "单号状态 1正常 0封号
        val map = mutableMapOf<String, String>()
        map["userId"] = model!!.data!!.userId.toString()
        // Only 0 is sent as "1". Any other stored status, 1 included, is sent as "0".
        if(model!!.data!!.status==0) map["status"]="1"
        else map["status"]="0"
        MyOkHttpUtil(this).doPost(HttpUrl.CHANGESTATUS, map, this)
    }

    override fun onResume() {
        super.onResume()
        // Fetching here, not only in onCreate, reloads the data when returning from the edit
        // screen.
        getAuditInfo()
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.SETADMIN)||url.contains(HttpUrl.UNSETADMIN)||url.contains(HttpUrl.CHANGESTATUS)) {
            val entity = Gson().fromJson(json, BaseModel::class.java)
            val baseModel = entity as BaseModel
            // The message is toasted on success and failure alike; only success triggers the
            // reload.
            if(baseModel.resultInfo!!.resultCode=="200"){
                getAuditInfo()
            }
            toast(baseModel.resultInfo!!.resultMsg.toString())
        }
        else if (url.contains(HttpUrl.GETUSERINFODETAIL)) {
             // Each detail response replaces the model, so later clicks act on the newest server
             // state.
             model = Gson().fromJson(json, UserManagerInfoModel::class.java)
            tvUserName.text = model!!.data!!.name
            if(model!!.data!!.gender==1) tvGender.text = "男"
            else tvGender.text="女"
            tvDepartment.text = model!!.data!!.department
            tvPosition.text = model!!.data!!.position
            tvMobile.text = model!!.data!!.mobile
            tvAreas.text = model!!.data!!.areaNames
            tvTime.text = model!!.data!!.addTime
            if(model!!.data!!.registerType==2) tvRegisterWay.text="后台添加"
            else tvRegisterWay.text="自主注册"


            // The buttons are restyled only after a detail response arrives, so their text shows
            // layout defaults until then.
            setBotton()
        }
    }

    private fun setBotton(){
        // Only 1 counts as normal. Any other status shows the disabled label and the unban button.
        if(model!!.data!!.status==1) {
            tvStatus.text="正常"
            btnDelete.text="封号"
            btnDelete.setBackgroundResource(R.drawable.bg_all_red)
            btnDelete.setTextColor(resources.getColor(R.color.white))
        }
        else{
            tvStatus.text="禁用"
            btnDelete.text="解封"
            btnDelete.setBackgroundResource(R.drawable.gray_fill)
            btnDelete.setTextColor(resources.getColor(R.color.white))
        }

        if(model!!.data!!.userType==1) {
            tvAreasPersisson.text="管理员"
            btnEdit.text="取消管理员"
            btnEdit.setBackgroundResource(R.drawable.gray_edit)
            btnEdit.setTextColor(resources.getColor(R.color.color_66666))
        }
        else{
            tvAreasPersisson.text="用户"
            btnEdit.text="设为管理员"
            btnEdit.setBackgroundResource(R.drawable.red_empty_botton)
            btnEdit.setTextColor(resources.getColor(R.color.color_red))
        }

    }


    override fun onClick(v: View) {
        // Back always works. Every other click is ignored until a detail response has set
        // model.data.
        if (v.id != R.id.title_back_iv && model?.data == null) return
        when (v.id) {
            R.id.title_back_iv -> finish()
            R.id.btnEdit -> {
                tipType = 1
                showTipDialog()
            }
            R.id.btnDelete -> {
                tipType = 2
                showTipDialog()
            }
            R.id.title_right_ll ->{
                // The current intent is reused, so its extras, including userId, travel along with
                // the JSON model.
                startActivity(intent.setClass(this,EditPersonInfoActivity::class.java).putExtra("model", GsonUtils.toJson(model!!)))
            }
        }
    }

    private fun showTipDialog() {
        val dialog = BaseTwoDialog(this)
        when {
            // If userType or status is neither 0 nor 1, no branch sets a title, but the dialog
            // still opens and confirming still submits.
            tipType == 1 && model!!.data!!.userType==0 ->  dialog.setTitle("确定要设为管理员吗？")
            tipType == 1 &&  model!!.data!!.userType==1  -> dialog.setTitle("确定要取消管理员吗？")
            tipType == 2 && model!!.data!!.status==1 -> dialog.setTitle("确定要封号吗？")
            tipType == 2 &&  model!!.data!!.status==0  -> dialog.setTitle("确定要解封吗？")
        }


        dialog.setRight("确定")
        dialog.setLeft("取消")
        dialog.setRightColor(resources.getColor(R.color.app_color))
        dialog.setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
            override fun onClickChoose() {}
            override fun onClickContinue() {
                // Any tipType other than 1 goes to the status toggle.
                if(tipType==1) submitAdmin() else submitFeng()
            }
        })
        dialog.show()
    }
}

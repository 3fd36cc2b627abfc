/*
 * Lets the user view and edit their profile: department, name, position, gender and area. On start
 * it posts to the user-info endpoint, and onResponse fills the fields and the gender and area
 * state from the reply. A second branch of onResponse handles the update reply by opening
 * RegisterStateActivity. The areaType value decides how the department is entered: typed into
 * edt_department for types "4" and "5", otherwise picked through SelectUnitActivity, whose result
 * comes back in onActivityResult under request code 2000. Text watchers and pick callbacks update
 * the mirror fields and call btnIsEnabled, and saveUserInfo validates the inputs before posting
 * the update.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.model.UserMsgModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_modify_user_info.*

class GetUserInfoActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {

    // Set from the info reply or the area picker; 0 means no area is chosen, and saveUserInfo
    // rejects that.
    var areaId: Int = 0  //区域id
    private var deptId: Int = 0  //单位id
    // Set true once the department picker is opened; for areaType values other than "4" and "5" it
    // takes the place of the department check in btnIsEnabled.
    private var isDepartment = false //是否选择过单位
    private var isGender = false    //性别
    // 1 maps to 男 and 2 to 女 (menu index plus one); 0 means unset and blocks saving.
    private var selectedGender = 0  //用户性别
    private var userDeptType = 0  //单位类型
    private var areaNames = ""   //区域名称
    // Mirrors the edt_username text through its watcher; only btnIsEnabled reads it.
    var isUserName = "" //用户名
    private var isDepartmentName = ""   //单位
    var isPosition = "" //职位
    private var sex = ""
    // The order matters: index 0 becomes gender 1 and index 1 becomes gender 2.
    var array = arrayOf("男", "女")
    // Holds the name chosen in SelectUnitActivity or loaded from the server; it is the value saved
    // when areaType is not "4" or "5".
    private var departmentName = ""   //单位名称
    private var areaType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_user_info)
        initView()
    }

    private fun initView() {
        tv_areaChooseTitle.visibility = View.VISIBLE
        tv_areaChoose.visibility = View.VISIBLE
        // Read before the request and the watchers, since the branch below and later checks depend
        // on it.
        areaType = getUserInfo("areaType")
        loadUserInfo()
        // For types "4" and "5" the department is free text, so the picker label is hidden;
        // otherwise the edit box is hidden and tv_department opens the picker.
        if (areaType == "4" || areaType == "5") {
            tv_department.visibility = View.GONE
            edtOnChanger(edt_department)
        } else {
            edtOnChanger(edt_username)
            edtOnChanger(edt_position)
            edt_department.visibility = View.GONE
        }
        headBar.headBarOnclick(this)
        tv_rq.setOnClickListener(this)
        btn.setOnClickListener(this)
        tv_areaChoose.setOnClickListener(this)
        tv_department.setOnClickListener(this)
    }

    /**
     * 获取用户信息
     */
    private fun loadUserInfo() {
        var map = mutableMapOf<String, String>()
        val loi = MyOkHttpUtil(this)
        // Sent with empty params; the reply arrives in onResponse, which matches it by URL.
        loi.doPost(HttpUrl.GETUSERINFO, map, this)
    }

    //    选择性别
    private fun selectedGender() {
        QMUIDialog.MenuDialogBuilder(this)
                .addItems(array) { dialog, which ->
                    isGender = true
                    // which is 0-based; for example, picking 女 (index 1) stores 2, the value later
                    // sent as gender.
                    selectedGender = which + 1
                    tv_rq.text = array[which]
                    btnIsEnabled()
                    dialog.dismiss()
                }
                .show()
    }

    override fun onResponse(json: String, url: String) {
        when {
            // Uses contains rather than equals, so a URL with extra text still matches.
            url.contains(HttpUrl.GETUSERINFO) -> {
                val model = Gson().fromJson(json, UserMsgModel::class.java)
                edt_department.setText(model.data!!.department)
                tv_department.text = model.data!!.department
                departmentName = model.data!!.department ?: ""
                edt_username.setText(model.data!!.name)
                edt_position.setText(model.data!!.position)
                selectedGender = model.data!!.gender
                // Any value other than 1, including 0 from a profile with no gender, shows 女 here
                // while selectedGender keeps the raw value.
                sex = if (selectedGender == 1) {
                    "男"
                } else {
                    "女"
                }
                tv_rq.text = sex
                areaNames = model.data!!.areaNames
                tv_areaChoose.text = areaNames
                areaId = model.data!!.areaId
                btnIsEnabled()
            }
            url.contains(HttpUrl.UPDATEUSERINFO) -> {
                val msgModel = Gson().fromJson(json, ResultMsgBaseModel::class.java)
                // After the update reply is parsed, the screen moves to RegisterStateActivity with
                // type 0, reusing the launching intent.
                toast("${msgModel.resultInfo.resultMsg}")
                startActivity(
                        intent.setClass(this, RegisterStateActivity::class.java)
                                .putExtra("type", 0)
                )
                finish()
            }
        }
    }

    //edittext监听
    private fun edtOnChanger(edt: EditText) {
        edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // One watcher class serves several boxes, so the view id decides which mirror
                // field to update.
                if (edt.id == R.id.edt_username) {
                    isUserName = "$s"
                }
                if ((areaType != "4" || areaType != "5") && edt.id == R.id.edt_department) {
                    isDepartmentName = "$s"
                }
                if (edt.id == R.id.edt_position) {
                    isPosition = "$s"
                }
                btnIsEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    //保存用户信息
    private fun saveUserInfo() {
        val departMent = edt_department.text.toString()
        val userName = edt_username.text.toString()
        val positionStr = edt_position.text.toString()
        if (areaType == "4" || areaType == "5") {
            // Only an exactly empty string fails; spaces count as filled.
            if (departMent == "") {
                toast("请填写您的单位名称")
                return
            }
        } else {
            // Checks the picked or loaded name, not the hidden edit box.
            if (departmentName == "") {
                toast("请填写您的单位名称")
                return
            }
        }

        // The checks run in the order department, name, gender, area; the first failure returns
        // before anything is stored or sent.
        if (userName == "") {
            toast("请填写您的姓名")
            return
        }
        if (selectedGender == 0) {
            toast("请选择您的性别")
            return
        }
        if (areaId == 0) {
            toast("请选择区域")
            return
        }
        saveUserPostInfo("department", if (areaType == "4" || areaType == "5") departMent else departmentName)
        saveUserPostInfo("username", userName)
        saveUserPostInfo("position", positionStr)
        saveUserPostInfo("gender", if (selectedGender == 1) "男" else "女")
        var map = mutableMapOf<String, String>()
        map["department"] = if (areaType == "4" || areaType == "5") departMent else departmentName
        // Sent as the number 1 or 2, while the local copy saved above uses the label.
        map["gender"] = "$selectedGender"
        map["name"] = userName
        map["position"] = positionStr
        map["areaId"] = "$areaId"
        val loi = MyOkHttpUtil(this)
        loi.doPost(HttpUrl.UPDATEUSERINFO, map, this)
    }

    //判断更新按钮是否可用
    fun btnIsEnabled() {
        // The button is disabled only when every tracked input is empty at once; for example, with
        // only a name typed, the first term is false and the button is enabled.
        if (StringUtils.isEmpty(isUserName) && (
                        if (areaType == "4" || areaType == "5") StringUtils.isEmpty(isDepartmentName) else isDepartment) && StringUtils.isEmpty(isPosition) && selectedGender == 0) {
            btn.isEnabled = false
            btn.setBackgroundResource(R.drawable.btn_un_bg)
        } else {
            btn.isEnabled = true
            btn.setBackgroundResource(R.drawable.long_red_btn)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The area result is matched by result code 1000 alone, whatever the request code.
        if (resultCode == 1000) {
            areaNames = data!!.getStringExtra("areaNames")
            tv_areaChoose.text = areaNames
            areaId = data.getIntExtra("areaId", 0)
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                departmentName = data.getStringExtra("deptName")
                deptId = data.getIntExtra("deptId", 0)
                userDeptType = data.getIntExtra("userDeptType", 0)
                tv_department.text = departmentName
                btnIsEnabled()
            }
        }
    }

    /**
     * 选择单位
     */
    private fun selectedDepartment() {
        isDepartment = true
        val intent = Intent(this, SelectUnitActivity::class.java)
        // Passes the current name to the picker; deptId is always sent as 0.
        intent.putExtra("name", departmentName).putExtra("deptId", 0)
        startActivityForResult(intent, 2000)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn -> {
                saveUserInfo()
            }
            R.id.tv_rq -> {
                selectedGender()
            }
            R.id.tv_areaChoose -> {
                val intent = Intent(this, SelectCityActivity::class.java)
                startActivityForResult(intent, 1000)
            }
            R.id.tv_department -> {
                selectedDepartment()
            }
            // The back arrow in the head bar leads to the same status screen as a successful save.
            R.id.finishBackImg -> {
                startActivity(
                        intent.setClass(this, RegisterStateActivity::class.java)
                                .putExtra("type", 0)
                )
                finish()
            }
        }
    }

}

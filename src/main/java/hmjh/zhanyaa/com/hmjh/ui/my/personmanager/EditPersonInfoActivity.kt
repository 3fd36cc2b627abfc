/*
 * Lets the user edit a managed person's profile: it reads a UserManagerInfoModel from the "model"
 * intent extra, fills the form from it, and posts the edited fields to HttpUrl.PERFECTUSERINFO.
 * The parsed model is the shared working state. City picks (result code 1000) and department picks
 * (request code 2000) write into it, setDepartment reads it to choose the department widget, and
 * saveUserInfo reads it to build the request. onClick routes each tap to the gender menu, a picker
 * screen, saving or closing. The response comes back through onResponse, which shows the server
 * message and closes the screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.personmanager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.model.UserManagerInfoModel
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectCityActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_edit_person_info.*

class EditPersonInfoActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    // Gender code: 0 means none chosen, 1 is 男 and 2 is 女, matching the menu index plus one.
    private var selectedGender: Int = 0
    // The watchers set each of these flags to whether its field's trimmed text is non-empty.
    var isUserName = false
    var isPhone = false
    private var isGender = false
    var isBelowErea = false
    var isDepartment = false
    var isPosition = false
    // Working copy of the person. Picker results change it and saveUserInfo reads it.
    var model: UserManagerInfoModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_person_info)
        initView()
    }

    @SuppressLint("WrongConstant")
    private fun initView() {
        edt_username.edtOnChanger()
        edt_department.edtOnChanger()
        edt_position.edtOnChanger()
        edtPhoneNum.edtOnChanger()
        headBar.headBarOnclick(this)
        tv_rq.setOnClickListener(this)
        btn.setOnClickListener(this)
        edtBelowArea.setOnClickListener(this)
        tv_department.setOnClickListener(this)
        btnIsEnabled()
        // The form is filled before setDepartment runs, so setDepartment can overwrite the
        // department field from the same model.
        if (intent.getStringExtra("model").isNotEmpty()) {
            model = GsonUtils.fromJson(intent.getStringExtra("model"), UserManagerInfoModel::class.java)
            loadUserInfo()
        }
        setDepartment()
    }

    /**
     * 设置单位名称的显示方式
     */
    private fun setDepartment() {
        // Area types 4 and 5 get a free-text department field. Every other type gets a tappable
        // text view that opens the unit search.
        if (model!!.data!!.areaType == 4 || model!!.data!!.areaType == 5) {
            edt_department.setText(model!!.data!!.department)
            edt_department.visibility = View.VISIBLE
            tv_department.visibility = View.GONE
        } else {
            tv_department.text = model!!.data!!.department
            tv_department.visibility = View.VISIBLE
            edt_department.visibility = View.GONE
        }
    }

    /**
     * 输入框监听事件
     */
    private fun EditText.edtOnChanger() {
        // One watcher serves all four fields and picks the flag by view id. Only afterTextChanged
        // does any work. The setText calls in loadUserInfo also fire it, so the flags match the
        // loaded data.
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (this@edtOnChanger.id == R.id.edt_username) {
                    isUserName = s.toString().trim().isNotEmpty()
                }
                if (this@edtOnChanger.id == R.id.edt_department) {
                    isDepartment = s.toString().trim().isNotEmpty()
                }
                if (this@edtOnChanger.id == R.id.edt_position) {
                    isPosition = s.toString().trim().isNotEmpty()
                }
                if (this@edtOnChanger.id == R.id.edtPhoneNum) {
                    isPhone = s.toString().trim().isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    // This turns the button on every time, whatever the field flags say.
    fun btnIsEnabled() {
        btn.isEnabled = true
        btn.setBackgroundResource(R.drawable.long_red_btn)
    }

    // The position in this array sets the gender code: index 0 gives 1 and index 1 gives 2.
    var array = arrayOf("男", "女")
    /**
     * 选择性别
     */
    private fun selectedGender() {
        QMUIDialog.MenuDialogBuilder(this)
                .addItems(array, object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        isGender = true
                        // Tapping "女" (index 1) stores 2.
                        selectedGender = (i + 1)
                        tv_rq.text = array[i]
                        di.dismiss()
                    }
                }).show()
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        edtBelowArea.text = model!!.data!!.areaName
        edtPhoneNum.setText(model!!.data!!.mobile)
        edt_username.setText(model!!.data!!.name)
        edt_position.setText(model!!.data!!.position)
        // Any value other than 1 shows 女, but the raw value is copied. A stored 0 therefore still
        // blocks saving until a gender is picked.
        if (model!!.data!!.gender == 1) {
            tv_rq.text = "男"
        } else {
            tv_rq.text = "女"
        }
        selectedGender = model!!.data!!.gender
    }

    /**
     * 调用修改接口
     */
    private fun saveUserInfo() {
        var department = edt_department.text.toString()
        var userName = edt_username.text.toString().trim()
        var position = edt_position.text.toString().trim()
        var phone = edtPhoneNum.text.toString().trim()
        var d = tv_department.text.toString().toString()
        // The department is checked from whichever widget setDepartment made visible for this area
        // type.
        if (model!!.data!!.areaType == 4 || model!!.data!!.areaType == 5) {
            if (department.equals("")) {
                toast("请填写单位名称")
                return
            }
        } else {
            if (d.equals("")) {
                toast("请填写单位名称")
                return
            }
        }
        // Checks run in this order: department, name, phone, gender. The first failure shows a
        // toast and stops. Position is not checked.
        if (userName.equals("")) {
            toast("请填写姓名")
            return
        }
        if (phone.equals("")) {
            toast("请填写手机号码")
            return
        }
        if (selectedGender == 0) {
            toast("请选择性别")
            return
        }
        var params = mutableMapOf<String, String>()
        params.put("areaId", model!!.data!!.areaId.toString())
        params.put("areaNames", model!!.data!!.areaNames.toString())
        // areaName is the second-to-last space-separated token. "北京 西城区" splits into 2 parts,
        // giving index 0, "北京". A name with no space sends no areaName.
        if (model!!.data!!.areaNames.toString().contains(" ")) {
            params.put("areaName", (model!!.data!!.areaNames.toString().split(" ").get((model!!.data!!.areaNames.toString().split(" ").size - 2))))
        }
        params.put("mobile", phone.toString())
        params.put("name", userName)
        params.put("gender", selectedGender.toString())
        params.put("position", position)
        params.put("deptId", model!!.data!!.deptId.toString())
        // The department is sent from the same widget that was checked above.
        params.put("department", if (model!!.data!!.areaType == 4 || model!!.data!!.areaType == 5) {
            department.toString()
        } else {
            d.toString()
        })
        params.put("userId", model!!.data!!.userId.toString())
        MyOkHttpUtil(this)
                .doPost(HttpUrl.PERFECTUSERINFO, params, this)
    }

    // The screen toasts the server's message and closes, whatever the message says.
    override fun onResponse(json: String, url: String) {
        val date = Gson().fromJson(json, ResultMsgBaseModel::class.java)
        toast(date.resultInfo.resultMsg.toString())
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn -> saveUserInfo()
            R.id.headBarLeft -> finish()
            R.id.tv_rq -> selectedGender()
            // The city picker's answer comes back in onActivityResult's result-code-1000 branch.
            R.id.edtBelowArea -> startActivityForResult(Intent(this, SelectCityActivity::class.java), 1000)
            R.id.tv_department -> selectedDepartment()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This branch is picked by a result code of 1000 and does not look at requestCode.
        if (resultCode == 1000) {//选择城市
            val areaType: Int = data!!.getIntExtra("areaType", 0) //区域类型
            val areaId: Int = data!!.getIntExtra("areaId", 0) //区域id
            val areaNames = data!!.getStringExtra("areaNames") //区域名称：北京 西城区
            edtBelowArea.setText(areaNames)
            // A zero id or type keeps the old value, but areaNames is always replaced.
            if (areaId != 0) {
                model!!.data!!.areaId = areaId
            }
            if (areaType != 0) {
                model!!.data!!.areaType = areaType
            }
            model!!.data!!.areaNames = areaNames
            // The old department is cleared and setDepartment runs again, because a new area type
            // may switch which department widget is shown.
            model!!.data!!.department = ""
            setDepartment()
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            // The chosen name goes into whichever department widget is visible, since saveUserInfo
            // reads the widget and not deptName.
            model!!.data!!.deptName = data.getStringExtra("deptName")
            if (data.getIntExtra("deptId", 0) != 0) {
                model!!.data!!.deptId = data.getIntExtra("deptId", 0)
            }
            if (data.getIntExtra("userDeptType", 0) != 0) {
                model!!.data!!.deptType = data.getIntExtra("userDeptType", 0)
            }
            if (tv_department.visibility == View.VISIBLE) {
                tv_department.text = model!!.data!!.deptName
            } else {
                edt_department.setText(model!!.data!!.deptName)
            }
        }
    }

    private fun selectedDepartment() {
        // areaId is passed along to the unit search, and its result returns under request code
        // 2000.
        isDepartment = true
        var intent = Intent(this, UnitSearchActivity::class.java)
        intent.putExtra("areaId", model!!.data!!.areaId)
        startActivityForResult(intent, 2000)
    }
}

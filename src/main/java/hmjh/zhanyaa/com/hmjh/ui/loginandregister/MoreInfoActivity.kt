/*
 * Collects a user's unit, name, position and gender, stores them locally and posts them to the
 * server, then opens the registration-state screen. The areaType extra decides how the unit is
 * entered: typed into edt_department for "4" or "5", otherwise picked through UnitSearchActivity
 * and shown in tv_department. Text watchers and the gender dialog set the four flags, and
 * btnIsEnabled turns on the submit button only when all four are true. A type extra of 1 prefills
 * the fields from stored values before editing.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.UnitSearchActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_more_info.*

class MoreInfoActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    // Each flag is true while its input is present; btnIsEnabled needs all four together.
    var isPosition = false
    var isDepartment = false
    var isUserName = false
    private var isGender = false
    var array = arrayOf("男", "女")
    // 0 means no choice yet; the dialog stores index + 1, so the first array item gives 1 and the
    // second gives 2.
    private var selectedGender = 0
    // Filled only from the UnitSearchActivity result. It is used instead of edt_department's text
    // when areaType is not "4" or "5".
    private var departmentName = ""
    private var areaType = ""
    private var areaId = 0
    // userDeptType and deptId stay 0 until a search result carries a nonzero deptId. Both are sent
    // to the server as strings.
    private var userDeptType = 0
    private var deptId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_info)
        areaType = intent.getStringExtra("areaType")
        areaId = intent.getIntExtra("areaId", 0)
        // The same "4" or "5" test appears again in saveUserInfo, so the two places must change
        // together.
        if (areaType == "4" || areaType == "5") {
            tv_department.visibility = View.GONE
        } else {
            edt_department.visibility = View.GONE
        }
        // The watchers are attached before loadUserInfo, so its setText calls on the edit fields
        // run them and update the flags.
        edtOnChanger(edt_username)
        edtOnChanger(edt_department)
        edtOnChanger(edt_position)
        headBar.headBarOnclick(this)
        tv_rq.setOnClickListener(this)
        btn.setOnClickListener(this)
        tv_department.setOnClickListener(this)

        //是否编辑个人信息？
        if (intent.getIntExtra("type", 0) == 1) {
            loadUserInfo()
        }
    }

    // One watcher routes by view id to the matching flag. Text counts only if it is non-blank
    // after trim, so "  " leaves the flag false.
    private fun edtOnChanger(edt: EditText) {
        edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (edt.id == R.id.edt_username) {
                    isUserName = s.toString().trim().toString() != ""
                }
                if (edt.id == R.id.edt_department) {
                    isDepartment = s.toString().trim().toString() != ""
                }
                if (edt.id == R.id.edt_position) {
                    isPosition = s.toString().trim().toString() != ""
                }
                btnIsEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    fun btnIsEnabled() {
        if (isUserName && isDepartment && isPosition && isGender) {
            btn.isEnabled = true
            btn.setBackgroundResource(R.drawable.long_red_btn)
        } else {
            btn.isEnabled = false
            btn.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }

    // Picking item i shows its label and sets isGender, so the button can become enabled.
    private fun selectedGender() {
        QMUIDialog.MenuDialogBuilder(this)
            .addItems(array) { di, i ->
                isGender = true
                selectedGender = i + 1
                tv_rq.text = array.get(i)
                btnIsEnabled()
                di.dismiss()
            }
            .show()
    }

    // Reads back the keys that saveUserInfo writes. Gender is stored as its label text, not as the
    // numeric code.
    private fun loadUserInfo() {
        tv_department.text = getUserPostInfo("department")

        edt_username.setText(getUserPostInfo("username"))
        edt_position.setText(getUserPostInfo("position"))
        tv_rq.text = getUserPostInfo("gender")
    }


    // Checks the unit, then the name, then the gender, and stops at the first failure with a
    // toast. Position is only required through the button flag. Values are stored locally before
    // the request is posted.
    private fun saveUserInfo() {
        val department = edt_department.text.toString()
        val userName = edt_username.text.toString().trim()
        val position = edt_position.text.toString().trim()

        if (areaType == "4" || areaType == "5") {
            if (department == "") {
                toast("请填写您的单位名称")
                return
            }
        } else {
            if (departmentName == "") {
                toast("请填写您的单位名称")
                return
            }
        }

        if (userName == "") {
            toast("请填写您的姓名")
            return
        }
        if (selectedGender == 0) {
            toast("请选择您的性别")
            return
        }
        // The unit value is chosen the same way as in the validation: typed text for "4" or "5",
        // the search result otherwise.
        saveUserPostInfo("department", if (areaType == "4" || areaType == "5") department else departmentName)
        saveUserPostInfo("username", userName)
        saveUserPostInfo("position", position)
        saveUserInfo("deptId", deptId)
        saveUserPostInfo("gender", if (selectedGender == 1) "男" else "女")
        // LinkedHashMap sends the parameters in insertion order. Gender goes to the server as the
        // numeric code, not the label.
        val map = LinkedHashMap<String, String>()
        map.put("department", if (areaType == "4" || areaType == "5") department else departmentName)
        map.put("gender", selectedGender.toString())
        map.put("name", userName)
        map.put("position", position)
        map.put("deptId", deptId.toString())
        map.put("userDeptType", userDeptType.toString())
        MyOkHttpUtil(this).doPost(HttpUrl.PERFECTUSERINFO, map, this)
    }

    // Whatever the message says, it is toasted and the flow moves on to RegisterStateActivity with
    // type 0. This activity's own intent is reused, so its extras such as areaType and areaId
    // carry over, and type is overwritten.
    override fun onResponse(json: String, url: String) {
        var resultModel = Gson().fromJson(json, ResultMsgBaseModel::class.java)
        toast(resultModel.resultInfo.resultMsg.toString())

        startActivity(intent.setClass(this, RegisterStateActivity::class.java).putExtra("type", 0))
        finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
            R.id.tv_department -> selectedDepartment()
            R.id.tv_rq -> selectedGender()
            R.id.btn -> saveUserInfo()
        }
    }

    // isDepartment is set before any unit is chosen. Request code 2000 is the one matched in
    // onActivityResult.
    private fun selectedDepartment() {
        isDepartment = true
        var intent = Intent(this, UnitSearchActivity::class.java)
        intent.putExtra("areaId", areaId)
        startActivityForResult(intent, 2000)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            departmentName = data.getStringExtra("deptName")
            // A missing or zero deptId in the result keeps the previous deptId and its type rather
            // than resetting them to 0.
            if (data.getIntExtra("deptId", 0) != 0) {
                deptId = data.getIntExtra("deptId", 0)
                userDeptType = data.getIntExtra("userDeptType", 0)
            }
            // The name goes into whichever unit view onCreate left visible. Setting
            // edt_department's text also runs its watcher.
            if (tv_department.visibility == View.VISIBLE) {
                tv_department.text = departmentName
            } else {
                edt_department.setText(departmentName)
            }
        }
    }
}

/*
 * Shows one user's submitted personal information for review and lets the reviewer approve or
 * reject it. onCreate wires the buttons and requests the record for the "userId" intent extra. The
 * shared onResponse callback tells the two server calls apart by URL: the audit-info reply fills
 * the views according to auditStatus, and the audit reply closes the screen on success. The
 * approve and reject buttons both go through submitAudit, with status "1" or "2".
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.UserInfoAuDitModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_info_check_detail.*

class InfoCheckDetailActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_check_detail)
        btnUnAudit.setOnClickListener(this)
        btnAudit.setOnClickListener(this)
        title_back_iv.setOnClickListener(this)

        // Fires once per creation. The result arrives later through onResponse, which fills the
        // views.
        getAuditInfo()
    }

    /**
     * 个人信息审核信息
     */
    private fun getAuditInfo() {
        var params: MutableMap<String, String> = mutableMapOf()
        // The same extra is sent again by submitAudit, so both requests refer to the same user.
        params["userId"] = intent.getStringExtra("userId")//信息审核人 ID
        MyOkHttpUtil(this).doPost(HttpUrl.GETAUDITINFO, params, this)
    }

    /**
    个人信息提交审核信息
     */
    private fun submitAudit(audit: String) {
        // Only a rejection ("2") requires a non-empty remark. An approval may be sent with an
        // empty remark.
        if (audit == "2") {
            if (edtRemark.text.toString() == "") {
                toast("请填写审核意见")
                return
            }

        }
        var params: MutableMap<String, String> = mutableMapOf()
        // The remark is sent for both statuses, even when it is empty.
        params["remark"] = edtRemark.text.toString()
        params["status"] = audit
        params["userId"] = intent.getStringExtra("userId")
        MyOkHttpUtil(this).doPost(HttpUrl.AUDIT, params, this)
    }

    // Both requests report back here. The branch is chosen by a substring test, so any URL
    // containing HttpUrl.AUDIT takes the first branch.
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.AUDIT)) {
            var base = Gson().fromJson(json, BaseModel::class.java)
            // finish() does not return from this method, so the server message below is toasted on
            // success and on failure alike.
            if (base.resultInfo!!.resultCode == "200") {
                finish()
            }
            toast(base.resultInfo!!.resultMsg.toString())
        } else if (url.contains(HttpUrl.GETAUDITINFO)) {
            var info = Gson().fromJson(json, UserInfoAuDitModel::class.java)
            // Status 0 reveals the approve/reject panel (llAudit). Status 1, and every other
            // value, reveals the result panel (llAuditAction) instead.
            if (info.data!!.auditStatus == 0) {//未审核
                llAudit.visibility = View.VISIBLE
                tvAction.text = "未审核"

            } else if (info.data!!.auditStatus == 1) {//通过
                tvAction.text = "已通过"
                llAuditAction.visibility = View.VISIBLE
                // The remark row is hidden when the remark is null or empty, so an approval
                // without a remark shows no blank row.
                if (info.data!!.remark == null || info.data!!.remark.toString() == "") {
                    llMark.visibility = View.GONE
                } else {
                    llMark.visibility = View.VISIBLE
                }
            } else {//拒绝
                tvAction.text = "已拒绝"
                tvAction.setTextColor(Color.parseColor("#FF3A3C"))
                llAuditAction.visibility = View.VISIBLE
                if (info.data!!.remark == null || info.data!!.remark.toString() == "") {
                    llMark.visibility = View.GONE
                } else {
                    llMark.visibility = View.VISIBLE
                }
            }

            // These fields are filled for every status, after the status-specific panel has been
            // chosen.
            tvUserName.text = info.data!!.name
            // Gender 1 shows male, and any other value shows female.
            if (info.data!!.gender == 1) {
                tvGender.text = "男"
            } else {
                tvGender.text = "女"
            }
            tvDepartment.text = info.data!!.department
            tvPosition.text = info.data!!.position

            tvMobile.text = info.data!!.mobile

            tvAreas.text = info.data!!.areaNames
            tvMark.text = info.data!!.remark
        }
    }


    override fun onClick(v: View) {
        // btnUnAudit sends status "2" (reject), and btnAudit sends "1" (approve).
        when (v.id) {
            R.id.title_back_iv -> {
                finish()
            }
            R.id.btnUnAudit -> {
                submitAudit("2")

            }
            R.id.btnAudit -> {
                submitAudit("1")

            }

        }
    }


}

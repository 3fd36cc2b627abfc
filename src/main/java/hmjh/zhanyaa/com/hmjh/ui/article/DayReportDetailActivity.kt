/*
 * Loads and shows one daily report's details for the area and date group passed in the launching
 * intent. initView reads areaType from the user info and takes areaId and addTimeGroup from the
 * intent. It posts the area and date to the detail endpoint, then sets up two lists: the report
 * entries and the audit records. Every HTTP result comes back through onResponse, which tells the
 * endpoints apart by URL. A detail result refills both lists, a report result fetches the details
 * again, and a delete result closes the screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.AuditRecordAdapter
import hmjh.zhanyaa.com.hmjh.adapter.PublicDetialAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.AuditListModel
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionDetailModel
import hmjh.zhanyaa.com.hmjh.model.PublicReportModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.adtivity_day_report_detail.*

//日报详情
class DayReportDetailActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {


    // Holds the data of the last detail response whose resultCode was "200"; each such response
    // replaces it.
    private var mData: PublicOpinionDetailModel? = null
    private var mAdapter: PublicDetialAdapter? = null
    private var mSelectDialog: Dialog? = null

    private var comeFromTotal = false//是否来自全市情况
    private var consensusId = ""//日报Id
    private var reporter = ""//上报人
    private var reportStatus = ""//上报状态 0未上报 1已上报
    private var consensusStatus = ""//审核状态 0未审核 1已审核 2已拒绝
    private var auditId = ""
    private var content = ""//文本内容
    private var addTimeGroup=""//日期
    private var areaId=""

    private var isChanged = true
    private var areaType = ""

    private var isExpand = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adtivity_day_report_detail);
        initView()
    }

     private fun initView() {

        common_title_back_iv.setOnClickListener { v ->
            finish()
        }
        common_title_tv.text = "信息详情"

        areaType = getUserInfo("areaType")
        // Both extras must be in the launching intent, because they are the only inputs to the
        // detail request sent just below.
        areaId=intent.getStringExtra("areaId")
        addTimeGroup=intent.getStringExtra("addTimeGroup")

        // Runs after areaId and addTimeGroup are assigned, since getopinionDetail reads both
        // fields to build its parameters.
        getopinionDetail()
        reporter = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "name", "")

        // The audit list starts empty; onResponse gives it rows through setNewData once a detail
        // response succeeds.
        mAuditRecordAdapter = AuditRecordAdapter(consensusId)
        ord_rlv_audit_record.layoutManager = LinearLayoutManager(this)
        ord_rlv_audit_record.adapter = mAuditRecordAdapter

        mAdapter = PublicDetialAdapter(this)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter

        // The audit record section is shown only when consensusStatus is "1"; in every other case
        // it keeps the visibility set in the layout.
        if (consensusStatus == "1") {//已审核
            if (reportStatus != "0") {//已上报
                ord_ll_audit_record.visibility = View.VISIBLE
            } else {//未上报
                when(areaType){
                    "1","2","5"-> ord_ll_audit_record.visibility = View.VISIBLE
                    else-> ord_ll_audit_record.visibility = View.VISIBLE
                }
            }
        }
    }



    // Sends areaId and addTimeGroup as POST parameters, with this activity as the callback, so the
    // result reaches onResponse under the detail URL.
    private fun getopinionDetail() {


        val params = LinkedHashMap<String, String>()
        params["areaId"] = areaId
        params["addTimeGroup"] = addTimeGroup
        val utils = MyOkHttpUtil(this)
        utils.doPost(HttpUrl.PUBLICREVIEDETAILRIBAOLIST, params, this)
    }

    private var mAuditRecordAdapter: AuditRecordAdapter? = null

    // Checks whether the url contains each endpoint constant, in order, and handles only the first
    // match. Every branch acts only when resultCode is "200"; any other code is ignored without
    // feedback. resultInfo is dereferenced with !!, so a body without it throws.
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.PUBLICREVIEDETAILRIBAOLIST)) {
            val model = Gson().fromJson(json, PublicOpinionDetailModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                // Both the content text and the two lists read from this same data object, so they
                // always show one response.
                mData = model.data!!
                title_right_ll.visibility=View.GONE
                content=mData!!.content.toString()
                mAdapter?.setNewData(mData?.consensusListModels)

                val auditList: List<AuditListModel> = mData!!.auditList
                // The null check skips the audit update if the adapter is not set. Otherwise the
                // audit rows are replaced with the list from this response.
                if (mAuditRecordAdapter != null) mAuditRecordAdapter!!.setNewData(auditList)
            }
        } else if (url.contains(HttpUrl.PUBLICREPORT)) {
            val model = Gson().fromJson(json, PublicReportModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                // After a successful report, the details are requested again so the screen shows
                // the new state.
                getopinionDetail()
            }
        } else if (url.contains(HttpUrl.DELETE_PUBLIC)) {
            val model = Gson().fromJson(json, PublicReportModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                // A successful delete closes the screen, because the report it showed no longer
                // exists.
                finish()
            }
        }
    }


    override fun onClick(view: View?) {
        TODO("Not yet implemented")
    }

    private fun clearBackground() {

    }
}

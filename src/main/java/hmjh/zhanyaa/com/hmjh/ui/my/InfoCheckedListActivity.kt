/*
 * Shows a paged, pull-to-refresh list of user info audit records fetched from the server and lets
 * the user open each record's detail screen. getAuditList posts the current pageNo and pageSize,
 * and onResponse parses the reply, replaces or extends the adapter data, stores totalPage and
 * switches between the list and an empty view. Pull-to-refresh resets pageNo to 1, and the
 * adapter's load-more listener raises it until totalPage is reached, so these two counters steer
 * every request.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.UserInfoListModel
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_info_checked_list.*

/**
 *个人信息认证
 */
class InfoCheckedListActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    // Each row shows the avatar, the name, the formatted add time, an audit status label and a
    // view button.
    var adapter: BaseQuickAdapter<UserInfoListModel, BaseViewHolder> =
            object : BaseQuickAdapter<UserInfoListModel, BaseViewHolder>(R.layout.adapter_audit_use_item) {
                override fun convert(helper: BaseViewHolder, item: UserInfoListModel) {
                    // A gender of "1" uses the man placeholder image; any other value, including
                    // null, uses the woman one.
                    if (item.gender == "1") {
                        Utils.glideLoadImg(this@InfoCheckedListActivity, R.mipmap.img_man, item.logoUrl, helper.getView(R.id.ivHead))
                    } else {
                        Utils.glideLoadImg(this@InfoCheckedListActivity, R.mipmap.img_woman, item.logoUrl, helper.getView(R.id.ivHead))
                    }

                    // addTime is parsed to a date and written back with colons between year, month
                    // and day.
                    helper.setText(R.id.tvName, item.name)
                            .setText(R.id.tvAddTime, DateUtil.date2Str(DateUtil.str2Date(item.addTime),
                                    "yyyy:MM:dd"))
                    // Status 1 shows "passed" in blue and status 2 shows "rejected" in red; other
                    // values set no text or color here.
                    if (item.auditStatus == 1) {
                        helper.setText(R.id.tvAuditAction, "已通过")
                                .setTextColor(R.id.tvAuditAction, Color.parseColor("#0596FF"))
                    } else if (item.auditStatus == 2) {
                        helper.setText(R.id.tvAuditAction, "已拒绝")
                                .setTextColor(R.id.tvAuditAction, Color.parseColor("#FF3A3C"))
                    }

                    // The activity's own Intent is retargeted to the detail screen and carries
                    // userId as a string.
                    helper.getView<Button>(R.id.btnView).setOnClickListener {
                        startActivity(intent.setClass(this@InfoCheckedListActivity, InfoCheckDetailActivity::class.java)
                                .putExtra("userId", item.userId.toString()))
                    }
                }
            }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_checked_list)
        title_back_iv.setOnClickListener(this)
        getAuditList()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Resetting to page 1 makes onResponse replace the list instead of appending to it.
        swipe.setOnRefreshListener { pageNo = 1;getAuditList() }
        adapter.setOnLoadMoreListener({
            // For example, with totalPage 3 and pageNo 3, loading ends; with pageNo 2, it moves to
            // 3 and fetches.
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
            } else {
                pageNo++
                getAuditList()
            }
        }, recycler)
    }

    /**
     * 已审核列表
     */
    private fun getAuditList() {
        // Sends fixed filter values together with the current paging values.
        val map: MutableMap<String, String> = mutableMapOf()
        map.put("auditStatus", "3")
        map.put("contain", "false")
        map.put("count", pageSize.toString())
        map.put("pageNo", pageNo.toString())
        MyOkHttpUtil(this).doPost(HttpUrl.AUDITLIST, map, this)
    }


    override fun onResponse(json: String, url: String) {
        // Replies are matched to this request by a substring test on the URL.
        if (url.contains(HttpUrl.AUDITLIST)) {
            swipe.isRefreshing = false
            val model = Gson().fromJson<UserInfoListModel>(json, UserInfoListModel::class.java)
            // Page 1 replaces the adapter data; later pages append to it.
            if (pageNo == 1) {
                adapter.setNewData(model.data)
            } else {
                // Later pages are added in place to the adapter's current data. A null data field
                // on these pages adds nothing.
                val list: MutableList<UserInfoListModel> = mutableListOf()
                val data = adapter.data
                model.data?.let { data.addAll(it) }
                adapter.setNewData(data)
            }
            adapter.notifyDataSetChanged()
            // totalPage from each reply is what the load-more listener compares against.
            totalPage = model.totalPage
            // A null or empty data field shows llEmpty and hides the refresh layout; otherwise the
            // list is shown.
            if (model.data != null && model.data!!.isNotEmpty()) {
                llEmpty.visibility=View.GONE
                swipe.visibility=View.VISIBLE
            }else{
                llEmpty.visibility=View.VISIBLE
                swipe.visibility=View.GONE
            }
        }
    }

    // Only the back button is handled, and it closes the screen.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> {
                finish()
            }
        }


    }
}

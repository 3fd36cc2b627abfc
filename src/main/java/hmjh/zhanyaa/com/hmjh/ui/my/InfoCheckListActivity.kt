/*
 * Lists the personal-information records still waiting for review, one page at a time.
 * getAuditList posts the current pageNo. onResponse either replaces the list (page 1) or appends
 * to it (later pages), then enables load-more while totalPage exceeds pageNo. Swipe-refresh and
 * onRestart both reset to page 1. Coming back from the detail screen therefore reloads the list.
 * Each row's button opens InfoCheckDetailActivity with that record's userId.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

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

import kotlinx.android.synthetic.main.activity_info_check_list.*

class InfoCheckListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    // Holds the rows accumulated across pages and is handed to the adapter after every response.
    private var list: MutableList<UserInfoListModel>? = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_check_list)
        llReviewed.setOnClickListener(this)
        title_back_iv.setOnClickListener(this)
        // The request is asynchronous, so the adapter assigned below is in place before the reply
        // reaches onResponse.
        getAuditList()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        swipe.setOnRefreshListener {
            pageNo = 1
            getAuditList()
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page number is advanced before the request, so the reply is treated as an append
            // rather than a replacement.
            pageNo++
            getAuditList()
        }, recycler)
    }

    /**
     * 个人信息审核列表
     */
    private fun getAuditList() {
        var params: MutableMap<String, String> = mutableMapOf()
        // Status "0" asks only for unreviewed records, matching the "not reviewed" state on the
        // detail screen.
        params["auditStatus"] = "0"
        params["contain"] = "false"
        params["count"] = pageSize.toString()
        params["pageNo"] = pageNo.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.AUDITLIST, params, this)
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.AUDITLIST)) {
            // Stops the refresh spinner for every reply to this URL, whether it came from a swipe
            // or not.
            swipe.isRefreshing = false
            var model = Gson().fromJson(json, UserInfoListModel::class.java)
            // Page 1 replaces the list when data is present. The empty view is shown when the
            // resulting list is empty.
            if (pageNo == 1) {
                if (model.data != null) {
                    list = model.data as MutableList<UserInfoListModel>
                }
                if (list != null) {
                    if (list!!.size == 0) {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                    }
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else
                model.data?.let { list!!.addAll(it) }
            adapter.setNewData(list)
            // For example, with totalPage 3: at pageNo 2 load-more stays enabled, and at pageNo 3
            // it is turned off.
            if (model.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        }
    }

    // Runs when returning from the detail screen, so records that were just approved or rejected
    // drop out of the pending list.
    override fun onRestart() {
        super.onRestart()
        pageNo = 1
        getAuditList()
    }

    // Binds each row's avatar, name and add time, and gives its button a listener for that row's
    // record.
    var adapter: BaseQuickAdapter<UserInfoListModel, BaseViewHolder> = object : BaseQuickAdapter<UserInfoListModel, BaseViewHolder>(R.layout.adapter_audit_item) {
        override fun convert(helper: BaseViewHolder, item: UserInfoListModel) {
            // Here gender is compared as the string "1" and chooses the placeholder avatar, male
            // or female.
            if (item.gender == "1") {
                Utils.glideLoadImg(this@InfoCheckListActivity, R.mipmap.img_man, item.logoUrl, helper.getView(R.id.iv))
            } else {
                Utils.glideLoadImg(this@InfoCheckListActivity, R.mipmap.img_woman, item.logoUrl, helper.getView(R.id.iv))
            }

            helper.setText(R.id.tvUserName, item.name)
                    .setText(R.id.tvAddTime, DateUtil.date2Str(DateUtil.str2Date(item.addTime), "yyyy:MM:dd"))
            helper.getView<Button>(R.id.btnAudit).setOnClickListener {
                // Reuses this activity's own launching intent, retargeted by setClass, so its
                // existing extras travel along with userId.
                startActivity(intent.setClass(this@InfoCheckListActivity, InfoCheckDetailActivity::class.java)
                        .putExtra("userId", item.userId.toString()))

            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> {
                finish()
            }
            R.id.llReviewed -> {
                // The same intent object is retargeted to open InfoCheckedListActivity.
                startActivity(intent.setClass(this, InfoCheckedListActivity::class.java))
            }

        }
    }


}

/*
 * Shows a paged list of WeChat groups of type 2 fetched from the server, with pull-to-refresh and
 * load-more. onCreate wires the list and the refresh and load-more listeners, then fires the first
 * request. Every request goes through getWeChatList, and the single onResponse callback either
 * replaces the list when on page one or appends and ends load-more otherwise. It then stores
 * totalPage for the next load-more check. Each row compares its owner id with userId, offering
 * editing for the user's own groups and read-only viewing for others, both keyed by the row's
 * groupId.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.WeChatModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class GroupDataReportActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {

    /**
     * Row binder. The owner check compares strings: item.userId is turned into text so it can
     * match userId, which onCreate stores as the text of an int.
     */
    var adapter: BaseQuickAdapter<WeChatModel, BaseViewHolder> = object : BaseQuickAdapter<WeChatModel, BaseViewHolder>(R.layout.adapter_group_data_report_item) {
        override fun convert(helper: BaseViewHolder, item: WeChatModel) {
            helper.setText(R.id.tvGroupName, item.groupName)
                    .setText(R.id.tvGroupNum, item.totalUserCount.toString())

            // Own groups can be edited, others can only be viewed
            if (userId == item.userId.toString()) {
                helper.getView<ImageView>(R.id.ivAction).setImageResource(R.mipmap.ic_my_article_edt)
                helper.setText(R.id.tvAction, "编辑")
                // The listener is reassigned on every bind, so a recycled row always opens the
                // group it currently shows.
                helper.getView<LinearLayout>(R.id.llAction).setOnClickListener {
                    startActivity(Intent(this@GroupDataReportActivity, GroupDateReportAddActivity::class.java)
                            .putExtra("groupId", item.groupId.toString()))
                }
            } else {
                helper.getView<ImageView>(R.id.ivAction).setImageResource(R.mipmap.ic_group_query)
                helper.setText(R.id.tvAction, "查看")
                helper.getView<LinearLayout>(R.id.llAction).setOnClickListener {
                    startActivity(Intent(this@GroupDataReportActivity, GroupDataReportDetailActivity::class.java)
                            .putExtra("groupId", item.groupId.toString()))
                }
            }
        }

    }

    /**
     * Filled in onCreate from the stored user info. While it is empty, no row can match as the
     * user's own.
     */
    var userId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_data_report)
        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.title_right_ll).setOnClickListener(this)
        getWeChatList()
        userId = getUserInfoInt("userId").toString()
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.sweipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                // Going back to page one makes onResponse replace the list rather than append to
                // it.
                setPageNo(1)
                getWeChatList()
            }
        })
        adapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Example: with totalPage 3 and pageNo 3 the list ends; with pageNo 2 it advances
                // to 3 and fetches. pageNo is raised before the request, so onResponse sees a page
                // above one and appends.
                if (totalPage <= pageNo) {
                    adapter?.loadMoreEnd(false)
                    return
                } else {
                    pageNo++
                }
                getWeChatList()
            }
        }, findViewById<RecyclerView>(R.id.recycler))
    }

    /**
     * Reloads from page one whenever the activity comes back from being stopped, such as after the
     * screens started from a row or the title bar.
     */
    override fun onRestart() {
        super.onRestart()
        setPageNo(1)
        getWeChatList()
    }

    /**
     * Sends the page size, the current pageNo and a fixed groupType of 2. The reply arrives in
     * onResponse because this activity is passed as the callback.
     */
    private fun getWeChatList() {
        val parm = LinkedHashMap<String, String>()
        parm["count"] = pageSize.toString()
        parm["groupType"] = "2"
        parm["pageNo"] = pageNo.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.GETWECHATGROUPLIST, parm, this);
    }

    override fun onResponse(json: String, url: String) {
        // Matched by URL because one callback serves every request.
        if (url.contains(HttpUrl.GETWECHATGROUPLIST)) {

            val model = Gson().fromJson<WeChatModel>(json, WeChatModel::class.java)
            findViewById<SwipeRefreshLayout>(R.id.sweipe).setRefreshing(false)
            // Only appended pages end the load-more state; the refresh spinner is stopped above
            // for both cases.
            if (pageNo == 1) {
                adapter?.setNewData(model.data)
            } else {
                adapter?.addData(model.data!!)
                adapter?.loadMoreComplete()
            }
            adapter?.notifyDataSetChanged()
            // Saved after each reply so the next load-more compares against the latest page count.
            totalPage = model.totalPage


        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_right_ll -> startActivity(intent.setClass(this, GroupDateReportAddActivity::class.java))
            R.id.title_back_iv -> finish()
        }
    }
}

/*
 * Shows a paged list of jobs fetched by POST from the job-list endpoint, and opens a detail screen
 * for a tapped item. Pull-to-refresh, load-more and onResume each set pageNo and call getData, and
 * the reply comes back through onResponse. onResponse replaces articleList on page 1 and appends
 * to it on later pages, then hands it to the adapter. The totalPage value from the reply decides
 * whether load-more fetches another page. Item clicks and removals index into articleList, so it
 * must stay in step with the adapter's data.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.job

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.ArrayMap
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.AdapterOnClickListener
import hmjh.zhanyaa.com.hmjh.adapter.JobAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.JobModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackJob

import kotlinx.android.synthetic.main.activity_job_list.*

class JobListActivity : BaseActivity(), View.OnClickListener, OkCallBackJob.MyCallBack {
    override fun onClick(v: View) {
        when (v.id) {
            //返回
            R.id.common_title_back_iv -> finish()
            R.id.searchLL->{
                startActivity(Intent(this, JobSearchActivity::class.java))
            }
            else -> {
            }
        }
    }

    var uploading: Long = 0
    var finished: Long = 0

    // Reused across requests; each call to getData overwrites the same three keys.
    private var mFilterMap = ArrayMap<String, String>()
    private var articleList: MutableList<JobModel> = arrayListOf()
    var userId: String = "0"
    var position: Int = 0
    var adapter = JobAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_list)
        initView()
    }

    //刷新界面
    override fun onResume() {
        super.onResume()
        // Reloads on every return to the foreground, including the first start right after
        // onCreate, starting again from page 1.
        pageNo = 1
        getData()
    }

    //初始化view
    private fun initView() {

        //顶部标题栏
        common_title_back_iv.setOnClickListener { finish() }
        common_title_tv.text = "岗位列表"

        searchLL.setOnClickListener(this)
        //item点击事件
        adapterItemClick()
        //设置手机下拉刷新事件
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                getData()
            }
        })
        //上拉刷新
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // For example, with totalPage 3 and pageNo 3 loading stops; with pageNo 2 it moves
                // to page 3 and fetches.
                if (totalPage <= pageNo) {
                    adapter.loadMoreEnd(false)
                } else {
                    pageNo++
                    getData()
                }
            }
        }, recycler)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setOnClickListener(object : AdapterOnClickListener {
            override fun onClickSure(position: Int) {
                // Removes the item from articleList and then resets the adapter from that list, so
                // later click positions still match articleList.
                articleList.removeAt(position)
                adapter.setNewData(articleList)

            }

        })
    }

    //获取岗位列表
    private fun getData() {
        // Page size is fixed at 20 and jobType is sent empty, so the list is not filtered by type.
        mFilterMap["pageSize"] = "20"
        mFilterMap["pageIndex"] = pageNo.toString()
        mFilterMap["jobType"] = ""
        MyOkHttpUtil(this).doPostJob(HttpUrl.GETJOBLIST, mFilterMap, this)
    }

    //请求返回
    override fun onResponse(json: String, url: String) {
        // The spinner is stopped for a reply from any URL, not only the job list.
        swipe.isRefreshing = false
        if (url.contains(HttpUrl.GETJOBLIST)) {
            val jobModel = Gson().fromJson(json, JobModel::class.java)
            if (jobModel.data != null) {
                if (pageNo == 1) {
                    // Page 1 takes the reply's list itself as articleList, dropping any earlier
                    // pages.
                    articleList = jobModel.data as MutableList<JobModel>
                } else {
                    articleList.addAll(jobModel.data!!)
                }
                adapter.setNewData(articleList)
                totalPage = jobModel.totalPage
                // The empty view is shown only when the first page comes back with no items.
                if (articleList.size == 0 && pageNo == 1) {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else {
                // A reply with no data clears the list and shows the empty view, whatever the
                // page.
                articleList.clear()
                adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
            }
            adapter.setNewData(articleList)
        }
    }

    //Item事件处理
    private fun adapterItemClick() {
        // The position indexes articleList, and the job's jobId is passed on as "contentId".
        adapter.setOnItemClickListener { _, _, position ->
            val jobModel = articleList[position]
            startActivity(Intent(this,JobDetailActivity::class.java)
                    .putExtra("contentId",jobModel.jobId))
        }
    }

}

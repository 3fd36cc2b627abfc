/*
 * Searches jobs by the keyword typed into edtSearch, pages through the results from the same
 * job-list endpoint, and opens a detail screen on tap. Every fetch goes through
 * getOpinionDataList: the first call in initView, pull-to-refresh, load-more and the keyboard
 * search action. That method refuses blank input with a toast. onResponse replaces or extends
 * articleList depending on pageNo and then turns load-more on only while pages remain. articleList
 * backs both the adapter and the click handlers.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.job

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.AdapterOnClickListener
import hmjh.zhanyaa.com.hmjh.adapter.JobAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.JobModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackJob

import kotlinx.android.synthetic.main.activity_article_choice_search.*

class JobSearchActivity : BaseActivity(), View.OnClickListener, OkCallBackJob.MyCallBack {
    override fun onClick(v: View?) {
        when (v!!.id) {
            //返回
            R.id.tvCancel -> finish()
            else -> {
            }
        }
    }

    private var articleList: MutableList<JobModel> = arrayListOf()
    private var areaType = "" //区域类型

    var adapter = JobAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        initView()
    }


    private fun initView() {
        edtSearch.hint = "搜索职位/公司"
        areaType = getUserInfo("areaType")
        // Runs as soon as the screen is built; if the box is empty then, this call only shows the
        // toast and returns.
        getOpinionDataList()
        tvCancel.setOnClickListener(this)
        //item点击事件
        adapterItemClick()
        //设置手机下拉刷新事件
        swipe.setOnRefreshListener {
            pageNo = 1
            getOpinionDataList()
        }
        //上拉刷新
        adapter.setOnLoadMoreListener({
            pageNo++
            getOpinionDataList()
        }, recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this@JobSearchActivity)
        recycler.adapter = adapter
        adapter.setOnClickListener(object : AdapterOnClickListener {
            override fun onClickSure(position: Int) {
                articleList.removeAt(position)
                adapter.setNewData(articleList)

            }

        })
        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action starts a new search from page 1. Returning
                // true consumes that action, and false leaves other actions to default handling.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageNo = 1
                    getOpinionDataList()
                    true
                } else {
                    false
                }
            }
        })
    }

    //获取数据
    private fun getOpinionDataList() {
        // Trimming makes whitespace-only input count as blank. The spinner is cleared here because
        // pull-to-refresh may already have started it.
        if (edtSearch.text.toString().trim() == "") {
            swipe.isRefreshing = false
            toast("请输入关键字")
            return
        }
        // Built fresh on each call. The keyword is sent untrimmed, and the page size comes from
        // pageSize rather than a fixed value.
        val mFilterMap: MutableMap<String, String> = mutableMapOf()
        mFilterMap["pageSize"] = pageSize.toString()
        mFilterMap["pageIndex"] = pageNo.toString()
        mFilterMap["jobType"] = ""
        mFilterMap["keyWord"] = edtSearch.text.toString()
        MyOkHttpUtil(this).doPostJob(HttpUrl.GETJOBLIST, mFilterMap, this)
    }


    override fun onResponse(json: String, url: String) {
        swipe.isRefreshing = false
        if (url.contains(HttpUrl.GETJOBLIST)) {
            val jobModel = Gson().fromJson(json, JobModel::class.java)
            if (pageNo == 1) {
                // The safe cast falls back to an empty list when data is null or not a
                // MutableList, so page 1 always yields a usable list.
                articleList = (jobModel.data as? MutableList<JobModel>) ?: arrayListOf()
                if (articleList != null) {
                    if (articleList.size == 0) {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)                    }
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)                }
            } else {
                // Later pages are appended only when the reply carries data; otherwise the list
                // stays unchanged.
                jobModel.data?.let { articleList.addAll(it) }
            }
            adapter.setNewData(articleList)
            // For example, with totalPage 4, pageNo 2 keeps load-more on, while pageNo 4 turns it
            // off.
            if (jobModel.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }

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

/*
 * Searches public-opinion reports by title and opens the detail screen of a tapped report.
 * initView wires pull-to-refresh, load-more and the keyboard search action. Each of these sets the
 * page number and calls getLyricDataList, which posts the title and paging to PUBLICLIST.
 * onResponse fills publicList, replacing it on page 1 and appending on later pages, and hands it
 * to the adapter. The item click handler indexes that same publicList by row position. Each row
 * shows an urgency badge chosen by level and either a not-reported or a reported label chosen by
 * consensusStatus.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.PublicListModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_article_choice_search.*

class LyricSearchActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    private var publicList: MutableList<PublicListModel>? = mutableListOf()
    // These are the badge texts: normalState is for level 1 and veryState is for every other
    // level.
    private var normalState = "一般紧急"
    private var veryState = "十分紧急"
    // Level 1 selects the orange background, the color held in orange and normalState. Any other
    // level selects the red background, the color held in blue and veryState.
    var adapter = object : BaseQuickAdapter<PublicListModel, BaseViewHolder>(R.layout.adapter_lyric_review) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder?, item: PublicListModel?) {
            //未上报
            val tv_lyric_noReport: TextView = helper!!.getView(R.id.tv_lyric_noReport)
            //已上报
            val tv_lyric_reported: TextView = helper!!.getView(R.id.tv_lyric_reported)
            // A null item leaves the row's views as they were last bound.
            if (item != null) {
                val orange = Color.parseColor("#FF943E")
                val blue = Color.parseColor("#FA4B5A")
                //１：一般紧急 ２：十分紧急
                val text_state: BaseViewHolder =
                        helper.setText(R.id.tv_lyric_title, item!!.title.toString())
                                .setBackgroundRes(R.id.tv_lyric_state,
                                        if (item!!.level == 1) R.drawable.radius_tv_bg_orange else R.drawable.radius_tv_bg_red)
                                .setTextColor(R.id.tv_lyric_state,
                                        if (item!!.level == 1) orange else blue)
                                .setText(R.id.tv_lyric_state,
                                        if (item!!.level == 1) normalState else veryState)
                                .setText(R.id.tv_lyric_time, "上报时间：" + item!!.addTime)
                // reportStatus 2 to 4 give the level that handled the report; 1 and any other
                // value show "0".
                var text_reported: String = when (item!!.reportStatus) {
                    1 -> "0"
                    2 -> "被市级处理"
                    3 -> "被县级处理"
                    4 -> "被乡级处理"
                    else -> "0"
                }
                text_state.setText(R.id.tv_lyric_reported, "$text_reported")
                // With consensusStatus 0 only the not-reported label is visible; any other value
                // shows only the reported label carrying the reportStatus text.
                if (item!!.consensusStatus == 0){
                    tv_lyric_noReport.visibility = View.VISIBLE
                    tv_lyric_reported.visibility = View.GONE
                }else{
                    tv_lyric_noReport.visibility = View.GONE
                    tv_lyric_reported.visibility = View.VISIBLE
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        initView()
    }

    private fun initView() {
        edtSearch.hint = "信息标题搜索"
        getLyricDataList()
        tvCancel.setOnClickListener(this)
        adapterItemClick()
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setPageNo(1)
                getLyricDataList()
            }
        })


        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                setPageNo(getPageNo() + 1)
                getLyricDataList()
            }
        }, recycler)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        //搜索点击事件
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                setPageNo(1)
                getLyricDataList()
                true
            } else {
                false
            }
        }
    }

    // The tapped position indexes publicList, which is the list onResponse passes to setNewData,
    // so rows and entries line up. The consensus id and status go to OpinionReviewDetailActivity.
    private fun adapterItemClick() {
        adapter.setOnItemClickListener { adapter, _, position ->
            val model = publicList!![position]
            startActivity(Intent(this, OpinionReviewDetailActivity::class.java)
                    .putExtra("consensusId", model.consensusId)
                    .putExtra("consensusStatus", model.consensusStatus)
            )
        }
    }


    private fun getLyricDataList() {
        // A blank or whitespace-only box stops the spinner and prompts instead of posting, which
        // also blocks refresh and load-more until a title is typed.
        if (edtSearch.text.toString().trim() == "") {
            swipe.isRefreshing = false
            toast("请输入关键字")
            return
        }
        val map = mutableMapOf<String, String>()
        map["count"] = getPageSize().toString()
        map["pageNo"] = getPageNo().toString()
        // The title is sent untrimmed, although the blank check above trims.
        map["title"] = edtSearch.text.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICLIST, map, this)


    }


    override fun onResponse(json: String, url: String) {
        // The spinner is stopped for every reply, before the URL is checked.
        swipe.isRefreshing = false

        if (url.contains(HttpUrl.PUBLICLIST)) {
            val model = Gson().fromJson(json, PublicListModel::class.java)
            // Page 1 replaces publicList, and a null or empty result shows the empty view. Later
            // pages append to the list built so far.
            if (getPageNo() == 1) {
                publicList = model.data as MutableList<PublicListModel>?
                if (publicList != null) {
                    if (publicList!!.size == 0) {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty,
                                recycler)
                    }
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty,
                            recycler)
                }
            } else {
                publicList!!.addAll(model.data!!)
            }
            adapter.setNewData(publicList)
            // For example, with totalPage 4, page 3 keeps load-more enabled, and page 4 disables
            // it.
            if (model.totalPage > getPageNo()) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.tvCancel -> {
                finish()
            }
        }
    }

}

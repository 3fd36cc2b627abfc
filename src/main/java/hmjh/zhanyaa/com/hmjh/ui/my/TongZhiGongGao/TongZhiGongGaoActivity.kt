/*
 * Shows a paged list of notices in a pull-to-refresh RecyclerView, fetching each page by POST and
 * filling the adapter in onResponse. onResume and the swipe refresh reset pageNo to 1 and call
 * getList, while the load-more listener raises pageNo until it reaches totalPage. onResponse
 * replaces mList on page 1 and appends to it on later pages. pageNo and totalPage are shared by
 * the listeners and the callback, so each reply is read against whatever pageNo holds when it
 * arrives.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.TongZhiGongGaoListModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_tong_zhi_gong_gao.*

class TongZhiGongGaoActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {

    //    通知公告的列表

    private var mList = mutableListOf<TongZhiGongGaoListModel>()

    lateinit var adapter: TongZhiGongGaoAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tong_zhi_gong_gao)
        initView()
    }

    fun initView() {
        if ((getUserInfo("areaType") == "1") && (getUserInfoInt("deptType") == 100)) {
            iv_common_add.setImageResource(R.mipmap.xinjian2)
            title_right_ll.visibility = View.VISIBLE
        }
        common_title_back_iv.setOnClickListener {
            finish()
        }
        title_right_ll.setOnClickListener(this)
        common_title_tv.text = "通知公告"
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = TongZhiGongGaoAdapter()

        if ((getUserInfo("areaType") == "1") && (getUserInfoInt("deptType") == 100)) {
            adapter.setReadState(true)


        }

        recycler.adapter = adapter

        swipe.setOnRefreshListener {
            pageNo = 1
            getList()
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {


            // totalPage comes from the last reply; for example, with totalPage 3 and pageNo 3, no
            // request is sent and the adapter is told loading has ended.
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
            } else {
                pageNo += 1
                getList()
            }
        }, recycler)

    }

    override fun onResume() {

        super.onResume()
        // Runs on first show and on every return to this screen, such as back from the detail
        // view, starting again from page 1.
        pageNo = 1
        getList()

    }

    private fun getList() {
        val map = mutableMapOf<String, String>()
        // Title and date filters are sent empty; count is pageSize and pageNo selects the page.
        map["title"] = ""
        map["dateType"] = ""
        map["count"] = pageSize.toString()
        map["pageNo"] = pageNo.toString()
        MyOkHttpUtil(this, false).doPost(HttpUrl.GET_TONGZHIGONGGAO_LIST, map, this)
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GET_TONGZHIGONGGAO_LIST)) {
            // The synthetic swipe view can be null once the layout is gone, so the spinner is
            // stopped only when it exists.
            if (swipe != null) {
                swipe.isRefreshing = false
            }
            val mBean = Gson().fromJson(json, TongZhiGongGaoListModel::class.java)
            // Page 1 replaces the list, so a refresh drops older pages; for example, with ten
            // items per page, page 2 grows the list to twenty.
            if (pageNo == 1) {

                mList = mBean.data!! as MutableList<TongZhiGongGaoListModel>
            } else {

                mList.addAll(mBean.data!! as MutableList<TongZhiGongGaoListModel>)
            }
            adapter.setNewData(mList)
            adapter.notifyDataSetChanged()

            totalPage = mBean.totalPage
            // A page with no items gives the adapter the empty layout.
            if (mBean.data == null || mBean.data!!.size == 0) {
                adapter.setEmptyView(R.layout.empty_layout)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
        //            发布公告
            title_right_ll -> {

            }
        }

    }

}

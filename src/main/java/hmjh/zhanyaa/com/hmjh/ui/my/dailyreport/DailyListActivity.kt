/*
 * Shows a paged list of daily reports fetched by POST, and lets the user open one or, when
 * allowed, create a new one. Every fetch goes through getList_2: on each onResume, on
 * pull-to-refresh and on load-more. onResponse then merges each reply into mList according to
 * pageNo. pageNo, pageSize and totalPage are shared paging state. Refresh and onRestart reset
 * pageNo to 1 so the next reply replaces the list, while load-more advances it so the reply is
 * appended.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.dailyreport

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.util.ArrayMap
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.AreaModel
import hmjh.zhanyaa.com.hmjh.model.ArticleChoicenessContentListModel
import hmjh.zhanyaa.com.hmjh.model.PublicListModel1
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.daily_report_list.*

class DailyListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
  private var normalState = "普通信息"
  private var veryState = "紧急信息"

  var reported = 0

  private var mFilterMap = ArrayMap<String, String>()

  private var areaList: MutableList<AreaModel> = ArrayList()
  private var citySelectedIndex = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.daily_report_list)
    initData()

  }

  var map = mutableMapOf<Int, View>()
  var list: MutableList<ArticleChoicenessContentListModel> = ArrayList()
  var areaId: String = ""
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private fun initData() {

    mFilterMap.put("consensusStatus", "")
    mFilterMap.put("level", "")
    common_title_back_iv.setOnClickListener {
      finish()
    }
    common_title_tv.text = "日常上报"
    // The create entry in the title bar is made visible here only when the stored areaType is
    // anything other than "1"; its click listener is set either way.
    if (getUserInfo("areaType") != "1") {
      title_right_ll.visibility = View.VISIBLE
      iv_common_icon.visibility = View.GONE
      iv_common_add.setImageResource(R.mipmap.add)
      tv_common_dataRight.text = "新建日常上报"
    }
    title_right_ll.setOnClickListener(this)
    swipe.setOnRefreshListener(
      object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
          pageNo = 1
          getList_2()
        }
      }
    )

    adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
      override fun onLoadMoreRequested() {
        // Example with totalPage 3: at pageNo 3 loading ends and no request is sent; at pageNo 2
        // it moves to 3 and fetches.
        if (totalPage <= pageNo) {
          adapter.loadMoreEnd(false)
        } else {
          pageNo++
          getList_2()
        }
      }
    }, recycler)
    recycler.layoutManager = LinearLayoutManager(this)
    recycler.adapter = adapter
    adapterItemClick()
    areaId = getUserInfo("areaId")
  }

  override fun onResume() {
    super.onResume()
    getList_2()
  }

  private fun adapterItemClick() {
    adapter.onItemClickListener =
      BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
        val model = mList[i]
        startActivity(
          Intent(this@DailyListActivity, DailyReportDetailActivity::class.java)
            .putExtra("consensusId", model.consensusId)
        )
      }
  }

  override fun onRestart() {
    super.onRestart()
    // onRestart runs before onResume, so returning to this screen reloads from page 1 instead of
    // re-requesting the last loaded page.
    pageNo = 1
  }

  @SuppressLint("ResourceAsColor")
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.title_right_ll -> startActivity(Intent(this, DailyReportAddActivity::class.java))
      else -> {
      }
    }
  }

  var adapter: BaseQuickAdapter<PublicListModel1, BaseViewHolder> = DailyListAdapter(this, R.layout.adapter_yuqing_three)
  private fun getList_2() {
    // Clearing drops the consensusStatus and level keys set in initData, so each request carries
    // only the paging fields.
    mFilterMap!!.clear()
    mFilterMap!!["pageNo"] = pageNo.toString()
    mFilterMap!!["count"] = pageSize.toString()
    MyOkHttpUtil(this@DailyListActivity).doPost(HttpUrl.GET_YUQINGXINXI_LIST_DAY, mFilterMap!!, this@DailyListActivity)
  }

  var mList: MutableList<PublicListModel1> = ArrayList()
  override fun onResponse(json: String, url: String) {
    // Replies for other URLs are ignored, and the refresh spinner is stopped only for this list's
    // reply.
    if (url.contains(HttpUrl.GET_YUQINGXINXI_LIST_DAY)) {
      swipe.isRefreshing = false
      val model = Gson().fromJson(json, PublicListModel1::class.java)
      // Page 1 replaces mList and later pages append to it. The same list is then handed to the
      // adapter, which also reads its size to hide the last divider.
      if (pageNo == 1) {
        mList = model.data as? MutableList<PublicListModel1> ?: ArrayList()
      } else {
        model.data?.let { mList.addAll(it as MutableList<PublicListModel1>) }
      }

      adapter.setNewData(mList)
      totalPage = model.totalPage
      // A reply with no items installs the empty-list layout on the adapter; totalPage is still
      // updated from it first.
      if (model.data != null && model.data!!.size != 0) {
      } else {
        adapter.setEmptyView(R.layout.view_my_article_list_empty)
      }
    }
  }

}

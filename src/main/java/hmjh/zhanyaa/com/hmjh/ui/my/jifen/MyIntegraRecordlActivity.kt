/*
 * Shows a paged list of score records filtered by a chosen period. onCreate binds the views and
 * requests the first page. Pull-to-refresh sets pageNo back to 1, and load-more raises it by one;
 * both then call getList, which posts count, pageNo and an optional periodLabel. onResponse parses
 * the reply, replaces listContent on page 1 or appends to it on later pages, and then turns
 * load-more on or off from totalPage. Picking a period in the dialog stores it in chooseSeason,
 * resets pageNo to 1 and fetches again, so the inherited pageNo is shared by every path.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.jifen

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.IntegralREcordModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class MyIntegraRecordlActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Holds the raw period value; the dialog callback writes its content here and getList derives
     * periodLabel from it.
     */
    private var chooseSeason: String? = HttpUrl.DEFAULT_TIME
    /**
     * Receives the formatted title text after a period is chosen.
     */
    private var tvTime = HttpUrl.DEFAULT_TIME
    /**
     * Rows gathered across pages; it is replaced on page 1, appended on later pages, and handed to
     * the adapter after each response.
     */
    private var listContent: MutableList<IntegralREcordModel>? = null

    /**
     * Binds one record per row; the score gets a "+" prefix, so a score of 5 shows as "+5".
     */
    val adapter: BaseQuickAdapter<IntegralREcordModel, BaseViewHolder> = object : BaseQuickAdapter<IntegralREcordModel, BaseViewHolder>(R.layout.item_integral_record) {
        override fun convert(helper: BaseViewHolder, item: IntegralREcordModel?) {
            val view = helper.getView<TextView>(R.id.record_name)
            val view1 = helper.getView<TextView>(R.id.record_time)
            val view2 = helper.getView<TextView>(R.id.record_add_num)
            view.setText(item!!.titile)
            view1.setText(item.addTime)
            view2.setText("+" + item.score)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_integral_record)
        initView()
        getList()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_citysta_timetitle).setText(chooseSeason)
        findViewById<TextView>(R.id.tv_citysta_timetitle).setOnClickListener(this)
        findViewById<TextView>(R.id.common_title_tv).setText("积分明细")
        // The score comes from the "score" extra that MyIntegralActivity adds when it opens this
        // screen.
        findViewById<TextView>(R.id.my_integral_value).setText(intent.getStringExtra("score"))
        findViewById<ImageView>(R.id.common_title_back_iv).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.wipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Restarting at page 1 makes onResponse replace the list instead of appending to
                // it.
                pageNo = 1
                getList()
            }
        })
        // Fires only while the last response left load-more enabled, and each trigger asks for the
        // next page.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                pageNo += 1
                getList()
            }
        }, findViewById(R.id.recyclerView))
    }

    /**
     * Requests 20 records per page for the current pageNo; periodLabel is left out when no period
     * is set.
     */
    private fun getList() {
        val map = HashMap<String, String>()
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        if (!chooseSeason.isNullOrEmpty()) {
            // Strips the year and month characters, so "2019年05月" becomes "201905".
            map["periodLabel"] = chooseSeason!!.replace("年", "").replace("月", "")
        }
        MyOkHttpUtil(this)
                .doPost(HttpUrl.GETSCORERECORDLIST, map, this)
    }


    override fun onResponse(json: String, url: String) {
        LogUtils.e("data json is :", json)
        // Stops the refresh spinner for any response, including ones for other URLs.
        findViewById<SwipeRefreshLayout>(R.id.wipeRefreshLayout).isRefreshing = false
        when {
            url.contains(HttpUrl.GETSCORERECORDLIST) -> {
                findViewById<SwipeRefreshLayout>(R.id.wipeRefreshLayout).isRefreshing = false
                val gson = Gson()
                // The TypeToken keeps the generic List element type so Gson builds
                // IntegralREcordModel items.
                val baseModel: BaseModel<List<IntegralREcordModel>>? = gson.fromJson(json, object : TypeToken<BaseModel<List<IntegralREcordModel>>>() {}.type)
                when {
                    baseModel != null && baseModel.data != null -> {
                        // On the first page the fetched list becomes the whole content, and an
                        // empty or null list shows the empty view.
                        if (pageNo == 1) {
                            listContent = baseModel.data as MutableList<IntegralREcordModel>
                            if (listContent != null) {
                                if( listContent!!.size == 0){
                                    adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recyclerView))
                                }
                            } else {
                                adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recyclerView))
                            }
                        } else {
                            // Later pages are appended to the list that page 1 created.
                            listContent!!.addAll(baseModel.data!!)
                        }
                        adapter.setNewData(listContent)
                        // With totalPage 3, page 2 leaves load-more on, while page 3 turns it off.
                        if (baseModel.totalPage > pageNo) {
                            adapter.setEnableLoadMore(true)
                        } else {
                            adapter.setEnableLoadMore(false)
                        }
                    }
                    else -> {
                        // A missing model or data shows the empty view and leaves the current list
                        // unchanged.
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recyclerView))
                    }
                }

            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.common_title_back_iv -> this.finish()
            R.id.tv_citysta_timetitle -> {
                // The dialog gets the title view so it can work with the current label.
                ChooseMouthDialog(this)
                        .setTextView(findViewById(R.id.tv_citysta_timetitle))
                        .setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                            override fun onClickChoose(type: Int, content: String) {
                                // Type 0 shows the all-periods label, 1 a year ("2019" becomes
                                // "2019年"), 2 a quarter ("2019Q2" becomes "2019年第2季度") and 3 a
                                // month ("201905" becomes "2019年05月"); any other type returns
                                // without changing state or fetching.
                                if (type == 0) {
                                    findViewById<TextView>(R.id.tv_citysta_timetitle).setText("综合")
                                } else if (type == 1) {
                                    findViewById<TextView>(R.id.tv_citysta_timetitle).setText(content + "年")
                                } else if (type == 2) {
                                    findViewById<TextView>(R.id.tv_citysta_timetitle).setText(content.replace("Q", "年第") + "季度")
                                } else if (type == 3) {
                                    findViewById<TextView>(R.id.tv_citysta_timetitle).setText(content.substring(0, 4) + "年" + content.substring(4, content.length) + "月")
                                } else {
                                    return
                                }
                                // Stores the raw content, not the label, because getList sends it
                                // as periodLabel, and resets to page 1 so the results replace the
                                // list.
                                chooseSeason = content
                                tvTime = findViewById<TextView>(R.id.tv_citysta_timetitle).text.toString()
                                pageNo = 1
                                getList()
                            }
                        }).show()
            }
        }
    }
}

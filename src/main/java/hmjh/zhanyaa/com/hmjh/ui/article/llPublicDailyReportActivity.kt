/*
 * Shows a paged list of public-opinion daily reports fetched by POST and lets the user open one
 * report or start a new one. A page request goes through getList; onResponse then replaces or
 * extends mList and hands it to the adapter. Resuming the screen and pulling to refresh both reset
 * pageNo to 1, and scrolling to the end asks for the next page until totalPage is reached. The
 * right title button passes consensusId to the new-report screen, and binding the rows is what
 * fills in that value.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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

class llPublicDailyReportActivity : BaseActivity(), OkCallBack.MyCallBack {

    var consensusId:Int = 0
    var mList:MutableList<PublicListModel> = mutableListOf()
    private val map = mutableMapOf<String, Any>()
    var clickTime:Int = 0
    /**
     * Binds one report per row, and clicking a row opens its detail screen keyed by areaId and
     * addTimeGroup.
     */
    var adapter = object: BaseQuickAdapter<PublicListModel, BaseViewHolder>(R.layout.activity_dailyxinxi_item){
        override fun convert(helper: BaseViewHolder?, item: PublicListModel?) {
            val tvTitle = helper!!.getView<TextView>(R.id.tvTitle)
            val content =  helper.getView<TextView>(R.id.content)
            val titleArea = helper.getView<TextView>(R.id.TitleArea)
            val tvDetail = helper.getView<TextView>(R.id.tvDetail)
            val imgGjz = helper.getView<TextView>(R.id.imgGjz)
            val line = helper.getView<TextView>(R.id.line)
            val tvTime = helper.getView<TextView>(R.id.tvTime)

            tvTime.text = item!!.addTime
            content.text = item.reportTitle
            // This is overwritten on every bind, so it holds the value from whichever row was
            // bound last.
            consensusId = item.consensusId //取出共识ID用于新增日报
            titleArea.text = item.areaName + "上报"
            // Missing parts are skipped, so authorName "A", areaNames "B" and deptName "D" give "A
            // B-D", and with deptName null it gives "A  B".
            tvDetail.text = (if(item.authorName == null) "" else item.authorName!!) + (if(item.areaNames==null) "" else  ("  "+item.areaNames))+ if(item.deptName==null) "" else  ("-"+item.deptName )
            // Only the final row hides its divider.
            if (helper.adapterPosition == mList.size - 1)
                line.visibility = View.INVISIBLE
            else
                line.visibility = View.VISIBLE

            var addTimeGroup = item.addTimeGroup
            // Reads addTimeGroup as digits in year, month, day order: characters 0–3 come before
            // 年, 4–5 before 月 and 6–7 before 日. Any value shorter than eight characters throws
            // here.
            tvTitle.text = addTimeGroup[0].toString() + addTimeGroup[1]+addTimeGroup[2]+addTimeGroup[3]+
                "年" + addTimeGroup[4]+addTimeGroup[5] + "月" + addTimeGroup[6]+addTimeGroup[7] + "日"

            helper.itemView.setOnClickListener {
                var intent = Intent(this@llPublicDailyReportActivity,DayReportDetailActivity::class.java)
                startActivity(intent!!.putExtra("areaId",item.areaId).putExtra("addTimeGroup",item.addTimeGroup))
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ll_public_daily_report)
        var titleBackIv = findViewById<ImageView>(R.id.title_back_iv)
        titleBackIv.setOnClickListener {
            this@llPublicDailyReportActivity.finish()
        }
        val llRight = findViewById<LinearLayout>(R.id.title_right_ll)
        llRight.setOnClickListener {
            startActivity(Intent(this, NewDailyReportActivity::class.java).
                    putExtra("consensusId",consensusId.toString()).putExtra("todaytitle",""))
        }
        initView()

    }


    /**
     * Reloading from page 1 here means a report added on the next screen shows up on return.
     */
    override fun onResume() {
        super.onResume()
        pageNo = 1
        getList()
    }


    private fun initView() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            pageNo = 1
            getList()
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Once the current page reaches totalPage, loading more is closed off without sending
            // a request.
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
                return@RequestLoadMoreListener
            }
            pageNo++
            getList()
        }, findViewById(R.id.recycler))

    }

    private fun getList() {
        // The same map is reused for every request, and these keys are overwritten each call.
        map.put("pageNo", pageNo.toString())
        map.put("count", pageSize.toString())
        val httpUrl = HttpUrl.GET_YUQINGXINXI_LIST_DAY
        MyOkHttpUtil(this,false).doPost(httpUrl, map, this)
    }

    override fun onResponse(json: String, url: String) {
        // The refresh spinner stops on every response, whatever its URL.
        findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        if (url.contains(HttpUrl.GET_YUQINGXINXI_LIST_DAY, false)) {
            val data = Gson().fromJson(json, PublicListModel::class.java)
            // Page 1 replaces the list and later pages are appended to it. A null data field
            // counts as an empty list.
            if (pageNo == 1)
                mList = (data.data ?: mutableListOf<PublicListModel>()) as MutableList<PublicListModel>
            else
                mList.addAll(data.data ?: mutableListOf<PublicListModel>())
            adapter.setNewData(mList)
            totalPage = data.totalPage
            // The empty layout is set whenever a page comes back with no items, including later
            // pages.
            if (data.data == null || data.data!!.size == 0) {
                adapter.setEmptyView(R.layout.empty_layout)
            }//空页面
        }
    }

    fun onClick(v: View?) {
    }
    override fun onDestroy() {
        super.onDestroy()
    }

}

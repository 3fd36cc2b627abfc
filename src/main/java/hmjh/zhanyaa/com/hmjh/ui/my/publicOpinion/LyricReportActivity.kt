/*
 * Shows a paged, filterable list of report items fetched by POST to HttpUrl.PUBLICLIST, and lets
 * the user refresh, load more, open a detail screen, create, search and delete entries. Choices
 * from three dropdown panels are written into mFilterMap, which every list request sends along
 * with pageNo and the page size, so a chosen filter stays in force across refresh, paging and
 * reload. Replies to both requests come back through onResponse, which tells them apart by URL.
 * ReportAdapter binds the rows and calls back into showDeletDialog; a confirmed delete posts to
 * HttpUrl.DELETE_PUBLIC and, on resultCode "200", reloads page 1.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.ArrayMap
import android.util.Log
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
import hmjh.zhanyaa.com.hmjh.model.PublicReportModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_lyric_report.*

class LyricReportActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    // Set by ReportAdapter.convert to each bound item's reportStatus, so it holds the value of
    // whichever row was bound last, not of any chosen item.
    var reported: Int = 0
    private var publicList = mutableListOf<PublicListModel>()
    // Badge labels the adapter reads for level 1 and level 2 items respectively.
    var normalState: String = "一般紧急"
    var veryState: String = "非常紧急"
    // Request parameters shared by every list call; consensusStatus and level hold "" for no
    // filter, isValid is absent until chosen, and pageNo and count are overwritten before each
    // request.
    private val mFilterMap: ArrayMap<String, String> = ArrayMap<String, String>()
    // Built with this activity so rows can call back into it; the data itself arrives later
    // through setNewData in onResponse.
    var adapter: BaseQuickAdapter<PublicListModel, BaseViewHolder> = ReportAdapter(
            this@LyricReportActivity, R.layout.adapter_lyric_review
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initData, which looks up views by id and through the
        // synthetic accessors.
        setContentView(R.layout.activity_lyric_report)
        initData()
    }

    @TargetApi(21)
    private fun initData() {
        // Seeded empty so the first request already carries both keys with no filter applied.
        mFilterMap["consensusStatus"] = ""
        mFilterMap["level"] = ""
        findViewById<ImageView>(R.id.common_title_back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.common_title_tv).setText("信息上报")
        findViewById<LinearLayout>(R.id.title_right_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_common_icon).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_common_add).setImageResource(R.mipmap.add)
        findViewById<TextView>(R.id.tv_common_dataRight).setText("新建信息")
        findViewById<TextView>(R.id.tv_common_search).setHint("搜索信息标题")
        findViewById<LinearLayout>(R.id.title_right_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_common_search).setOnClickListener(this)

        initChooseView()

        // Pull-to-refresh restarts at page 1, which makes onResponse replace the list rather than
        // append to it.
        swipe.setOnRefreshListener {
            pageNo = 1
            getReportList()
        }

        //加载更多
        adapter.setOnLoadMoreListener({

            // totalPage comes from the last list reply; e.g. with totalPage 3, pageNo 2 requests
            // page 3, while pageNo 3 tells the adapter no more pages exist.
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
            } else {
                pageNo += 1
                getReportList()
            }
        }, recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapterItemClick()
    }

    /**
     * 选择框单独出来弄
     */
    private fun initChooseView() {

        // 一级页面
        findViewById<LinearLayout>(R.id.ll_public_opinion_state).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_public_opinion_level).setOnClickListener(this)
        //有效
        findViewById<LinearLayout>(R.id.llYouXiao).setOnClickListener(this)
        //正常状态
        findViewById<LinearLayout>(R.id.ll_common_lyric_state).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_lyric_All).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_lyric_tobe_processed).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_lyric_processed).setOnClickListener(this)
        //紧急状态
        findViewById<TextView>(R.id.tv_common_emergency_All).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_emergency_very_urgent).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_emergency_general_urgent).setOnClickListener(this)

        //有效筛选
        findViewById<TextView>(R.id.tvAllContentChooseYouXiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContentChooseYouXiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContentChooseWuXiao).setOnClickListener(this)
    }

    // Runs on first display and on every return to this screen, so the list is fetched here rather
    // than in onCreate.
    override fun onResume() {
        super.onResume()
        getReportList()
    }

    /**
     * 条目点击
     */
    private fun adapterItemClick() {
        // Index i is looked up in publicList, the list last handed to setNewData; status is passed
        // along with the id.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            val model = publicList[i]
            startActivity(Intent(this@LyricReportActivity, OpinionReviewDetailActivity::class.java)
                    .putExtra("consensusId", model.consensusId)
                    .putExtra("consensusStatus", model.consensusStatus))
        }
    }

    // Runs before onResume when coming back from another screen, so the onResume fetch starts over
    // at page 1 and replaces the list instead of appending a duplicate page.
    override fun onRestart() {
        super.onRestart()
        pageNo = 1
    }

    /**
     * 请求舆论上报列表
     */
    private fun getReportList() {
        // count carries the page size; because the shared map is mutated in place, any filter set
        // in onClick is sent too.
        mFilterMap["pageNo"] = pageNo.toString()
        mFilterMap["count"] = pageSize.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICLIST, mFilterMap, this)
    }

    override fun onResponse(json: String, url: String) {
        // The refresh spinner is stopped first, whichever of the two requests answered.
        swipe.isRefreshing = false
        if (url.contains(HttpUrl.PUBLICLIST)) {
            val model = Gson().fromJson<PublicListModel>(json, PublicListModel::class.java)
            Log.e("test", mFilterMap.toString())
            // Page 1 replaces the list with the parsed data; later pages append, e.g. 10 items on
            // page 1 plus 10 on page 2 gives 20 rows.
            if (pageNo == 1) {
                publicList = model.data as MutableList<PublicListModel>
            } else {
                publicList.addAll(model.data ?: throw NullPointerException())
            }
            adapter.setNewData(publicList)
            // Stored for the load-more listener's end-of-data check.
            totalPage = model.totalPage
            //如果没有值显示emptyView
            if (publicList.size == 0 && pageNo == 1) {
                adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
            }
        } else if (url.contains(HttpUrl.DELETE_PUBLIC)) {//删除信息
            // Delete reply: a missing resultInfo throws, and any code other than "200" leaves the
            // list as it is.
            val o = Gson().fromJson(json, PublicReportModel::class.java)
            val resultInfo = o.resultInfo ?: throw NullPointerException()
            // Only resultCode "200" triggers a reload from page 1, using the current filters.
            if (resultInfo.resultCode == "200") {
                pageNo = 1
                getReportList()
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Each of the three header taps highlights its own header, then opens its panel
                // and closes the other two, or closes its panel if it was already open.
                R.id.ll_public_opinion_state -> {
                    tv_public_opinion_state.setTextColor(Color.parseColor("#FF3A3C"))
                    iv_public_opinion_state.setImageResource(R.mipmap.icon_indicator_down_red)
                    if (ll_common_lyric_state.visibility == View.GONE) {
                        ll_common_lyric_state.visibility = View.VISIBLE
                        tv_public_opinion_level.setTextColor(resources.getColor(R.color.textcolor_11))
                        iv_public_opinion_level.setImageResource(R.mipmap.icon_down)
                        ll_common_emergency_state.visibility = View.GONE
                        llContentChooseYouXiao.visibility = View.GONE
                    } else {
                        ll_common_lyric_state.visibility = View.GONE
                    }
                }
                R.id.ll_public_opinion_level -> {
                    tv_public_opinion_level.setTextColor(Color.parseColor("#FF3A3C"))
                    iv_public_opinion_level.setImageResource(R.mipmap.icon_indicator_down_red)
                    if (ll_common_emergency_state.visibility == View.GONE) {
                        ll_common_emergency_state.visibility = View.VISIBLE
                        tv_public_opinion_state.setTextColor(resources.getColor(R.color.textcolor_11))
                        iv_public_opinion_state.setImageResource(R.mipmap.icon_down)
                        ll_common_lyric_state.visibility = View.GONE
                        llContentChooseYouXiao.visibility = View.GONE
                    } else {
                        ll_common_emergency_state.visibility = View.GONE
                    }
                }
                //有效性
                R.id.llYouXiao -> {
                    tvYouXiao.setTextColor(Color.parseColor("#FF3A3C"))
                    ivYouXiao.setImageResource(R.mipmap.icon_indicator_down_red)
                    if (llContentChooseYouXiao.visibility == View.GONE) {
                        llContentChooseYouXiao.visibility = View.VISIBLE
                        tvYouXiao.setTextColor(resources.getColor(R.color.textcolor_11))
                        ivYouXiao.setImageResource(R.mipmap.icon_down)
                        ll_common_lyric_state.visibility = View.GONE
                        ll_common_emergency_state.visibility = View.GONE
                    } else {
                        llContentChooseYouXiao.visibility = View.GONE
                    }
                }
                // Status filter: "" means all, "1" processed, "0" to be processed; each choice
                // reloads from page 1.
                R.id.tv_common_lyric_All -> {
                    mFilterMap["consensusStatus"] = ""
                    setViewAndRefresh(0, tv_common_lyric_All, "全部")
                }
                R.id.tv_common_lyric_processed -> {
                    mFilterMap["consensusStatus"] = "1"
                    setViewAndRefresh(0, tv_common_lyric_processed, "已处理")
                }
                R.id.tv_common_lyric_tobe_processed -> {
                    mFilterMap["consensusStatus"] = "0"
                    setViewAndRefresh(0, tv_common_lyric_tobe_processed, "待处理")
                }
                //普通
                R.id.tv_common_emergency_All -> {
                    // Level filter: "" all, "2" very urgent, "1" generally urgent, matching the
                    // level values the adapter styles.
                    mFilterMap["level"] = ""
                    setViewAndRefresh(1, tv_common_emergency_All, "全部")
                }
                R.id.tv_common_emergency_very_urgent -> {
                    mFilterMap["level"] = "2"
                    setViewAndRefresh(1, tv_common_emergency_very_urgent, "非常紧急")
                }
                R.id.tv_common_emergency_general_urgent -> {
                    mFilterMap["level"] = "1"
                    setViewAndRefresh(1, tv_common_emergency_general_urgent, "一般紧急")
                }
                //有效性选择
                R.id.tvAllContentChooseYouXiao -> {
                    // Unlike the other two filters, "all" drops the key from the map instead of
                    // sending an empty value.
                    mFilterMap.remove("isValid")
                    setViewAndRefreshYouXiao(1, tvAllContentChooseYouXiao, "全部")
                }
                R.id.tvContentChooseYouXiao -> {
                    mFilterMap["isValid"] = "1"
                    setViewAndRefreshYouXiao(1, tvContentChooseYouXiao, "有效")
                }
                R.id.tvContentChooseWuXiao -> {
                    mFilterMap["isValid"] = "0"
                    setViewAndRefreshYouXiao(1, tvContentChooseWuXiao, "无效")
                }

                //搜索
                R.id.ll_common_search -> {
                    // Search and new-report screens are opened without any extras.
                    startActivity(Intent(this@LyricReportActivity, LyricSearchActivity::class.java))
                }
                //上报
                R.id.title_right_ll -> {
                    startActivity(Intent(this@LyricReportActivity, NewLyricReportActivity::class.java))
                }
            }
        }
    }

    // Called by ReportAdapter with the row's adapter position; only the confirm button posts the
    // delete, and cancel just closes the dialog.
    fun showDeletDialog(position: Int) {
        val dialog = BaseTwoDialog(this@LyricReportActivity)
        dialog.setTitle("确认要删除吗？").setLeft("取消").setRight("确认")
                .setRightColor(resources.getColor(R.color.color_red))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickContinue() {
                        postDelet(position)
                    }

                    override fun onClickChoose() {

                    }
                })
        dialog.show()
    }

    private fun postDelet(position: Int) {
        val map = mutableMapOf<String, String>()
        // auditId is the logged-in user's id; position indexes publicList, so it must still match
        // the row that was tapped.
        map["auditId"] = getUserInfoInt("userId").toString()
        map["consensusId"] = publicList[position].consensusId.toString()
        MyOkHttpUtil(this@LyricReportActivity).doPost(HttpUrl.DELETE_PUBLIC, map, this)
    }

    /**
     * 状态
     */
    private fun setViewAndRefresh(type: Int, view: TextView, text: String) {
        // type 0 updates the status header and closes its panel, any other value updates the level
        // header; the tapped option is recolored and the list reloads from page 1.
        val parseColor = Color.parseColor("#FF3A3C")
        if (type == 0) {
            tv_public_opinion_state.text = text
            tv_public_opinion_state.setTextColor(parseColor)
            iv_public_opinion_state.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_common_lyric_state.visibility = View.GONE
        } else {
            tv_public_opinion_level.text = text
            tv_public_opinion_level.setTextColor(parseColor)
            iv_public_opinion_level.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_common_emergency_state.visibility = View.GONE
        }
        view.setTextColor(Color.parseColor("#222222"))
        pageNo = 1
        getReportList()
    }

    /**
     * 有效性
     */
    private fun setViewAndRefreshYouXiao(type: Int, view: TextView, text: String) {
        val parseColor = Color.parseColor("#FF3A3C")
        // Always updates the validity header and panel, then reloads from page 1 with the current
        // filters.
        tvYouXiao.text = text
        tvYouXiao.setTextColor(parseColor)
        ivYouXiao.setImageResource(R.mipmap.icon_indicator_down_red)
        llContentChooseYouXiao.visibility = View.GONE
        view.setTextColor(Color.parseColor("#222222"))
        pageNo = 1
        getReportList()
    }

}

/*
 * Shows a paged list of reported items for processing, filtered by processing status, urgency
 * level and validity. onCreate calls initData to wire the views, the adapter and the EventBus
 * registration, then makes the first fetch. getPublicReviewList posts mFilterMap with the page
 * parameters, and onResponse either replaces or extends mRecordList before handing it to the
 * adapter. Each filter option edits mFilterMap, resets pageNo to 1 and fetches again. Tapping a
 * row stores clickPosition and opens the detail screen, and events posted back through EventBus
 * then update or remove the row at that position.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.ArrayMap
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionModel
import hmjh.zhanyaa.com.hmjh.model.XinXiCheckListEvent
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_point_review.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PublicOpinionReviewActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Index of the row most recently tapped; Event uses it to find the row to mark as processed or
     * to remove, so it only points at the right row while the list has not changed since the tap.
     */
    private var clickPosition = 0
    private var clicked = false
    /**
     * Every row loaded so far across all pages; onResponse replaces it on page 1 and appends to it
     * on later pages.
     */
    private var mRecordList = mutableListOf<PublicOpinionModel>()
    /**
     * Request body for every list fetch; entries persist between requests, so a chosen filter
     * stays in force until another option overwrites or removes its key.
     */
    private val mFilterMap = ArrayMap<String, String>()

    /**
     * Read before the first fetch, so it is set before any row is bound; convert gives processed
     * rows blue styling without checking reportStatus when it is "1" or "2".
     */
    private var areaType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point_review)

        initData()
        getPublicReviewList()
    }

    private fun initData() {
        // Starting at page 1 makes onResponse replace the list instead of appending to it.
        pageNo = 1
        // Empty strings mean no restriction; the status and level keys are sent from the first
        // request on, and the "全部" options write the same empty values back.
        mFilterMap.put("consensusStatus", "")
        mFilterMap.put("level", "")

        common_title_back_iv.setOnClickListener { finish() }
        common_title_tv.text = "信息处理"
        tv_common_search.hint = "搜索信息标题"

        setOnClick()

        areaType = getUserInfo("areaType")

        // Pull-to-refresh reloads from page 1, so the response replaces every loaded row.
        swipe.setOnRefreshListener {
            pageNo = 1
            clicked = false
            getPublicReviewList()
        }

        // Stops paging once the last page is loaded: with totalPage 3 and pageNo 3, loadMoreEnd is
        // called; with pageNo 2, page 3 is requested and appended.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (totalPage <= pageNo)
                adapter.loadMoreEnd(false)
            else {
                pageNo++
                clicked = false
                getPublicReviewList()
            }
        }, recycler)

        //跳转到搜索
        ll_common_search.setOnClickListener(this)

        // 使用适配器
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        //点击列表事件
        adapterItemClick()

        // Lets Event receive results from the detail screen; onDestroy unregisters to match.
        EventBus.getDefault().register(this)
    }

    /**
     * Binds one row, choosing the colours of the status label and whether the processor name and
     * time line is shown.
     */
    var adapter = object : BaseQuickAdapter<PublicOpinionModel, BaseViewHolder>(R.layout.adapter_public_opinion_review) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder?, item: PublicOpinionModel?) {
            val titleTV = helper!!.getView<TextView>(R.id.tv_public_opinion_title)
            val levelNameTV = helper.getView<TextView>(R.id.tv_very_urgent)
            val nickNameTV = helper.getView<TextView>(R.id.tv_authorName)
            val areaTV = helper.getView<TextView>(R.id.tv_reporterArea)
            val auditNameTV = helper.getView<TextView>(R.id.tv_processing_person)
            val auditTimeTV = helper.getView<TextView>(R.id.tv_review_time)
            val rlAuditName = helper.getView<RelativeLayout>(R.id.rl_auditName)
            val tvOpinionState = helper.getView<TextView>(R.id.tv_opinion_state)

            if (item != null) {

                // Starts as the server's status label; it is compared with "待处理" below to decide
                // whether the level colour applies.
                var stateStr = item.reportStatusName!!
                var titleTextColor = Color.parseColor("#777777")
                var titleBgColor = "#eaeaea"

                // The processor line is shown by default and hidden only for the pending cases
                // below.
                rlAuditName.visibility = View.VISIBLE
                auditNameTV.text = "处理人：" + item.auditName
                auditTimeTV.text = "处理时间：" + item.auditTime

                // Status 0 gives grey styling with the processor line hidden. Status 1 gives blue
                // styling for areaType "1" or "2"; otherwise it depends on reportStatus, where 0
                // is grey and hidden and anything else is blue. Any other status keeps the grey
                // defaults with the processor line shown.
                when (item.consensusStatus) {
                    0 -> { //待处理
                        titleTextColor = Color.parseColor("#777777")
                        titleBgColor = "#eaeaea"
                        rlAuditName.visibility = View.GONE
                    }

                    1 -> { //已处理
                        if (areaType == "1" || areaType == "2") {
                            titleTextColor = Color.parseColor("#389BFF")
                            titleBgColor = "#dfefff"
                            auditNameTV.text = "处理人：" + item.auditName
                            auditTimeTV.text = "处理时间：" + item.auditTime
                        } else {
                            if (item.reportStatus == 0) {
                                titleTextColor = Color.parseColor("#777777")
                                titleBgColor = "#eaeaea"
                                rlAuditName.visibility = View.GONE
                            } else {
                                titleTextColor = Color.parseColor("#389BFF")
                                titleBgColor = "#dfefff"
                            }
                            stateStr = item.reportStatusName!!
                        }
                    }
                }

                // The surrounding spaces widen the coloured background behind the label text.
                tvOpinionState.text = "    $stateStr    "

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // the catch keeps that from escaping convert, and the label keeps whatever colours
                // were set before the failing call.
                try {
                    // The server-supplied level colour is used only when the label text is exactly
                    // "待处理" and the colour string is not empty; every other row gets the colours
                    // picked by the status branch.
                    if (item.levelConfigColor != null && item.levelConfigColor!!.isNotEmpty() && stateStr == "待处理") {
                        tvOpinionState.setTextColor(Color.WHITE)
                        tvOpinionState.setBackgroundColor(Color.parseColor(item.levelConfigColor))
                    } else {
                        tvOpinionState.setTextColor(titleTextColor)
                        tvOpinionState.setBackgroundColor(Color.parseColor(titleBgColor))
                    }
                } catch (e: Exception) {
                }

                titleTV.text = "${item.title}"
                nickNameTV.text = "${item.authorName}"
                areaTV.text = "${item.areaName}"
                levelNameTV.text = item.levelName

                //                1一般紧急2非常紧急
                when (item.level) {
                    "2" //非常紧急
                    -> {
                        // Level "2" is red and "1" is orange; any other value leaves the text
                        // colour unchanged.
                        levelNameTV.setTextColor(Color.parseColor("#FA4B5A"))
                    }
                    "1"
                    -> {
                        levelNameTV.setTextColor(Color.parseColor("#FF943E"))
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread. "checked_xinxi" marks the tapped row as processed and takes the new
     * status name from the event, while "delete_xinxi" removes the row; both then rebind the whole
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: XinXiCheckListEvent) {
        if (event.tag.equals("checked_xinxi")) {
            mRecordList[clickPosition].consensusStatus = 1
            mRecordList[clickPosition].reportStatusName = event.statusName
            adapter.setNewData(mRecordList)
        } else if (event.tag.equals("delete_xinxi")) {
            mRecordList.removeAt(clickPosition)
            adapter.setNewData(mRecordList)
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    //点击列表事件
    private fun adapterItemClick() {
        // Records the tapped index for Event and passes the row's ids and statuses to the detail
        // screen.
        adapter.setOnItemClickListener { adapter, _, i ->
            val model = mRecordList[i]
            clickPosition = i
            clicked = true
            startActivity(
                Intent(this, PublicOpinionReviewDetailActivity::class.java)
                    .putExtra("consensusId", model.consensusId)
                    .putExtra("auditId", model.auditId)
                    .putExtra("reportStatus", model.reportStatus)
                    .putExtra("consensusStatus", model.consensusStatus)
                    .putExtra("recordType", model.recordType)
            )
        }
    }

    /**  获取爆料列表 */
    private fun getPublicReviewList() {
        // Paging values go into the same map as the filters, so each request carries the current
        // filter set.
        mFilterMap["pageNo"] = "$pageNo"
        mFilterMap["count"] = "$pageSize"
        // Passing this as the callback routes the reply to onResponse.
        MyOkHttpUtil(this)
            .doPost(
                HttpUrl.PUBLICREVIEWLIST,
                mFilterMap, this
            )
    }

    override fun onResponse(json: String, url: String) {
        // The spinner stops before the URL check, so any reply ends a pull-to-refresh.
        swipe.isRefreshing = false
        if (url.contains(HttpUrl.PUBLICREVIEWLIST)) {
            val model = Gson().fromJson(json, PublicOpinionModel::class.java)
            // Page 1 takes the server list as the new backing list; later pages append in place.
            // For example, 10 loaded rows plus a 10-row page 2 give 20 rows.
            mRecordList = if (pageNo == 1) {
                model.data as MutableList<PublicOpinionModel>
            } else {
                mRecordList.addAll(model.data!!)
                mRecordList
            }
            adapter.setNewData(mRecordList)
            // Kept for the load-more check in initData.
            totalPage = model.totalPage
            // The empty view is set only when the first page comes back with no rows.
            if (mRecordList.size == 0 && pageNo == 1) {
                adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
            }
        }
    }

    private fun setOnClick() {
        ll_public_opinion_state.setOnClickListener(this)
        ll_common_lyric_state.setOnClickListener(this)
        tv_common_lyric_All.setOnClickListener(this)
        tv_common_lyric_tobe_processed.setOnClickListener(this)
        tv_common_lyric_processed.setOnClickListener(this)

        ll_public_opinion_level.setOnClickListener(this)
        tv_common_emergency_All.setOnClickListener(this)
        tv_common_emergency_very_urgent.setOnClickListener(this)
        tv_common_emergency_general_urgent.setOnClickListener(this)

        llYouXiao.setOnClickListener(this)
        tvAllContentChooseYouXiao.setOnClickListener(this)
        tvContentChooseYouXiao.setOnClickListener(this)
        tvContentChooseWuXiao.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Header ids open or close their dropdown panel, and option ids change a filter key and
        // reload from page 1.
        when (v!!.id) {
            //有效/无效筛选点击事件
            R.id.llYouXiao -> {
                // The header turns red first. Opening the panel then resets it to textcolor_11
                // with the down icon and closes the status and urgency panels, while closing it
                // leaves the header red.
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
            //搜索事件
            R.id.ll_common_search -> startActivity(Intent(this, OpinionReviewSearchActivity::class.java))

            //全部
            R.id.tvAllContentChooseYouXiao -> {
                // "全部" removes isValid so that no validity parameter is sent, unlike the status
                // and level filters, which send an empty string.
                mFilterMap.remove("isValid")
                setViewAndRefreshYouXiao(1, tvAllContentChooseYouXiao, "全部")
            }
            //无效
            R.id.tvContentChooseWuXiao -> {
                mFilterMap["isValid"] = "0"
                setViewAndRefreshYouXiao(1, tvContentChooseWuXiao, "无效")
            }
            //有效
            R.id.tvContentChooseYouXiao -> {
                mFilterMap["isValid"] = "1"
                setViewAndRefreshYouXiao(1, tvContentChooseYouXiao, "有效")
            }

            //所有爆料状态点击事件
            R.id.ll_public_opinion_state -> {
                // Opening this panel resets the urgency header's styling and closes the urgency
                // panel; a second tap only closes it.
                tv_public_opinion_state.setTextColor(Color.parseColor("#FF3A3C"))
                iv_public_opinion_state.setImageResource(R.mipmap.icon_indicator_down_red)
                if (ll_common_lyric_state.visibility == View.GONE) {
                    ll_common_lyric_state.visibility = View.VISIBLE
                    tv_public_opinion_level.setTextColor(resources.getColor(R.color.textcolor_11))
                    iv_public_opinion_level.setImageResource(R.mipmap.icon_down)
                    ll_common_emergency_state.visibility = View.GONE
                } else {
                    ll_common_lyric_state.visibility = View.GONE
                }
            }
            //全部
            R.id.tv_common_lyric_All -> {
                mFilterMap["consensusStatus"] = ""
                setViewAndRefresh(1, tv_common_lyric_All, "全部")
            }
            //待处理
            R.id.tv_common_lyric_tobe_processed -> {
                mFilterMap["consensusStatus"] = "0"
                setViewAndRefresh(1, tv_common_lyric_tobe_processed, "待处理")
            }
            //已处理
            R.id.tv_common_lyric_processed -> {
                mFilterMap["consensusStatus"] = "1"
                setViewAndRefresh(1, tv_common_lyric_processed, "已处理")
            }

            //所有紧急程度点击事件
            R.id.ll_public_opinion_level -> {
                // Same toggle as the status header, except that it shows the up icon and, when
                // opening, resets the status header and closes the status panel.
                tv_public_opinion_level.setTextColor(Color.parseColor("#FF3A3C"))
                iv_public_opinion_level.setImageResource(R.mipmap.icon_up)
                if (ll_common_emergency_state.visibility == View.GONE) {
                    ll_common_emergency_state.visibility = View.VISIBLE
                    tv_public_opinion_state.setTextColor(resources.getColor(R.color.textcolor_11))
                    iv_public_opinion_state.setImageResource(R.mipmap.icon_down)
                    ll_common_lyric_state.visibility = View.GONE
                } else {
                    ll_common_emergency_state.visibility = View.GONE
                }
            }
            //全部
            R.id.tv_common_emergency_All -> {
                mFilterMap["level"] = ""
                setViewAndRefresh(0, tv_common_emergency_All, "全部")
            }
            //非常紧急
            R.id.tv_common_emergency_very_urgent -> {
                mFilterMap["level"] = "2"
                setViewAndRefresh(0, tv_common_emergency_very_urgent, "非常紧急")
            }

            //一般紧急
            R.id.tv_common_emergency_general_urgent -> {
                mFilterMap["level"] = "1"
                setViewAndRefresh(0, tv_common_emergency_general_urgent, "一般紧急")
            }
        }
    }

    /**
     * Writes the chosen label into the validity header, closes its panel, darkens the chosen
     * option and reloads from page 1.
     */
    private fun setViewAndRefreshYouXiao(type: Int, view: TextView, text: String) {
        val blackColor = Color.parseColor("#FF3A3C")

        tvYouXiao.text = text
        tvYouXiao.setTextColor(blackColor)
        ivYouXiao.setImageResource(R.mipmap.icon_indicator_down_red)
        llContentChooseYouXiao.visibility = View.GONE

        view.setTextColor(Color.parseColor("#222222"))

        pageNo = 1
        getPublicReviewList()
    }

    //0是紧急程度  1是所有爆料状态
    private fun setViewAndRefresh(type: Int, view: TextView, text: String) {
        val blackColor = Color.parseColor("#FF3A3C")

        if (type == 0) {
            tv_public_opinion_level.text = text
            tv_public_opinion_level.setTextColor(blackColor)
            iv_public_opinion_level.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_common_emergency_state.visibility = View.GONE
        } else {
            tv_public_opinion_state.text = text
            tv_public_opinion_state.setTextColor(blackColor)
            iv_public_opinion_state.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_common_lyric_state.visibility = View.GONE
        }

        view.setTextColor(Color.parseColor("#222222"))

        // Resetting to page 1 makes the filtered result replace the old rows instead of being
        // appended to them.
        pageNo = 1
        getPublicReviewList()
    }
}

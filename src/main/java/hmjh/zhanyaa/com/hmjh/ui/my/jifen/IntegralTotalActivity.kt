/*
 * Shows a paged points ranking for one area, switchable between three tabs (the area and county
 * tab, the article tab and the unit tab) and filtered by a period picked in a dialog. The starting
 * area, tab and period come from the intent, with the logged-in user's info as the fallback; each
 * tab click, period choice, pull-to-refresh or load-more calls getInfo. getInfo posts the shared
 * pageNo, period and statistics type. onResponse either replaces or appends to listRank and then
 * rebinds the adapter. Each row opens this screen again for a lower area, or the unit or person
 * ranking screens, passing along the current tab and period.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.jifen

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.IntegralTotalAreaListModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * 积分统计页面，按区/县、文章、科室排行
 */
class IntegralTotalActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    /**
     * True only after the unit tab is clicked; it is forwarded to the person ranking screen.
     */
    var isCurrent = false
    /**
     * Selected tab: 1 is area, 2 is article, 3 is unit; getInfo maps it to the server's
     * staticsType.
     */
    var rankingType = 1
    /**
     * Raw period value sent to the server (after stripping 年/月) and forwarded to child screens;
     * when empty, no period filter is sent.
     */
    var chooseSeason = HttpUrl.DEFAULT_TIME
    /**
     * Label shown in the period title; it is forwarded together with chooseSeason so child screens
     * show the same text.
     */
    var tvTime = HttpUrl.DEFAULT_TIME
    private var isArea = true
    /**
     * Area whose ranking is requested; it defaults to the user's own areaId.
     */
    private var dataId = 0
    /**
     * Level of the area being viewed; levels 2 and below show the extra read columns and a
     * highlighted top row.
     */
    var areaType = 0
    /**
     * Rows shown so far; page 1 replaces it and later pages append to it.
     */
    private var listRank = mutableListOf<IntegralTotalAreaListModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_total)
        // Starts from the first page, so the first response replaces rather than appends.
        pageNo = 1
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.title_tv_city_area).text = "积分统计"
        findViewById<TextView>(R.id.tv_citysta_areaname).text = getUserInfo("areaName")
        // The period label is only replaced by a non-empty extra, but chooseSeason accepts an
        // empty one, which drops the period filter.
        val tvTimeText = intent.getStringExtra("tvTime")
        if (!tvTimeText.isNullOrEmpty())
            tvTime = tvTimeText
        val timeText = intent.getStringExtra("time")
        if (timeText != null)
            chooseSeason = timeText
        findViewById<TextView>(R.id.tv_citysta_timetitle).text = tvTime
        findViewById<TextView>(R.id.tv_citysta_timetitle).setOnClickListener(this)
        dataId = intent.getIntExtra("dataId", Integer.parseInt(getUserInfo("areaId")))
        rankingType = intent.getIntExtra("rankingType", 1)
        // areaType arrives as a String because tvName clicks on this screen pass it that way;
        // without it, the user's own areaType is used.
        val areaTypeText = intent.getStringExtra("areaType")
        if (areaTypeText.isNullOrEmpty()) {
            areaType = Integer.parseInt(getUserInfo("areaType"))
        } else
            areaType = Integer.parseInt(areaTypeText)
        // Tab 1 keeps the layout's default styling; tabs 2 and 3 are highlighted here. isCurrent
        // stays false even for tab 3 when it comes from the intent.
        when (rankingType) {
            2 -> {
                isCurrent = false
                findViewById<TextView>(R.id.tv_citysta_article).setBackgroundColor(resources.getColor(R.color.text_blue))
                getBackground(findViewById<TextView>(R.id.tv_citysta_article), findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_city_unit))
            }
            3 -> {
                isCurrent = false
                findViewById<TextView>(R.id.tv_city_unit).setBackgroundColor(resources.getColor(R.color.text_blue))
                getBackground(findViewById<TextView>(R.id.tv_city_unit), findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_citysta_article))
            }
        }
        // Read columns are only shown for area levels 2 and below, matching the per-row links in
        // the adapter.
        if (areaType <= 2) {
            findViewById<TextView>(R.id.tv_citysta_readkey).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_citysta_readkey2).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_citysta_readkey).visibility = View.GONE
            findViewById<TextView>(R.id.tv_citysta_readkey2).visibility = View.GONE
        }
        findViewById<ImageView>(R.id.title_back_iv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_citysta_article).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_unit).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rlv_cityarea).layoutManager = LinearLayoutManager(this)
        // The request is sent before the adapter is attached; the adapter already holds listRank,
        // so a response only needs setNewData.
        getInfo(rankingType)
        findViewById<RecyclerView>(R.id.rlv_cityarea).adapter = adaprer
        // Refresh resets to page 1 so onResponse replaces the list instead of appending.
        findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).setOnRefreshListener {
            pageNo = 1
            getInfo(rankingType)
        }
        // Load-more advances the page; onResponse then appends the new rows and decides whether
        // more pages remain.
        adaprer.setOnLoadMoreListener({
            pageNo++
            getInfo(rankingType)
        }, findViewById<RecyclerView>(R.id.rlv_cityarea))
    }

    /**
     * The request asks for 20 rows per page for dataId, using the current pageNo and chooseSeason.
     * It reads the rankingType field rather than the rankType argument.
     */
    private fun getInfo(rankType: Int) {
        val params = HashMap<String, String>()
        params["count"] = "20"
        params["pageNo"] = pageNo.toString()
        if (chooseSeason.isNotEmpty())
            // Removes the year and month characters, so a period like 2019年03月 is sent as 201903.
            params["periodLabel"] = chooseSeason.replace("年", "").replace("月", "")
        // The article and unit tabs swap numbers on the wire: rankingType 2 sends staticsType 3, 3
        // sends 2, and 1 sends 1.
        if (rankingType == 2) {
            params["staticsType"] = 3.toString()
        } else if (rankingType == 3) {
            params["staticsType"] = 2.toString()
        } else
            params["staticsType"] = rankingType.toString()
        params["areaId"] = dataId.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.GETSCORETOTAL_AREA, params, this)
    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        // Only the ranking URL is handled; other responses are logged and ignored.
        if (url.contains(HttpUrl.GETSCORETOTAL_AREA)) {
            // Stops the pull-to-refresh spinner for both refresh and load-more responses.
            findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing = false
            val list: BaseModel<List<IntegralTotalAreaListModel>> =
                    Gson().fromJson(json, object : TypeToken<BaseModel<List<IntegralTotalAreaListModel>>>() {}.type)
            if (pageNo == 1) {
                // A null data list on page 1 becomes an empty list, and the empty view is shown.
                listRank = list.data as MutableList<IntegralTotalAreaListModel>? ?: mutableListOf()
                if (listRank.isNullOrEmpty() || listRank.size == 0)
                    adaprer.setEmptyView(R.layout.view_my_article_list_empty, findViewById<RecyclerView>(R.id.rlv_cityarea))
            } else
                listRank.addAll(list.data!!)
            adaprer.setNewData(listRank)
            // More loading stays on while pages remain: with totalPage 3, pageNo 2 enables it and
            // pageNo 3 disables it.
            if (list.totalPage > pageNo)
                adaprer.setEnableLoadMore(true)
            else
                adaprer.setEnableLoadMore(false)
        }
    }

    /**
     * Binds one ranking row. It reads the activity's areaType, rankingType, chooseSeason, tvTime
     * and isCurrent at bind time, so rows rebound after a tab or period change use the new values.
     */
    var adaprer = object : BaseQuickAdapter<IntegralTotalAreaListModel, BaseViewHolder>(R.layout.adapter_integral_total, listRank) {
        override fun convert(helper: BaseViewHolder, item: IntegralTotalAreaListModel?) {
            val tvName = helper.getView<TextView>(R.id.tvName)
            val llLookPerson = helper.getView<LinearLayout>(R.id.llLookPerson)
            val llLookUnit = helper.getView<LinearLayout>(R.id.llLookUnit)
            val tvCount = helper.getView<TextView>(R.id.tvCount)
            if (areaType <= 2) {
                llLookUnit.visibility = View.VISIBLE
                llLookPerson.visibility = View.VISIBLE
            } else {
                llLookUnit.visibility = View.GONE
                llLookPerson.visibility = View.GONE
            }
            // 排名前几位显示图标，其余显示名次数字
            if (areaType <= 2) {
                when (helper.adapterPosition) {
                    0 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.area_top)
                    }
                    1 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.no1)
                    }
                    2 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.no2)
                    }
                    3 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.no3)
                    }
                    else -> {
                        helper.setVisible(R.id.tvRank, true).setVisible(R.id.ivCount, false).setText(R.id.tvRank, "" + helper.adapterPosition.toString())
                    }
                }
            } else {
                // At deeper levels, rank icons start at row 0, so plain ranks are the position
                // plus one: row 3 shows 4.
                when (helper.adapterPosition) {
                    0 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.no1)
                    }
                    1 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.no2)
                    }
                    2 -> {
                        helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivCount, true).setBackgroundRes(R.id.ivCount, R.mipmap.no3)
                    }
                    else -> {
                        helper.setVisible(R.id.tvRank, true).setVisible(R.id.ivCount, false).setText(R.id.tvRank, "" + (helper.adapterPosition + 1).toString())
                    }
                }
            }
            // The divider under the top entry appears only when that entry exists, at levels 2 and
            // below.
            if (helper.adapterPosition == 0 && areaType <= 2) {
                helper.getView<TextView>(R.id.topLine).visibility = View.VISIBLE
            } else
                helper.getView<TextView>(R.id.topLine).visibility = View.GONE
            // A name is clickable only for item levels 3 and below, and not for the top entry at
            // levels 2 and below. Disabled names are grayed.
            if (item!!.getAreaType() <= 3) {
                if (helper.adapterPosition == 0 && item.getAreaType() <= 2) {
                    tvName.isEnabled = false
                    tvName.setTextColor(resources.getColor(R.color.text_gray))
                } else {
                    tvName.isEnabled = true
                    tvName.setTextColor(resources.getColor(R.color.text_blue))
                }
            } else {
                tvName.isEnabled = false
                tvName.setTextColor(resources.getColor(R.color.text_gray))
            }
            helper.setText(R.id.tvName, item.getAreaName())
            tvCount.text = item.getScore().toString()
            // Opens the unit ranking for this row's area, passing areaType as an Int, with the
            // current tab and period.
            llLookUnit.setOnClickListener {
                startActivity(Intent(this@IntegralTotalActivity, IntegralDeptTotalActivity::class.java)
                        .putExtra("dataId", Integer.parseInt(item.getAreaId()))
                        .putExtra("areaType", item.getAreaType())
                        .putExtra("rankingType", rankingType)
                        .putExtra("areaName", item.getAreaName())
                        .putExtra("time", chooseSeason).putExtra("tvTime", tvTime))
            }
            // Opens this same screen one level down for the row's area; areaType goes as a String
            // to match initView.
            tvName.setOnClickListener {
                startActivity(Intent(this@IntegralTotalActivity, IntegralTotalActivity::class.java)
                        .putExtra("dataId", Integer.parseInt(item.getAreaId()))
                        .putExtra("areaType", item.getAreaType().toString())
                        .putExtra("rankingType", rankingType)
                        .putExtra("areaName", item.getAreaName())
                        .putExtra("time", chooseSeason).putExtra("tvTime", tvTime))
            }
            // Opens the person ranking for this row's area, also passing isCurrent and an area
            // flag.
            llLookPerson.setOnClickListener {
                startActivity(Intent(this@IntegralTotalActivity, IntegralPersonTotalActivity::class.java)
                        .putExtra("dataId", Integer.parseInt(item.getAreaId()))
                        .putExtra("areaType", item.getAreaType())
                        .putExtra("rankingType", rankingType)
                        .putExtra("areaName", item.getAreaName())
                        .putExtra("time", chooseSeason).putExtra("tvTime", tvTime)
                        .putExtra("isCurrent", isCurrent)
                        .putExtra("isArea", true))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_back_iv_city_area -> finish()
            // Each tab click sets rankingType, resets to page 1, restyles the three tabs and
            // reloads the list.
            R.id.tv_city_area -> { //区/县
                isCurrent = false
                rankingType = 1
                pageNo = 1
                findViewById<TextView>(R.id.tv_city_area).setBackgroundResource(R.drawable.mix_blue_left)
                getBackground(findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_city_unit), findViewById<TextView>(R.id.tv_citysta_article))
                getInfo(rankingType)
            }
            R.id.tv_citysta_article -> { //文章

                isCurrent = false
                rankingType = 2
                pageNo = 1
                findViewById<TextView>(R.id.tv_citysta_article).setBackgroundColor(resources.getColor(R.color.text_blue))
                getBackground(findViewById<TextView>(R.id.tv_citysta_article), findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_city_unit))
                getInfo(rankingType)
            }
            R.id.tv_city_unit -> { //科室
                isCurrent = true
                rankingType = 3
                pageNo = 1
                findViewById<TextView>(R.id.tv_city_unit).setBackgroundResource(R.drawable.mix_blue_right)
                getBackground(findViewById<TextView>(R.id.tv_city_unit), findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_citysta_article))
                getInfo(rankingType)
            }

            R.id.tv_citysta_timetitle -> {
                // The dialog writes its choice into the title; the callback formats the label by
                // type and stores the raw content.
                val dialog = ChooseMouthDialog(this)
                dialog.setTextView(findViewById(R.id.tv_citysta_timetitle)).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                    override fun onClickChoose(type: Int, content: String) {
                        when (type) {
                            0 -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = "综合"
                            // Year: 2019 is shown as 2019年.
                            1 -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = "$content" + "年"
                            // Quarter: 2019Q1 is shown as 2019年第1季度.
                            2 -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = "${content.replace("Q", "年第")}季度"
                            3 -> {
                                // Month: the first four characters are the year and the rest is
                                // the month, so 201903 is shown as 2019年03月.
                                val firstLabel = content.substring(0, 4)
                                val secondLabel = content.substring(4)
                                findViewById<TextView>(R.id.tv_citysta_timetitle).text = firstLabel + "年" + secondLabel + "月"
                            }
                            else -> return
                        }
                        // The raw content becomes the request period and the shown label becomes
                        // tvTime, then the list reloads from page 1.
                        chooseSeason = content
                        tvTime = findViewById<TextView>(R.id.tv_citysta_timetitle).text.toString()
                        pageNo = 1
                        getInfo(rankingType)
                    }
                }).show()
            }
            else -> {
            }
        }
    }

    /**
     * Restyles the tab text; the caller must already have set the selected tab's background. The
     * first view gets white text and the other two become transparent with blue text.
     */
    private fun getBackground(textBlue: TextView, textOne: TextView, textTwo: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        textOne.setBackgroundColor(Color.TRANSPARENT)
        textOne.setTextColor(Color.parseColor("#0596FF"))
        textTwo.setBackgroundColor(Color.TRANSPARENT)
        textTwo.setTextColor(Color.parseColor("#0596FF"))
    }
}

/*
 * Shows WeChat group creation and joining statistics for the user's area as two pie charts and a
 * paged, ranked list of sub-areas. A summary request fills both charts and the last-statistics
 * time. A list request fills the ranked rows, and pull-to-refresh, load-more and the two tab
 * buttons each send it again. All responses come back through onResponse, which routes them by
 * URL. The shared state is staticType, pageNo and list: staticType picks the list endpoint, the
 * column labels and how rows are bound, and pageNo decides whether a response replaces the rows or
 * is appended to them.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.DataModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_wechat_data.*

class WeChatDataActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack, OnChartValueSelectedListener {
    // Rows currently shown. A first-page response replaces this list and later pages append to it.
    // The same reference is passed to the adapter, so index i in the item click handler reads the
    // row drawn at position i.
    private var list: MutableList<DataModel>? = null
    // List mode: 1 is creation rate, 2 is joining rate and 3 is raw group and household counts.
    // Mode 3 replaces mode 1 when the user's areaType is "4".
    private var staticType: Int = 0
    // A single grey color, used when a chart has no data to show.
    private var colorsEmpty: ArrayList<Int> = ArrayList<Int>()
    private val df = DecimalFormat("#.0", DecimalFormatSymbols(Locale.US))
    // Binds one ranked row. It reads staticType at bind time, so any rebind after a tab switch
    // uses the new mode.
    private val mAdapter = object : BaseQuickAdapter<DataModel, BaseViewHolder>(R.layout.adapter_city_data_item, list) {
        override fun convert(helper: BaseViewHolder, item: DataModel?) {
            LogUtils.e("- -", helper.adapterPosition.toString() + "-" + helper.layoutPosition)
            val tvPercent = helper.getView<TextView>(R.id.tv_percent)
            // The first three positions show a medal image instead of a number. Every other row
            // shows its 1-based rank, so position 3 shows "4".
            if (helper.adapterPosition == 0) {
                helper .setVisible(R.id.tv_no, false)
                        .setVisible(R.id.iv_no, true)
                        .setBackgroundRes(R.id.iv_no, R.mipmap.no1)
            } else if (helper.adapterPosition == 1) {
                helper.setVisible(R.id.tv_no, false)
                        .setVisible(R.id.iv_no, true)
                        .setBackgroundRes(R.id.iv_no, R.mipmap.no2)
            } else if (helper.adapterPosition == 2) {
                helper.setVisible(R.id.tv_no, false)
                        .setVisible(R.id.iv_no, true)
                        .setBackgroundRes(R.id.iv_no, R.mipmap.no3)
            } else {
                helper .setVisible(R.id.tv_no, true)
                        .setVisible(R.id.iv_no, false)
                        .setText(R.id.tv_no, "" + (helper.adapterPosition + 1))
            }

            // Mode 3 shows the group count and household count where other modes show the count
            // and rate.
            if (staticType == 3) {
                helper .setText(R.id.tv_name, item!!.areaName)
                        .setText(R.id.tv_count, "" + item.totalGroupCount)
                        .setText(R.id.tv_percent, "" + item.totalHomeCount)
            } else {
                NumberFormat.getPercentInstance()
                helper .setText(R.id.tv_name, item!!.areaName)
                        .setText(R.id.tv_count, "" + item.sumCount)
                // The padding keeps at least one digit after the dot. For example, rate 0.1234
                // gives "12.340000", and cutting one character past the dot leaves "12.3%". Rate
                // 0.5 gives "50.0%".
                val s = (item.rate * 100).toString() + "0000"
                // Rates of 1 or more are shown as a flat 100%.
                if (item.rate >= 1) {
                    tvPercent.text = "100%"
                } else {
                    // truncate to one decimal place
                    tvPercent.text = s.substring(0, s.lastIndexOf(".") + 2) + "%"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_data)
        initView()

    }


    // staticType must be set before getList runs, because getList picks the endpoint from it. The
    // charts are configured before getInfo, whose response fills them.
    private fun initView() {
        title_back_iv_wechat.setOnClickListener(this)
        tv_create.setOnClickListener(this)
        tv_enter.setOnClickListener(this)
        tv_areaname.text = getUserInfo("areaName")
        initPieChat(createPicChart)
        initPieChat(picChart)
        staticType = if (getUserInfo("areaType") == "4") 3 else 1
        colorsEmpty.add(Color.parseColor("#C6C6C6"))
        // pageNo is reset to 1 so the first response replaces the rows rather than appending to
        // them.
        pageNo = 1
        getInfo()
        getList()
        // Pull-to-refresh reloads page 1, which replaces the current rows.
        srl.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                getList()
            }
        })
        rv.layoutManager = LinearLayoutManager(this)
        list = ArrayList<DataModel>()
        // pageNo is incremented before the request, so onResponse sees a page other than 1 and
        // appends the results.
        mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                pageNo++
                getList()
            }

        }, rv)
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Rows with areaType 5 open the city list with the area's id and name. All other
                // rows open the town view with the current mode and the row's areaType.
                if (list!![i].areaType == 5) {
                    startActivity(Intent(this@WeChatDataActivity, DataListForCityActivity::class.java)
                            .putExtra("areaId", list!!.get(i).areaId)
                            .putExtra("areaName", list!!.get(i).areaName))
                } else {
                    startActivity(Intent(this@WeChatDataActivity, TownDataActivity::class.java)
                            .putExtra("areaId", list!!.get(i).areaId)
                            .putExtra("staticType", staticType)
                            .putExtra("areaType", list!!.get(i).areaType)
                    )
                }
            }

        })
        rv.adapter = mAdapter
    }

    // Both charts share this setup. It draws a ring with a hole, turns off rotation and the
    // legend, and routes taps to this activity's empty selection callbacks.
    private fun initPieChat(picChart: PieChart) {
        picChart.setUsePercentValues(false)
        picChart.description.isEnabled = false
        picChart.setExtraOffsets(0f, 5f, 0f, 0f)
        picChart.dragDecelerationFrictionCoef = 0.95f
        picChart.isDrawHoleEnabled = true
        picChart.setHoleColor(Color.WHITE)
        picChart.setDrawEntryLabels(true)
        picChart.setEntryLabelColor(Color.parseColor("#FF7173"))
        picChart.setEntryLabelTextSize(10f)
        picChart.setTransparentCircleColor(Color.WHITE)
        picChart.setTransparentCircleAlpha(110)
        picChart.holeRadius = 58f
        picChart.transparentCircleRadius = 61f
        picChart.setDrawCenterText(true)
        picChart.rotationAngle = 0f
        picChart.isRotationEnabled = false
        picChart.isHighlightPerTapEnabled = true
        picChart.setOnChartValueSelectedListener(this)
        picChart.animateY(1400, Easing.EasingOption.EaseInOutQuad)
        val l = picChart.legend
        l.isEnabled = false
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setDrawInside(false)
        l.xEntrySpace = 0f
        l.yEntrySpace = 0f
        l.yOffset = 0f
        // These calls override the label color and size set above. The hole radius ends up at 58 +
        // 20 = 78.
        picChart.setEntryLabelColor(Color.WHITE)
        picChart.setEntryLabelTextSize(18f)
        picChart.holeRadius = picChart.holeRadius + 20
    }


    // Requests one page of 20 rows for the current mode, using the shared pageNo.
    private fun getList() {
        val map = HashMap<String, String>()
        map.put("pageNo", "" + pageNo)
        map.put("count", "20")
        // Mode 3 uses the count-list endpoint with statisticsType "1". It also sets the column
        // labels here, because no tab click has set them on first load.
        if (staticType == 3) {
            tv_countkey.setText("微信群数")
            tv_percentkey.setText("覆盖户数")
            map.put("statisticsType", "1")
            MyOkHttpUtil(this).doPost(HttpUrl.GETSTATISTICSTOTALCOUNTLIST, map, this)
        } else {
            map.put("statisticsType", "" + staticType)
            MyOkHttpUtil(this).doPost(HttpUrl.GETSTATISTICSRATESUBAREALIST, map, this)
        }
    }

    // Requests the area summary that feeds both pie charts and the time label.
    private fun getInfo() {
        val map = HashMap<String, String>()
        map.put("needAreaPath", "false")
        MyOkHttpUtil(this).doPost(HttpUrl.GETSTATISTICSBYAREA, map, this)
    }

    // Routes each response by matching the request URL it came from.
    override fun onResponse(json: String, url: String) {
        LogUtils.e("weChatData json :", json)
        when {
            url.contains(HttpUrl.GETSTATISTICSBYAREA) -> {
                val model = Gson().fromJson<BaseModel<DataModel>>(json, object : TypeToken<BaseModel<DataModel>>() {}.type)
                // With no statistics time, both the time value and its title are hidden.
                if (model.data!!.lastStatisticsTime == null) {
                    tv_time.visibility = View.GONE
                    tv_timetitle.visibility = View.GONE
                } else
                    tv_time.text = model.data!!.lastStatisticsTime
                // let only forwards the value here, with no null filtering.
                model.data!!.createGroupStatistics.let { createGroupStatistics(it) }

                model.data!!.joinGroupStatistics.let { joinGroupStatistics(it) }
            }
            url.contains(HttpUrl.GETSTATISTICSRATESUBAREALIST) or url.contains(HttpUrl.GETSTATISTICSTOTALCOUNTLIST) ->
            {
                // Stops the refresh spinner for both refresh and load-more responses.
                srl.isRefreshing = false
                // Page 1 replaces all rows and toggles the empty view: an empty or null list shows
                // ll_nothing and hides the chart and list sections.
                if (pageNo == 1) {
                    val model = Gson().fromJson<BaseModel<List<DataModel>>>(json, object : TypeToken<BaseModel<List<DataModel>>>() {}.type)
                    list = model.data as MutableList<DataModel>?
                    if (list == null || list!!.size == 0) {
                        ll_img.visibility = View.GONE
                        ll_list.visibility = View.GONE
                        ll_nothing.visibility = View.VISIBLE
                    } else {
                        ll_img.visibility = View.VISIBLE
                        ll_list.visibility = View.VISIBLE
                        ll_nothing.visibility = View.GONE
                    }
                    mAdapter.setNewData(list)
                    // Load-more stays enabled only while the server reports more pages than the
                    // one just loaded.
                    if (model.totalPage > pageNo) {
                        mAdapter.setEnableLoadMore(true)
                    } else {
                        mAdapter.setEnableLoadMore(false)
                    }
                } else {
                    // A later page appends to the existing rows and resets the adapter with the
                    // grown list.
                    val model = Gson().fromJson<BaseModel<List<DataModel>>>(json, object : TypeToken<BaseModel<List<DataModel>>>() {}.type)
                    list!!.addAll(model.data!!)
                    mAdapter.setNewData(list)
                    if (model.totalPage > pageNo) {
                        mAdapter.setEnableLoadMore(true)
                    } else {
                        mAdapter.setEnableLoadMore(false)
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun createGroupStatistics(createGroupStatistics: DataModel.CreateGroupStatistics) {
        val entries = ArrayList<PieEntry>()
        var chinaRate: Double = (createGroupStatistics.sumCount.toString() + "").toDouble() / (createGroupStatistics.totalCount.toString() + "").toDouble()
        chinaRate = 100 * chinaRate
        tvCCun.text = createGroupStatistics.sumCount.toString() + ""
        var otherRate = (100 - chinaRate.toFloat()).toDouble()
        if (otherRate < 0) otherRate = 0.toFloat().toDouble()
        val cPie = PieEntry(chinaRate.toFloat())
        val otherPie = PieEntry(otherRate.toFloat())
        val colors: ArrayList<Int> = ArrayList<Int>()
        colors.add(Color.parseColor("#FF7173"))
        colors.add(Color.parseColor("#958BFF"))
        // When both counts are 0, a single grey slice of 100 is drawn instead of the two computed
        // slices.
        if (createGroupStatistics.totalCount == 0 && createGroupStatistics.sumCount == 0) {
            entries.add(PieEntry(100.toFloat().toDouble().toFloat()))
            setData(entries, createPicChart, colorsEmpty)
        } else {
            entries.add(cPie)
            entries.add(otherPie)
            setData(entries, createPicChart, colors)
        }
        // Remaining count is totalCount - sumCount, floored at 0.
        tvUnCun.text = (if (createGroupStatistics.totalCount - createGroupStatistics.sumCount < 0) 0 else createGroupStatistics.totalCount - createGroupStatistics.sumCount).toString() + ""
        // The center text comes from the server's rate, not from the slice values, and this chart
        // does not cap it at 100. For example, rate 0.4567 shows "45.7%".
        val d = df.format(createGroupStatistics.rate * 100).toDouble()
        createPicChart.centerText = d.toString() + "%"
        createPicChart.setCenterTextSize(18f)
    }

    @SuppressLint("SetTextI18n")
    private fun joinGroupStatistics(joinGroupStatistics: DataModel.JoinGroupStatistics) {
        // Draws the joining chart the same way as the creation chart, with its own colors and text
        // views.
        val entries = ArrayList<PieEntry>()
        var chinaRate: Double = (joinGroupStatistics.sumCount.toString() + "").toDouble() / (joinGroupStatistics.totalCount.toString() + "").toDouble()
        chinaRate = 100 * chinaRate
        tvJCun.text = joinGroupStatistics.sumCount.toString() + ""
        var otherRate = (100 - chinaRate.toFloat()).toDouble()
        if (otherRate < 0) otherRate = 0.toFloat().toDouble()
        val colors: ArrayList<Int> = ArrayList<Int>()
        colors.add(Color.parseColor("#FED100"))
        colors.add(Color.parseColor("#5181FF"))
        val cPie = PieEntry(chinaRate.toFloat())
        val otherPie = PieEntry(otherRate.toFloat())
        if (joinGroupStatistics.totalCount == 0 && joinGroupStatistics.sumCount == 0) {
            entries.add(PieEntry(100.toFloat().toDouble().toFloat()))
            setData(entries, picChart, colorsEmpty)
        } else {
            entries.add(cPie)
            entries.add(otherPie)
            setData(entries, picChart, colors)
        }
        tvJUnCun.text = (if (joinGroupStatistics.totalCount - joinGroupStatistics.sumCount < 0) 0 else joinGroupStatistics.totalCount - joinGroupStatistics.sumCount).toString() + ""
        var d = 0.toDouble()
        // Unlike the creation chart, a rate above 1 is capped so the center shows 100.0%.
        d = if (joinGroupStatistics.rate > 1) {
            df.format(100.00).toDouble()
        } else {
            df.format(joinGroupStatistics.rate * 100).toDouble()
        }

        picChart.centerText = d.toString() + "%"
        picChart.setCenterTextSize(18f)
    }

    // Puts the slices on the given chart. Value text size 0 hides the slice numbers,
    // highlightValues(null) clears any earlier tap selection, and invalidate redraws the chart.
    private fun setData(entries: java.util.ArrayList<PieEntry>, picChart: PieChart, colors: ArrayList<Int>) {

        val dataSet = PieDataSet(entries, "")
        dataSet.sliceSpace = 1f
        dataSet.selectionShift = 2f
        dataSet.colors = colors
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(0f)
        data.setValueTextColor(Color.WHITE)
        picChart.data = data
        picChart.highlightValues(null)
        picChart.invalidate()

    }

    // Tap selection is enabled on the charts, but selecting and deselecting do nothing.
    override fun onNothingSelected() {

    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    // The back arrow closes the screen. Each tab restyles both buttons, sets the mode and column
    // labels, and reloads page 1.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv_wechat -> finish()
            R.id.tv_create -> {
                tv_create.setBackgroundResource(R.drawable.mix_blue_left)
                tv_create.setTextColor(Color.parseColor("#FFFFFFFF"))
                tv_enter.setBackgroundColor(0)
                tv_enter.setTextColor(Color.parseColor("#0596FF"))
                // Same rule as initView: areaType "4" switches the creation tab to count mode 3.
                if (getUserInfo("areaType") == "4") {
                    tv_countkey.setText("微信群数")
                    tv_percentkey.setText("覆盖户数")
                    staticType = 3
                } else {
                    tv_countkey.setText("已建群村数")
                    tv_percentkey.setText("建群率")
                    staticType = 1
                }
                pageNo = 1
                getList()
            }
            R.id.tv_enter -> {
                tv_enter.setBackgroundResource(R.drawable.mix_blue_right)
                tv_enter.setTextColor(Color.parseColor("#FFFFFFFF"))
                tv_create.setBackgroundColor(0)
                tv_create.setTextColor(Color.parseColor("#0596FF"))
                tv_countkey.setText("已入群户数")
                tv_percentkey.setText("入群率")
                // The joining tab always uses mode 2, whatever the areaType.
                staticType = 2
                pageNo = 1
                getList()
            }
        }

    }

}

/*
 * Shows a paged ranking of per-department scores for one area and time period, loaded by POST from
 * HttpUrl.GETSCORETOTAL_DEPT. onCreate resets pageNo and calls initView, which reads the intent
 * extras, wires the tabs, the time picker, pull-to-refresh and load-more, and then calls getInfo.
 * Every request comes back through onResponse, which replaces or extends listRank and turns
 * load-more on or off. The tab handlers, the period dialog and the refresh listener each set
 * rankingType, chooseSeason or pageNo before calling getInfo, so each request is built from that
 * shared state. Tapping a row opens IntegralPersonTotalActivity with the current filters.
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
 * 积分列表
 */
class IntegralDeptTotalActivity:BaseActivity(),View.OnClickListener,OkCallBack.MyCallBack {
    /**
     * Taken from the "areaType" string extra, or from the user info when that extra is missing or
     * empty.
     */
    private var areaType = 0
    /**
     * Sent to the server as areaId.
     */
    private var dataId = 0 //区域id
    /**
     * True only after the unit tab (rankingType 3) is chosen, and passed on to the person ranking
     * screen.
     */
    var isCurrent = false

    /**
     * Backing list for the adapter: replaced when page 1 loads and extended on later pages.
     */
    private var listRank: MutableList<IntegralTotalAreaListModel>? = ArrayList()
    /**
     * Selected tab: 1, 2 or 3. getInfo turns it into the staticsType parameter.
     */
    var rankingType=1
    /**
     * Raw period code from the intent or the dialog, sent as periodLabel.
     */
    var chooseSeason = HttpUrl.DEFAULT_TIME

    /**
     * Human-readable period that is shown in the title and passed on to the next screen.
     */
    var tvTime = HttpUrl.DEFAULT_TIME//用于显示的时间

    private var isArea=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_total)
        // Must be reset before initView, because initView sends the first request using pageNo.
        pageNo=1
        initView()
    }

    /**
     * Built during property initialisation, so it starts with the initial empty listRank. Later
     * data arrives through setNewData.
     */
    var adaprer=object : BaseQuickAdapter<IntegralTotalAreaListModel, BaseViewHolder>(R.layout.adapter_integral_total, listRank) {
        override fun convert(helper: BaseViewHolder, item: IntegralTotalAreaListModel?) {
            val tvName = helper.getView<TextView>(R.id.tv_citysta_areaname)
            val llRank = helper.getView<LinearLayout>(R.id.linear_person_rank)
            val llGone = helper.getView<LinearLayout>(R.id.linear_areagone)
            val tvScore = helper.getView<TextView>(R.id.tv_citysta_rank)

            // Visibility is set on every bind because recycled rows keep the state of their
            // previous item.
            llGone.visibility = View.GONE
            llRank.visibility = View.VISIBLE

            // The rank comes from the adapter position, not from the data, so the order the server
            // returns is the order shown. Positions 0 to 2 get medal images. Position 3 shows the
            // text "4".
            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.tv_item_rank, false)
                            .setVisible(R.id.iv_item_rank, true)
                            .setBackgroundRes(R.id.iv_item_rank, R.mipmap.no1)
                }
                1 -> {
                    helper.setVisible(R.id.tv_item_rank, false)
                            .setVisible(R.id.iv_item_rank, true)
                            .setBackgroundRes(R.id.iv_item_rank, R.mipmap.no2)
                }
                2 -> {
                    helper
                            .setVisible(R.id.tv_item_rank, false)
                            .setVisible(R.id.iv_item_rank, true)
                            .setBackgroundRes(R.id.iv_item_rank, R.mipmap.no3)
                }

                else -> {
                    helper
                            .setVisible(R.id.tv_item_rank, true)
                            .setVisible(R.id.iv_item_rank, false)
                            .setText(R.id.tv_item_rank, (helper.adapterPosition + 1).toString() + "")
                }
            }

            // The name is shown disabled and gray. Only the surrounding row responds to taps.
            tvName.isEnabled = false
            tvName.setTextColor(resources.getColor(R.color.text_gray))
            // A null item throws here.
            helper.setText(R.id.tv_citysta_areaname, item!!.deptName)
            tvScore.text = item!!.score.toString()+""

            // The listener is replaced on each bind, so it always captures the current row's item.
            // deptId is sent both as dataId and as deptId, and isArea is false.
            llRank.setOnClickListener {
                startActivity(Intent(this@IntegralDeptTotalActivity, IntegralPersonTotalActivity::class.java)
                        .putExtra("dataId", item!!.deptId)
                        .putExtra("areaType", item!!.areaType)
                        .putExtra("rankingType", rankingType)
                        .putExtra("areaName", item!!.deptName)
                        .putExtra("time", chooseSeason)
                        .putExtra("tvTime", tvTime)
                        .putExtra("isCurrent", isCurrent)
                        .putExtra("isArea", false)
                        .putExtra("deptId", item!!.deptId)
                )
            }

        }

    }

    private fun initView() {
        val tvHead = findViewById<TextView>(R.id.title_tv_city_area)
        tvHead.text="单位积分统计"

        val tvBar=findViewById<TextView>(R.id.tv_area_Bar)
        tvBar.text="单位名称"

        val tvUserArea = findViewById<TextView>(R.id.tv_citysta_areaname)
        tvUserArea.text = getUserInfo("areaName")

        // Each intent value overrides the default only when it is non-empty.
        val time = intent.getStringExtra("tvTime")
        if (!time.isNullOrEmpty()) {
            tvTime = time
        }
        val season = intent.getStringExtra("time")
        if (!season.isNullOrEmpty()) {
            chooseSeason = season
        }

        val tvTimes = findViewById<TextView>(R.id.tv_citysta_timetitle)
        tvTimes.text = tvTime
        tvTimes.setOnClickListener(this)

        // The default from the user info is evaluated and parsed even when the extra is present. A
        // non-numeric value throws NumberFormatException.
        dataId = intent.getIntExtra("dataId",getUserInfo("areaId").toInt())
        val type = intent.getStringExtra("areaType")
        if (type.isNullOrEmpty()) {
            areaType = getUserInfo("areaType").toInt()
        } else {
            areaType = type.toInt()
        }

        // This screen shows the first readkey label and hides the second.
        val tvKey = findViewById<TextView>(R.id.tv_citysta_readkey)
        tvKey.visibility = View.VISIBLE

        val tvKey2 = findViewById<TextView>(R.id.tv_citysta_readkey2)
        tvKey2.visibility = View.GONE
        findViewById<ImageView>(R.id.title_back_iv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_citysta_article).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_unit).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rlv_cityarea).layoutManager=LinearLayoutManager(this)
        // The first request is sent before the adapter is attached. The response fills the list
        // through setNewData.
        getInfo(rankingType)//获取相应的积分排行榜信息

        findViewById<RecyclerView>(R.id.rlv_cityarea).adapter=adaprer
        findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh starts again from page 1, so onResponse replaces the list
                // instead of appending.
                pageNo=1
                getInfo(rankingType)//获取相应的积分排行榜信息
            }
        })

        adaprer.setOnLoadMoreListener(object :BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // pageNo is increased before the request, so onResponse sees the page number that
                // was asked for.
                pageNo++
                getInfo(rankingType)//获取相应的积分排行榜信息
            }
        },findViewById<RecyclerView>(R.id.rlv_cityarea))
    }

    /**
     * 获取单位积分统计
     */
    private fun getInfo(rankType: Int) {
        val params = HashMap<String, String>()
        // Page size is 20.
        params["count"] = 20.toString()+""//每页数量
        params["pageNo"] = pageNo.toString()+""//分页
        if (!chooseSeason.isNullOrEmpty()) {
            // Removes the 年 and 月 characters from the period, so a display-style value is sent as
            // digits only.
            params["periodLabel"] = chooseSeason!!.replace("年", "").replace("月", "")
        }

        // rankingType 2 和 3 对应的 staticsType 互换
        if (rankingType==2){
            params["staticsType"] = 3.toString()+""
        }else if (rankingType==3){
            params["staticsType"] = 2.toString()+""
        }else{
            params["staticsType"] = rankingType.toString()+""
        }

        params["areaId"] = dataId.toString()+""
        // This activity is the callback, so the reply arrives in onResponse with the request URL.
        MyOkHttpUtil(this)
                .doPost(HttpUrl.GETSCORETOTAL_DEPT, params, this)
    }

    /**
     * 请求回调
     */
    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)

        // Only replies to the department score URL are handled here.
        if (url.contains(HttpUrl.GETSCORETOTAL_DEPT)) {
            val swipe = findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea)
            // Stops the refresh spinner whether or not any rows came back.
            swipe.isRefreshing = false

            val listType = object : TypeToken<BaseModel<List<IntegralTotalAreaListModel>>>() {}.type
            // Malformed JSON makes Gson throw here.
            val listTotal: BaseModel<List<IntegralTotalAreaListModel>> = Gson().fromJson(json, listType)
            // On page 1 the list is replaced. Null data becomes an empty list, and the empty view
            // is shown.
            if (pageNo == 1) {
                listRank = listTotal.data as MutableList<IntegralTotalAreaListModel>? ?: mutableListOf()
                if (listRank!!.isEmpty()) {
                    adaprer.setEmptyView(R.layout.view_my_article_list_empty, findViewById<RecyclerView>(R.id.rlv_cityarea))
                }
            } else {
                // Later pages are appended to the list. Null data throws here.
                listRank!!.addAll(listTotal.data!!)
            }
            adaprer.setNewData(listRank)

            // Load-more stays on only while pages remain. With totalPage 3 it is on after page 2
            // and off after page 3.
            if (listTotal.totalPage > pageNo) {
                adaprer.setEnableLoadMore(true)
            } else {
                adaprer.setEnableLoadMore(false)
            }
        }

    }

    /**
     * Each tab handler sets rankingType and resets pageNo, styles itself as selected, clears the
     * other two tabs, and sends a fresh request.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.title_back_iv_city_area -> {
                    finish()
                }

                R.id.tv_city_area -> {
                    isCurrent = false
                    rankingType=1
                    pageNo = 1
                    // The background is set before getBackground runs, and getBackground only
                    // clears the other two tabs.
                    findViewById<TextView>(R.id.tv_city_area).setBackgroundResource(R.drawable.mix_blue_left)
                    getBackground(findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_city_unit), findViewById<TextView>(R.id.tv_citysta_article))
                    getInfo(rankingType)
                }

                R.id.tv_city_unit -> {
                    isCurrent = true
                    rankingType=3
                    pageNo = 1
                    findViewById<TextView>(R.id.tv_city_unit).setBackgroundResource(R.drawable.mix_blue_right)
                    getBackground(findViewById<TextView>(R.id.tv_city_unit), findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_citysta_article))
                    getInfo(rankingType)
                }

                R.id.tv_citysta_article -> {
                    isCurrent = false
                    rankingType=2
                    pageNo = 1
                    findViewById<TextView>(R.id.tv_citysta_article).setBackgroundColor(resources.getColor(R.color.text_blue))
                    getBackground(findViewById<TextView>(R.id.tv_citysta_article), findViewById<TextView>(R.id.tv_city_area), findViewById<TextView>(R.id.tv_city_unit))
                    getInfo(rankingType)
                }

                // Tapping the time title opens a period picker and updates the title with the
                // formatted choice.
                R.id.tv_citysta_timetitle -> {
                    ChooseMouthDialog(this)
                            .setTextView(findViewById<TextView>(R.id.tv_citysta_timetitle))
                            .setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                                override fun onClickChoose(type: Int, content: String) {
                                    // Type 0 shows "综合". Type 1 adds 年. Type 2 replaces Q with 年第
                                    // and adds 季度. Type 3 splits a YYYYMM code into a
                                    // four-character year and the remaining month. Any other type
                                    // returns without changing any state.
                                    when (type) {
                                        0 -> //综合
                                            findViewById<TextView>(R.id.tv_citysta_timetitle).text = "综合"
                                        1 //年
                                        -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = """${content}年"""
                                        2 //季度
                                        -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = """${content.replace("Q", "年第")}季度"""
                                        3 //月
                                        -> {
                                            val year = content.substring(0, 4)
                                            val mouth = content.substring(4)
                                            findViewById<TextView>(R.id.tv_citysta_timetitle).text = """${year}年${mouth}月"""
                                        }
                                        else -> return
                                    }
                                    // The raw code becomes the request period. tvTime is read back
                                    // from the formatted title.
                                    chooseSeason = content
                                    tvTime = findViewById<TextView>(R.id.tv_citysta_timetitle).text.toString()
                                    // A new period starts again from page 1.
                                    pageNo = 1

                                    getInfo(rankingType)
                                }
                            })
                            .show()
                }
            }
        }
    }


    /**
     * Makes the selected tab's text white and gives the other two tabs no background and the
     * accent text colour. The caller sets the selected tab's background itself.
     */
    private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(0)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(0)
        text2.setTextColor(Color.parseColor("#0596FF"))
    }
}

/*
 * Shows content statistics for one area, with two switchable rankings: units and articles. Area
 * id, area type, name and period arrive as intent extras. Each request goes out through
 * MyOkHttpUtil with this activity as callback, and onResponse tells the three replies apart by
 * URL. The totals header fills from one reply, and the shared RecyclerView pages through whichever
 * ranking is selected. The inherited pageNo is one counter shared by both rankings and the totals
 * request, so every tab switch, refresh or period change resets it to 1 before fetching.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.ArticleRankAdapter
import hmjh.zhanyaa.com.hmjh.adapter.ContentStatisticAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_city_dept.*

class CityDeptActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    // Unit ranking rows; page 1 replaces the whole list and later pages append to it.
    private var listRank: MutableList<ContentStatisticsModel>? = null
    // Article ranking rows, kept the same way as listRank.
    private var listArticle: MutableList<ContentBaseInfoModel>? = null
    private var adapterContentStatistic: ContentStatisticAdapter? = null
    private var adapterArticleRank: ArticleRankAdapter? = null
    // Area id from the "dataId" extra, defaulting to 0, and sent as areaId in every request.
    private var dataId: Int = 0
    private var areaType: Int = 0

    private var rankingType = 1//排名类型 1：单位排名 2：文稿排名

    // Raw period value from the chooser, such as a four-digit year followed by Q and a digit. Null
    // or empty means no periodLabel filter is sent.
    private var chooseSeason: String? = null
    private var tvTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_dept)
        pageNo = 1
        initView()
    }

    private fun initView() {
        tv_dept_Bar.text="单位名称"
        // Both the "time" and "tvTime" extras must be present: the non-null tvTime field and the
        // chooseSeason!! below throw if either is missing.
        chooseSeason = intent.getStringExtra("time")
        tvTime = intent.getStringExtra("tvTime")
        tv_citysta_timetitle.text = tvTime
        tv_citysta_timetitle.setOnClickListener(this)
        title_back_iv_city.setOnClickListener {
            finish()
        }
        dataId = intent.getIntExtra("dataId", 0)
        areaType = intent.getIntExtra("areaType", 0)
        val areaName = intent.getStringExtra("areaName")
        tv_areaname_city_dept.text = areaName
        tv_city_unit_dept.setOnClickListener(this)
        tv_city_article_dept.setOnClickListener(this)

        //        把区域信息传到adapter里
        listRank = ArrayList()
        // The lists must exist before the adapters that wrap them are built.
        listArticle = ArrayList()
        rlv_citydept.layoutManager = LinearLayoutManager(this)
        adapterArticleRank = ArticleRankAdapter(listArticle!!)
        // Gets the period, area type and id so its rows can carry the current filter; setTime and
        // setTvTime keep these in sync later.
        adapterContentStatistic = ContentStatisticAdapter(true, tvTime!!, chooseSeason!!, areaType, 2, dataId, listRank!!)
        getCountInfo()
        getInfo(rankingType)
        rlv_citydept.adapter = adapterContentStatistic
        adapterArticleRank!!.setOnItemClickListener { adapter, _, i ->
            val filter = adapter.data.filterIsInstance<ContentBaseInfoModel>()
            startActivity(Intent(this, ArticleDetailWebActivity::class.java)
                    .putExtra("contentId", filter[i].contentId))
        }
        // Both adapters register load-more on the same RecyclerView; each bumps the shared pageNo
        // and fetches the ranking that rankingType currently selects.
        adapterContentStatistic!!!!.setOnLoadMoreListener({
            pageNo++
            getInfo(rankingType)!!
        }, rlv_citydept)
        adapterArticleRank!!!!.setOnLoadMoreListener({
            pageNo++
            getInfo(rankingType)!!
        }, rlv_citydept)
        // Pull-to-refresh reloads the totals and page 1 of the active ranking; each response
        // branch stops the spinner.
        swiper_citydept.setOnRefreshListener {
            pageNo = 1
            getCountInfo()
            getInfo(rankingType)!!
        }
    }

    /**
     * 获取信息 多态处理
     *
     * @param rankItemType 类型
     */
    private fun getInfo(rankItemType: Any) {
        // Paging values and the area id are sent as strings here, but as numbers in getCountInfo.
        val paramMap = HashMap<String, Any>()
        paramMap["count"] = "20"
        paramMap["pageNo"] = pageNo.toString()
        paramMap["currentArea"] = true
        paramMap["areaId"] = dataId.toString()
        if (chooseSeason != null && chooseSeason!!.isNotEmpty()) {
            // Strips the year and month characters, so a label made of a year, 年, a month and 月
            // becomes just its digits.
            paramMap["periodLabel"] = chooseSeason!!.replace("年", "").replace("月", "")
        }
        // rankItemType is Any, so only Int 1 or 2 match; any other value sends no request.
        if (rankItemType == 1) {//            单位
            MyOkHttpUtil(this)
                    .doPost(HttpUrl.GETUNITLISTBUUNIT, paramMap, this)
        } else if (rankItemType == 2) {//            文稿
            MyOkHttpUtil(this)
                    .doPost(HttpUrl.GETARTICLELIST, paramMap, this)
        }
    }

    /**
     * 获取统计数据
     */
    private fun getCountInfo() {
        val paramMap = HashMap<String, Any>()
        paramMap["count"] = "20"
        paramMap["needpath"] = true
        // needpath is set only for the totals request.
        paramMap["pageNo"] = pageNo
        paramMap["areaId"] = dataId
        paramMap["currentArea"] = true
        if (chooseSeason != null && chooseSeason!!.isNotEmpty()) {
            paramMap["periodLabel"] = chooseSeason!!.replace("年", "").replace("月", "")
        }
        MyOkHttpUtil(this)
                .doPost(HttpUrl.GETTOPCOUNTBUAREA, paramMap, this@CityDeptActivity)
    }

    override fun onClick(v: View?) {
        if (v == null) return
        // The two tab cases differ only in styling, header text, adapter and rankingType. Neither
        // one refetches the totals, because they don't depend on the tab.
        when (v.id) {
            R.id.tv_city_unit_dept -> {
                tv_city_unit_dept.setBackgroundResource(R.drawable.mix_blue_left)
                tv_city_unit_dept.setTextColor(Color.parseColor("#ffffff"))
                tv_city_article_dept.setBackgroundColor(Color.TRANSPARENT)
                tv_city_article_dept.setTextColor(Color.parseColor("#0596FF"))
                tv_dept_Bar.text="单位名称"
                // The count column is shown only for the unit ranking.
                tv_city_article_count.visibility = View.VISIBLE
                rlv_citydept.adapter = adapterContentStatistic
                rankingType = 1
                pageNo = 1
                getInfo(rankingType)
            }
            R.id.tv_city_article_dept -> {
                tv_city_article_dept.setBackgroundResource(R.drawable.mix_blue_right)
                tv_city_article_dept.setTextColor(Color.parseColor("#ffffff"))
                tv_city_unit_dept.setBackgroundColor(Color.TRANSPARENT)
                tv_city_unit_dept.setTextColor(Color.parseColor("#0596FF"))
                tv_dept_Bar.text="文稿标题"
                tv_city_article_count.visibility = View.GONE
                rlv_citydept.adapter = adapterArticleRank
                rankingType = 2
                pageNo = 1
                getInfo(rankingType)
            }
            R.id.tv_citysta_timetitle -> ChooseMouthDialog(this)
                    .setTextView(tv_citysta_timetitle)
                    .setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener{
                        override fun onClickChoose(type: Int, content: String) {
                            // chooseSeason is set before the type check, so an unknown type
                            // returns with it changed but without relabelling or reloading.
                            chooseSeason = content
                            when {
                                type == 0 -> tv_citysta_timetitle.text = "综合"
                                type == 1 -> tv_citysta_timetitle.text = content + "年"
                                // Turns Q into 年第 and appends 季度, so a year, Q and a digit reads
                                // as that year's numbered quarter.
                                type == 2 -> tv_citysta_timetitle.text =content.replace("Q","年第") + "季度"
                                // Treats the first four characters as the year and the rest as the
                                // month.
                                type == 3 -> tv_citysta_timetitle.text = content.substring(0,4) + "年" + content.substring(4) + "月"
                                else -> return
                            }

                            chooseSeason = content
                            // The displayed label is read back so that the adapter gets exactly
                            // what the title shows.
                            tvTime = tv_citysta_timetitle!!.text.toString()
                            adapterContentStatistic!!.setTime(chooseSeason!!)
                            adapterContentStatistic!!.setTvTime(tvTime!!)
                            pageNo = 1
                            // Both the ranking and the totals reload from page 1 under the new
                            // period.
                            getInfo(rankingType)
                            getCountInfo()
                        }
                    })
                    .show()
        }
    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city dept json is ", json)
        if (url.contains(HttpUrl.GETTOPCOUNTBUAREA)) {
            swiper_citydept.isRefreshing = false
            val resultInfoModel = Gson().fromJson<ContentStatisticsModel>(json, ContentStatisticsModel::class.java)
            // The !! on resultInfo throws if the reply has none; the totals stay unchanged unless
            // the code is "200" and data is present.
            if (resultInfoModel!!.resultInfo!!.resultCode == "200" && resultInfoModel.data != null) {
                tv_article_count_city_dept.text = Utils.toNum(resultInfoModel.data!!.totalCount)//文稿数
                tv_sharecount_dept.text = Utils.toNum(resultInfoModel!!.data!!.shareCount)//分享量

                tv_readcount_city_dept.text = Utils.toNum(resultInfoModel.data!!.totalReadCount)//阅读量
            }
        } else if (url.contains(HttpUrl.GETUNITLISTBUUNIT)) {
            swiper_citydept.isRefreshing = false
            val resultInfoModel = Gson().fromJson<BaseModel<List<ContentStatisticsModel>>>(json, object : TypeToken<BaseModel<List<ContentStatisticsModel>>>() {

            }.type)!!
            if (pageNo == 1) {
                // On page 1 a null data becomes a fresh empty list, and the empty view is
                // attached.
                listRank = resultInfoModel.data as MutableList<ContentStatisticsModel>? ?: ArrayList()
                if (listRank!!.isEmpty() || listRank!!.size == 0) {
                    adapterContentStatistic!!.setEmptyView(R.layout.view_my_article_list_empty, rlv_citydept)
                }
            } else {
                // Later pages append; a null data here throws.
                listRank!!.addAll(resultInfoModel.data!!)
            }
            adapterContentStatistic!!.setNewData(listRank)
            // Load-more stays on only while pages remain: with totalPage 3, pageNo 2 keeps it on
            // and pageNo 3 turns it off.
            if (resultInfoModel.totalPage > pageNo) {
                adapterContentStatistic!!!!.setEnableLoadMore(true)
            } else {
                //                    已经加载完所有数据
                adapterContentStatistic!!!!.setEnableLoadMore(false)
            }
        } else if (url.contains(HttpUrl.GETARTICLELIST)) {
            swiper_citydept.isRefreshing = false
            val resultInfoModel = Gson().fromJson<BaseModel<List<ContentBaseInfoModel>>>(json, object : TypeToken<BaseModel<List<ContentBaseInfoModel>>>() {

            }.type)!!
            if (pageNo == 1) {
                // Same page-1 rule as the unit branch: null data becomes an empty list and shows
                // the empty view.
                listArticle = (resultInfoModel.data as MutableList<ContentBaseInfoModel>?) ?: ArrayList()
                if (listArticle == null || listArticle!!.size == 0) {
                    adapterArticleRank!!.setEmptyView(R.layout.view_my_article_list_empty, rlv_citydept)
                }
            } else {
                listArticle!!.addAll(resultInfoModel.data!!)
            }
            adapterArticleRank!!.setNewData(listArticle)
            // Same paging rule as the unit ranking, checked against the shared pageNo.
            if (resultInfoModel.totalPage > pageNo) {
                adapterArticleRank!!!!.setEnableLoadMore(true)
            } else {
                //                    已经加载完所有数据
                adapterArticleRank!!!!.setEnableLoadMore(false)
            }
        }
    }
}

/*
 * Shows one region's content statistics: three totals at the top and a paged ranking below, which
 * can list the region's sub-areas, its units or its articles for a chosen period. The launching
 * Intent supplies the period, its label, the area id and the area name. getCountInfo fetches the
 * totals and getInfo fetches one page of the list that rankItemType selects; both post through
 * MyOkHttpUtil with this activity as the callback. onResponse picks the handler by matching the
 * reply's url, fills listRank or listArticle, and turns load-more on or off by comparing totalPage
 * with pageNo. The inherited pageNo is shared by all three lists, so each tab switch, refresh or
 * period change resets it to 1 before fetching.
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
import com.chad.library.adapter.base.BaseQuickAdapter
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

import java.util.ArrayList
import java.util.HashMap

/**
 * Implements OkCallBack.MyCallBack so that the reply to every request made here comes back through
 * onResponse.
 */
class CityAreaActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Holds the area or unit ranking shown by adapterContentStatistic. It is replaced when page 1
     * arrives, extended on later pages, and then passed back to the adapter through setNewData.
     */
    private var listRank: MutableList<ContentStatisticsModel>? = null
    private var adapterContentStatistic: ContentStatisticAdapter? = null

    private var rankingType: Int = 0
    private var areaType: Int = 0
    private var dataId: Int = 0
    private var typeId: Int = 1 //0单位 1地区
    private var rankItemType: Int = 1//1地区 2单位 3文稿
    /**
     * Holds the raw period value. initView overwrites this default with the "time" extra, and the
     * period dialog overwrites it again.
     */
    private var chooseSeason: String? = HttpUrl.DEFAULT_TIME

    private var listArticle: MutableList<ContentBaseInfoModel>? = null
    private var adaprerArticleRank: ArticleRankAdapter? = null

    /**
     * The readable period label. It is shown in the title and passed on to ContentStatisticAdapter
     * and CityArticleListActivity.
     */
    private var tvTime: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_area)
        // pageNo comes from BaseActivity, so both requests below start from the first page.
        pageNo = 1
        initView()
    }

    private fun initView() {
        // The Intent must carry "time" and "tvTime". The adapter built below dereferences
        // chooseSeason with !!, and tvTime is a non-null String property.
        chooseSeason = intent.getStringExtra("time")
        tvTime = intent.getStringExtra("tvTime")
        findViewById<TextView>(R.id.tv_citysta_timetitle).text = tvTime
        findViewById<TextView>(R.id.tv_citysta_timetitle).setOnClickListener(this)


        dataId = intent.getIntExtra("dataId", 0)
        areaType = intent.getIntExtra("areaType", 0)
        rankingType = intent.getIntExtra("rankingType", 0)
        val areaName = intent.getStringExtra("areaName")
        intent.getIntExtra("deptId", 0)
        findViewById<ImageView>(R.id.title_back_iv_city_area).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_unit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_article).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_areaname_city_area).text = areaName
        listRank = ArrayList()
        listArticle = ArrayList()
        findViewById<RecyclerView>(R.id.rlv_cityarea).layoutManager = LinearLayoutManager(this)
        // Both adapters wrap the initial empty lists. Responses later replace their data through
        // setNewData, so the adapters are never rebuilt.
        adaprerArticleRank = ArticleRankAdapter(listArticle!!)
        adapterContentStatistic = ContentStatisticAdapter(false, tvTime, chooseSeason!!, areaType, typeId, dataId, listRank!!)
        // The totals request and the first ranking request go out together. rankItemType starts at
        // 1, so the screen opens on the area ranking.
        this.getCountInfo()
        this.getInfo(rankItemType)
        //区域列表recycleview设置adapter和itemclick
        findViewById<RecyclerView>(R.id.rlv_cityarea).adapter = adapterContentStatistic
        // Opens the article list for the tapped area or unit. It forwards the period, its label
        // and rankItemType, which tells the next screen whether dataId names an area (1) or a unit
        // (2).
        adapterContentStatistic!!.setOnItemClickListener { adapter, view, position ->
            val rankList = adapter.data as MutableList<ContentStatisticsModel>

            startActivity(Intent(this, CityArticleListActivity::class.java)
                    .putExtra("dataId", rankList[position].dataId)
                    .putExtra("name", rankList[position].name)
                    .putExtra("time", chooseSeason).putExtra("tvTime", tvTime)
                    .putExtra("typeId", rankItemType))
        }
        //文稿列表adapter和itemclick
        adaprerArticleRank!!.setOnItemClickListener { adapter, view, position ->
            val articleList = adapter.data as MutableList<ContentBaseInfoModel>
            // An article row opens the article's detail page, identified only by its contentId.
            val intent = Intent(this, ArticleDetailWebActivity::class.java)
            intent.putExtra("contentId", articleList[position].contentId)
            this.startActivity(intent)
        }
        //刷新
        findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            // A pull to refresh reloads the totals and page 1 of the active list. Every response
            // branch clears the spinner, whichever reply arrives first.
            override fun onRefresh() {
                pageNo = 1
                getCountInfo()
                getInfo(rankItemType)
            }

        })
        //加载更多
        if (rankingType == 3) {
            // Load-more advances the shared pageNo and asks for the next page of whichever list
            // rankItemType selects. The listener is bound to the same RecyclerView that the
            // statistic adapter uses.
            adaprerArticleRank!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    pageNo++
                    getInfo(rankItemType)
                }

            }, findViewById(R.id.rlv_cityarea))
        } else {
            adaprerArticleRank!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    pageNo++
                    getInfo(rankItemType)
                }
            }, findViewById(R.id.rlv_cityarea))
        }
        // The statistic adapter's load-more follows the same rule, so paging continues whether it
        // shows areas or units.
        adapterContentStatistic!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                pageNo++
                getInfo(rankItemType)
            }
        }, findViewById<View>(R.id.rlv_cityarea) as RecyclerView)

    }

    /**
     * Builds the totals request for areaId = dataId. The request asks for 20 items per page and
     * sends pageNo as an Int, while getInfo sends it as a String.
     */
    private fun getCountInfo() {
        val mapCount = HashMap<String, Any>()
        mapCount["count"] = "20"
        mapCount["needpath"] = true
        mapCount["pageNo"] = pageNo
        mapCount["areaId"] = dataId
        // A null or empty period leaves periodLabel out of the request altogether.
        if (!chooseSeason.isNullOrEmpty()) {
            // Strips the year (年) and month (月) characters, so "2019年3月" is sent as "20193". A
            // value without those characters is sent unchanged.
            val time = chooseSeason!!.replace("年", "").replace("月", "")
            mapCount["periodLabel"] = time
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETTOPCOUNTBUAREA, mapCount, this)
    }

    /**
     * Sends one page request of 20 for the given list type: 1 asks for areas, 2 for units and 3
     * for articles. Any other value sends nothing.
     */
    private fun getInfo(rankType: Int) {
        val map = HashMap<String, Any>()
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        map["areaId"] = dataId.toString()
        if (!chooseSeason.isNullOrEmpty()) {
            val time = chooseSeason!!.replace("年", "").replace("月", "")
            map["periodLabel"] = time
        }
        when (rankType) {
            1 -> {
                MyOkHttpUtil(this).doPost(HttpUrl.GETAREALIST, map, this)
            }
            2 -> {
                MyOkHttpUtil(this).doPost(HttpUrl.GETUNITLISTBUUNIT, map, this)
            }
            3 -> {
                MyOkHttpUtil(this).doPost(HttpUrl.GETARTICLELIST, map, this)
            }
        }
    }

    /**
     * Each reply is routed by checking which endpoint constant its url contains, testing the area
     * or unit lists first, then the totals, then the articles. A url that matches none of them is
     * ignored.
     */
    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        if (url.contains(HttpUrl.GETAREALIST) || url.contains(HttpUrl.GETUNITLISTBUUNIT)) {  //地区和单位的排行列表
            findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing = false
            val model = Gson().fromJson<BaseModel<List<ContentStatisticsModel>>>(json,
                    object : TypeToken<BaseModel<List<ContentStatisticsModel>>>() {

                    }.type)
            if (pageNo == 1) {
                // On page 1, null data becomes an empty list, and an empty result shows the empty
                // view instead of rows.
                listRank = model.data as MutableList<ContentStatisticsModel>? ?: ArrayList()
                if (listRank!!.isEmpty() || listRank!!.size == 0) {
                    adapterContentStatistic!!.setEmptyView(R.layout.view_my_article_list_empty,
                            findViewById(R.id.rlv_cityarea))
                }

            } else {
                // A later page is appended to the rows already loaded, and this path needs
                // model.data to be non-null.
                listRank!!.addAll(model.data!!)
            }
            adapterContentStatistic!!.setNewData(listRank)
            //判断是否需要加载
            if (model.totalPage > pageNo) {
                // Load-more stays on while pages remain. For example, with totalPage 3 it is
                // enabled at pageNo 2 and disabled at pageNo 3.
                adapterContentStatistic!!.setEnableLoadMore(true)
            } else {
                adapterContentStatistic!!.setEnableLoadMore(false)
            }
        } else if (url.contains(HttpUrl.GETTOPCOUNTBUAREA)) {
            findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing = false
            // The totals reply is parsed as a single ContentStatisticsModel whose nested data
            // holds the counts. The three text views change only when resultCode is "200" and data
            // is present.
            val model = Gson().fromJson(json, ContentStatisticsModel::class.java)
            if (model.resultInfo!!.resultCode == "200" && model.data != null) {
                findViewById<TextView>(R.id.tv_article_count_city_area).text = Utils.toNum(model.data!!.totalCount)
                findViewById<TextView>(R.id.tv_sharecount).text = Utils.toNum(model.data!!.shareCount)
                findViewById<TextView>(R.id.tv_readcount_city_area).text = Utils.toNum(model.data!!.totalReadCount)
            }
        } else if (url.contains(HttpUrl.GETARTICLELIST)) {
            findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing = false
            val model = Gson().fromJson<BaseModel<List<ContentBaseInfoModel>>>(json,
                    object : TypeToken<BaseModel<List<ContentBaseInfoModel>>>() {

                    }.type)
            if (pageNo == 1) {
                // Unlike the ranking branch, null data here leaves listArticle null, and the empty
                // view is shown.
                listArticle = model.data as MutableList<ContentBaseInfoModel>?
                if (listArticle == null || listArticle!!.size == 0) {
                    adaprerArticleRank!!.setEmptyView(R.layout.view_my_article_list_empty,
                            findViewById(R.id.rlv_cityarea))
                }
            } else {
                listArticle!!.addAll(model.data!!)
            }
            adaprerArticleRank!!.setNewData(listArticle)
            //判断是否需要加载
            if (model.totalPage > pageNo) {
                adaprerArticleRank!!.setEnableLoadMore(true)
            } else {
                adaprerArticleRank!!.setEnableLoadMore(false)
            }
        }
    }


    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.title_back_iv_city_area -> finish()
                //点击单位时：
                R.id.tv_city_unit -> {
                    // Switching to units resets paging, sets typeId 0 for the adapter and
                    // rankItemType 2 for requests, and relabels the header column. It then
                    // reattaches the statistic adapter, because the article tab may have swapped
                    // it out.
                    pageNo = 1
                    typeId = 0
                    rankItemType = 2
                    //替换文本
                    findViewById<TextView>(R.id.tv_area_Bar).text = "单位名称"
                    findViewById<TextView>(R.id.tv_city_article_count).visibility = View.VISIBLE
                    adapterContentStatistic!!.setTypeId(typeId)
                    findViewById<RecyclerView>(R.id.rlv_cityarea).adapter = adapterContentStatistic
                    //替换按钮背景颜色
                    findViewById<TextView>(R.id.tv_city_unit).setBackgroundColor(Color.parseColor("#0596FF"))
                    // The unit tab is the middle tab, so it gets a flat blue fill, while the end
                    // tabs use the rounded drawables.
                    getBackground(findViewById(R.id.tv_city_unit), findViewById(R.id.tv_city_area), findViewById(R.id.tv_city_article))
                    this.getInfo(rankItemType)
                }
                R.id.tv_city_area -> {
                    pageNo = 1
                    typeId = 1
                    rankItemType = 1
                    findViewById<TextView>(R.id.tv_area_Bar).text = "区域名称"
                    findViewById<TextView>(R.id.tv_city_article_count).visibility = View.VISIBLE
                    adapterContentStatistic!!.setTypeId(typeId)
                    findViewById<RecyclerView>(R.id.rlv_cityarea).adapter = adapterContentStatistic
                    // The area tab uses the left-rounded blue drawable and the article tab uses
                    // the right-rounded one.
                    findViewById<TextView>(R.id.tv_city_area).setBackgroundResource(R.drawable.mix_blue_left)
                    getBackground(findViewById(R.id.tv_city_area), findViewById(R.id.tv_city_unit), findViewById(R.id.tv_city_article))
                    // Only the area tab pushes the current period and label into the statistic
                    // adapter. The unit tab reuses whatever the adapter already holds.
                    adapterContentStatistic!!.setTime(chooseSeason!!)
                    adapterContentStatistic!!.setTvTime(tvTime)
                    this.getInfo(rankItemType)
                }
                // The article tab swaps in the article adapter, hides the count column and fetches
                // page 1 of articles. typeId is left as it was.
                R.id.tv_city_article -> {
                    pageNo = 1
                    rankItemType = 3
                    findViewById<TextView>(R.id.tv_area_Bar).text = "文稿标题"
                    findViewById<TextView>(R.id.tv_city_article_count).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rlv_cityarea).adapter = adaprerArticleRank
                    findViewById<TextView>(R.id.tv_city_article).setBackgroundResource(R.drawable.mix_blue_right)
                    getBackground(findViewById(R.id.tv_city_article), findViewById(R.id.tv_city_area), findViewById(R.id.tv_city_unit))
                    this.getInfo(rankItemType)
                }

                R.id.tv_citysta_timetitle -> {
                    // The dialog is bound to the title view and reports the chosen period type
                    // together with its raw content.
                    val chooseMouthDialog = ChooseMouthDialog(this)
                    chooseMouthDialog.setTextView(findViewById(R.id.tv_citysta_timetitle)).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                        override fun onClickChoose(type: Int, content: String) {
                            // chooseSeason is set before the type is checked, so an unknown type
                            // keeps the new value but returns before the relabel and the refetch.
                            chooseSeason = content
                            // Builds the label from the content. Type 1 turns "2019" into "2019年",
                            // type 2 turns "2019Q1" into "2019年第1季度", type 3 turns "201903" into
                            // "2019年03月", and type 0 shows "综合".
                            when (type) {
                                0 -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = "综合"
                                1 -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = "${content}年"
                                2 -> findViewById<TextView>(R.id.tv_citysta_timetitle).text = content.replace("Q", "年第") + "季度"
                                3 -> {
                                    // Type 3 content must be at least four characters long. The
                                    // first four are the year and the rest is the month.
                                    val year = content.substring(0, 4)
                                    val month = content.substring(4)
                                    findViewById<TextView>(R.id.tv_citysta_timetitle).text = "$year" + "年" + month + "月"
                                }
                                else -> return
                            }
                            chooseSeason = content
                            // tvTime is read back from the displayed title, so later screens
                            // receive the same formatted label the user sees.
                            tvTime = findViewById<TextView>(R.id.tv_citysta_timetitle).text.toString()
                            pageNo = 1
                            // After a period change, the totals and the active list reload from
                            // the first page.
                            getInfo(rankItemType)
                            getCountInfo()
                        }

                    }).show()
                }
            }
        }
    }

    /**
     * The first argument is the selected tab: its text turns white, and its caller has already set
     * its background. The other two lose their background and get blue text.
     */
    private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(Color.TRANSPARENT)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(Color.TRANSPARENT)
        text2.setTextColor(Color.parseColor("#0596FF"))
    }


}

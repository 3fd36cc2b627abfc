/*
 * Shows a paged list of share-completion statistics for one content item, grouped by area or by
 * unit, with two header tabs to switch between them. Intent extras fix the area, content and
 * period. Each tab click, pull-to-refresh or load-more sets the shared pageNo and calls getInfo,
 * which posts to the area or dept endpoint that type selects. onResponse picks its branch by the
 * reply URL, replaces the list on page 1 or appends on later pages, and turns load-more on while
 * totalPage exceeds pageNo. A second branch fills the article-rank adapter the same way.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.ArticleRankAdapter
import hmjh.zhanyaa.com.hmjh.adapter.ContentStatisticPercentAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_article_share_detail.*

/**
 * 文章统计详情——区域、单位列表分享
 */
class ArticleDetailSharePercentActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    private var adaprerArticleRank: ArticleRankAdapter? = null
    private lateinit var listArticle: MutableList<ContentBaseInfoModel>

    private var adapterContentStatistic: ContentStatisticPercentAdapter? = null
    private lateinit var listRank: MutableList<ContentStatisticsModel>

    // Selects both the endpoint in getInfo and the adapter's display mode through setAreaType, so
    // the two must change together.
    private var type: Int = 0 // 0：区域，1：单位
    // Period from the "time" extra. It may be null. getInfo strips 年 and 月 before sending, so
    // "2019年05月" goes out as "201905".
    private var chooseSeason: String? = null
    private var areaId: String = ""
    private var contentId: String = ""

    private var areaName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_share_detail)
        pageNo = 1
        initView()
    }

    override fun onClick(v: View?) {
        // Both tabs reset pageNo to 1 before fetching, so onResponse replaces the list instead of
        // appending the other grouping's rows to it.
        when (v?.id) {
            R.id.title_back_iv_city_area -> finish()
            R.id.tv_city_area -> {
                pageNo = 1
                type = 0
                adapterContentStatistic!!.setAreaType(type)
                tv_citysta_readkey.visibility = View.VISIBLE
                tv_area_Bar.text = "区域名称"
                rlv_cityarea.adapter = adapterContentStatistic
                tv_city_area.setBackgroundResource(R.drawable.mix_blue_left)
                getBackground(tv_city_area, tv_city_unit, tv_city_article) //调整按钮样式
                getInfo() //获取数据
            }
            R.id.tv_city_unit -> {
                pageNo = 1
                type = 1
                adapterContentStatistic!!.setAreaType(type)
                // The completion-rate column header shows only for areas and is hidden for units.
                tv_citysta_readkey.visibility = View.GONE
                tv_area_Bar.text = "单位名称"
                rlv_cityarea.adapter = adapterContentStatistic
                tv_city_unit.setBackgroundResource(R.drawable.mix_blue_right)
                getBackground(tv_city_unit, tv_city_area, tv_city_article) //调整按钮样式
                getInfo() //获取数据
            }
        }
    }

    private fun initView() {
        tv_citysta_readkey.text="分享完成率"
        tv_citysta_readkey.visibility = View.VISIBLE
        // These three values are stored in non-null Strings, so the launching Intent must supply
        // areaName, areaId and contentId. Only "time" may be missing.
        areaName = intent.getStringExtra("areaName")
        areaId = intent.getStringExtra("areaId")
        contentId = intent.getStringExtra("contentId")
        chooseSeason = intent.getStringExtra("time")
        title_back_iv_city_area.setOnClickListener(this)
        tv_city_area.setOnClickListener(this)
        tv_city_unit.setOnClickListener(this)
        tv_city_article.setOnClickListener(this)
        tv_areaname_city_area.text = areaName
        listRank = arrayListOf()
        listArticle = arrayListOf()
        rlv_cityarea.layoutManager = LinearLayoutManager(this)
        adaprerArticleRank = ArticleRankAdapter(listArticle)
        // The adapter receives this first listRank instance, but onResponse later assigns a new
        // list to listRank, so it also pushes each result through mylist and setNewData.
        adapterContentStatistic = ContentStatisticPercentAdapter(chooseSeason, listRank, areaName, contentId)

        getInfo()

        rlv_cityarea.adapter = adapterContentStatistic
        adaprerArticleRank!!.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Reads the clicked row from the adapter's current data, not from listArticle, so
                // the position matches what is displayed.
                val list = adapter.data as MutableList<ContentBaseInfoModel>
                startActivity(Intent(this@ArticleDetailSharePercentActivity, ArticleDetailWebActivity::class.java).putExtra("contentId", list[i].contentId))
            }

        })

        // A refresh restarts at page 1, so the response replaces the list. onResponse stops the
        // spinner.
        swiper_cityarea.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                getInfo() //刷新数据
            }
        })

        adapterContentStatistic!!.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // pageNo advances before the request. With count 20, page 2 asks for rows 21 to
                // 40, and onResponse appends them.
                pageNo++ //翻页
                getInfo() //加载数据
            }
        }, rlv_cityarea)
    }

    /**
     * 获取数据
     */
    private fun getInfo() {
        val map = HashMap<String, String>()
        // Page size sent to the server, and the step that load-more advances by.
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        map["areaId"] = areaId.toString()
        map["contentId"] = contentId.toString()
        // periodLabel is sent only when a period was chosen, so a null or empty season leaves it
        // out entirely.
        if (chooseSeason != null && !chooseSeason!!.isEmpty()) {
            map["periodLabel"] = chooseSeason!!.replace("年", "").replace("月", "")
        }

        val url = if (type == 0) {
            HttpUrl.GET_ARTICALDETAIL_AREA
        } else {
            HttpUrl.GET_ARTICALDETAIL_DEPT
        }

        // A new helper for each request, with this activity as the callback, so the reply comes
        // back to onResponse along with its URL.
        val myOkHttpUtil = MyOkHttpUtil(this)
        myOkHttpUtil.doPost(url, map, this)
    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        // Both statistics endpoints share one parser, because the area and unit replies have the
        // same ContentStatisticsModel shape.
        if (url.contains(HttpUrl.GET_ARTICALDETAIL_AREA) || url.contains(HttpUrl.GET_ARTICALDETAIL_DEPT)) { //区域、单位统计列表
            swiper_cityarea.isRefreshing = false
            val baseModel: BaseModel<List<ContentStatisticsModel>> = Gson().fromJson(json, object : TypeToken<BaseModel<List<ContentStatisticsModel>>>() {}.type)
            // On page 1 the parsed data becomes listRank itself. The cast needs data to be
            // non-null and a mutable list, such as the ArrayList that Gson builds for List fields.
            if (pageNo==1){
                listRank=baseModel.data as MutableList<ContentStatisticsModel>
                // The empty view is set only for an empty first page. An empty later page just
                // adds nothing.
                if (listRank.isEmpty())adapterContentStatistic!!.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
            }else{
                listRank.addAll(baseModel.data!!)
            }
            adapterContentStatistic!!.mylist = listRank
            adapterContentStatistic!!.setNewData(listRank)
            // With totalPage 3, pages 1 and 2 keep load-more on, and page 3 turns it off.
            if (baseModel.totalPage > pageNo) {
                adapterContentStatistic!!.setEnableLoadMore(true)
            } else {
                adapterContentStatistic!!.setEnableLoadMore(false)
            }
        } else if (url.contains(HttpUrl.GETARTICLELIST)) {//文章列表
            swiper_cityarea.isRefreshing = false
            val baseModel: BaseModel<List<ContentBaseInfoModel>> = Gson().fromJson(json, object : TypeToken<BaseModel<List<ContentBaseInfoModel>>>() {}.type)
            if (pageNo == 1) {
                listArticle = baseModel.data as MutableList<ContentBaseInfoModel>
                if (listArticle.isEmpty()) {
                    adaprerArticleRank!!.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            } else {
                listArticle.addAll(baseModel.data!!)
            }
            // Same replace-or-append paging as the statistics branch, applied to the article list.
            adaprerArticleRank!!.setNewData(listArticle)
            if (baseModel.totalPage > pageNo) {
                adaprerArticleRank!!.setEnableLoadMore(true)
            } else {
                adaprerArticleRank!!.setEnableLoadMore(false)
            }
        }
    }

    /**
     * 修改控件背景和文字颜色
     */
    private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
        // The selected tab gets white text, and the caller sets its blue background. The other two
        // tabs become transparent with blue text, so whichever tab is passed first is shown as
        // active.
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(Color.TRANSPARENT)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(Color.TRANSPARENT)
        text2.setTextColor(Color.parseColor("#0596FF"))
    }
}

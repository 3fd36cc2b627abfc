/*
 * Shows a paged ranking of content statistics for one area and content item, switchable between an
 * area view and a department view. Intent extras set the area, content and period filters, and
 * getInfo posts a page request whose reply comes back through onResponse. onResponse parses the
 * JSON and either replaces the list (page 1) or appends to it, then turns load-more on or off. The
 * inherited pageNo and the type field are shared state: refresh, load-more and tab clicks change
 * them before calling getInfo, and they decide the endpoint and whether a reply replaces or
 * appends.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.ArticleRankAdapter
import hmjh.zhanyaa.com.hmjh.adapter.ContentStatisticAdapter1
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_article_share_detail.*

class ArticleDetailShareActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    private var areaId: String = ""
    private var areaName: String = ""
    private var listRank: MutableList<ContentStatisticsModel>? = null
    private var listArticle: MutableList<ContentBaseInfoModel>? = null
    private var adapterContentStatistic: ContentStatisticAdapter1? = null
    private var contentId: String = ""
    private var adaprerArticleRank: ArticleRankAdapter? = null
    // getInfo reads this to pick the endpoint, and onClick passes it to the statistics adapter
    // through setAreaType.
    private var type = 0//0区域1科室
    private var chooseSeason: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_share_detail)
        pageNo = 1
        initView()
    }

    private fun initView() {
        // These four extras are assigned to non-null String fields, so the launching Intent must
        // supply all of them, or the assignment throws.
        areaName = intent.getStringExtra("areaName")
        areaId = intent.getStringExtra("areaId")
        contentId = intent.getStringExtra("contentId")
        chooseSeason = intent.getStringExtra("time")

        title_back_iv_city_area.setOnClickListener(this)
        tv_city_area.setOnClickListener(this)
        tv_city_unit.setOnClickListener(this)
        tv_city_article.setOnClickListener(this)
        tv_areaname_city_area.text = areaName

        listRank = ArrayList()
        listArticle = ArrayList()
        rlv_cityarea.layoutManager = LinearLayoutManager(this)
        adaprerArticleRank = ArticleRankAdapter(listArticle!!)
        adapterContentStatistic = ContentStatisticAdapter1(chooseSeason, listRank!!, areaName, contentId)
        getInfo()
        rlv_cityarea.adapter = adapterContentStatistic

       // Opens the web detail screen for the tapped row, passing that row's contentId.
       adaprerArticleRank!!.setOnItemClickListener { adapter, view, position ->


            val articleinfo=adapter.data as MutableList<ContentBaseInfoModel>
            startActivity(Intent(this@ArticleDetailShareActivity,ArticleDetailWebActivity::class.java).putExtra("contentId",articleinfo[position].contentId))
       }

        // Pull-to-refresh goes back to page 1, so onResponse replaces the list instead of
        // appending.
        swiper_cityarea.setOnRefreshListener {
            pageNo = 1
            getInfo()
        }

        // pageNo is incremented before the request, and any page above 1 is appended in
        // onResponse.
        adapterContentStatistic!!.setOnLoadMoreListener({
            pageNo++
            getInfo()
        }, rlv_cityarea)

    }

    private fun getInfo() {
        val hasMap = HashMap<String, String>()
        // Pages hold 20 rows. pageNo and type must already be set, because they shape the request
        // and the URL.
        hasMap["count"] = "20"
        hasMap["pageNo"] = "" + pageNo
        hasMap["areaId"] = areaId
        hasMap["contentId"] = contentId
        // The period filter is sent only when one was chosen. Stripping 年 and 月 turns a label like
        // "A年B月" into "AB".
        if (chooseSeason != null&&chooseSeason!!.isNotEmpty()){
            hasMap["periodLabel"] = chooseSeason!!.replace("年","").replace("月","")
        }

        val url = if (type == 0) HttpUrl.GET_ARTICALDETAIL_AREA else HttpUrl.GET_ARTICALDETAIL_DEPT
        MyOkHttpUtil(this).doPost(url, hasMap, this)
    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        // The reply is routed by the URL it came from, so one callback can serve several
        // endpoints.
        if (url.contains(HttpUrl.GET_ARTICALDETAIL_AREA) || url.contains(HttpUrl.GET_ARTICALDETAIL_DEPT)) {
            swiper_cityarea.isRefreshing = false
            val model = Gson().fromJson<BaseModel<List<ContentStatisticsModel>>>(json, object : TypeToken<BaseModel<List<ContentStatisticsModel>>>() {}.type)
            if (pageNo == 1) {
                // On the first page, null data becomes an empty list and the empty view is shown.
                listRank = model.data as MutableList<ContentStatisticsModel>? ?: ArrayList()
                if (listRank!!.isEmpty() || listRank!!.size == 0) {
                    adapterContentStatistic!!.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            } else {
                // Later pages are appended to the list that is already held, which keeps earlier
                // rows.
                listRank!!.addAll(model.data!!)
            }
            // The adapter gets the merged list both through setMyList and as its displayed data.
            adapterContentStatistic!!.setMyList(listRank!!)
            adapterContentStatistic!!.setNewData(listRank)
            // With totalPage 3, load-more stays on after page 2 and turns off once page 3 arrives.
            if (model.totalPage > pageNo) adapterContentStatistic!!.setEnableLoadMore(true) else adapterContentStatistic!!.setEnableLoadMore(false)
        } else if (url.contains(HttpUrl.GETARTICLELIST)) {
            swiper_cityarea.isRefreshing = false
            val model = Gson().fromJson<BaseModel<List<ContentBaseInfoModel>>>(json, object : TypeToken<BaseModel<List<ContentBaseInfoModel>>>() {}.type)
            if (pageNo == 1) {
                listArticle = model.data as MutableList<ContentBaseInfoModel>
                if (listArticle == null || listArticle!!.size == 0) {
                    adaprerArticleRank!!.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            } else {
                listArticle!!.addAll(model.data!!)
            }
            adaprerArticleRank!!.setNewData(listArticle)
            if (model.totalPage > pageNo) adaprerArticleRank!!.setEnableLoadMore(true) else adaprerArticleRank!!.setEnableLoadMore(false)
        }     }

    // Each tab click sets type and resets to page 1 before refetching, so the new view starts from
    // its first page.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_city_area -> {
                type = 0
                pageNo = 1
                adapterContentStatistic!!.setAreaType(type)
                tv_area_Bar.setText("区域名称")
                // The statistics adapter is reattached so the list shows it after a tab switch.
                rlv_cityarea.adapter = adapterContentStatistic
                tv_city_area.setBackgroundResource(R.drawable.mix_blue_left)
                getBackground(tv_city_area, tv_city_unit, tv_city_article)
                getInfo()

            }
            R.id.tv_city_unit -> {
                pageNo = 1
                type = 1
                adapterContentStatistic!!.setAreaType(type)
                tv_area_Bar.setText("单位名称")
                rlv_cityarea.adapter = adapterContentStatistic
                tv_city_unit.setBackgroundResource(R.drawable.mix_blue_right)
                getBackground(tv_city_unit, tv_city_area, tv_city_article)
                getInfo()
            }
            R.id.title_back_iv_city_area -> {
                finish()
            }

        }
    }

    // The caller sets the selected tab's background first. This method then whitens that tab's
    // text, clears the other two backgrounds and colours their text blue.
    private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(0)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(0)
        text2.setTextColor(Color.parseColor("#0596FF"))
    }



}

/*
 * Shows a paged list of articles for one area or department, optionally filtered by a time period.
 * onCreate sets pageNo to 1, and initView then reads the target id, type, period and titles from
 * the intent and wires up the list, pull-to-refresh and load-more. Each of these sets pageNo
 * before calling getArticleList, which posts the query. onResponse parses the reply: page 1
 * replaces listArticle and toggles the empty view, later pages append to it, and the total page
 * count decides whether load-more stays on. Choosing a period in the dialog rewrites the label and
 * chooseSeason, then reloads from page 1.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.ArticleRankAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_city_article_list.*

class CityArticleListActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    // Holds every article loaded so far across pages; the page-1 reply replaces it and later pages
    // are appended.
    private var listArticle: MutableList<ContentBaseInfoModel>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_article_list)
        pageNo = 1

        this.initView()
    }

    private var adapterArticleRank: ArticleRankAdapter? = null
    private var dataId: Int = 0 //区域或部门id
    // When true, the query also sends currentArea=true.
    private var isCurrent: Boolean = false
    private var typeId: Int = 0  //类型   1-区域，2-部门
    private var name: String = ""  //排行榜名字
    private var time: String = ""
    // Period sent as periodLabel once the year and month characters are stripped; null or empty
    // drops the period filter.
    private var chooseSeason: String? = HttpUrl.DEFAULT_TIME
    // Period text shown in the label, refreshed after each dialog choice.
    private var tvTime = ""
    private fun initView() {
        if (intent != null) {
            dataId = intent.getIntExtra("dataId", 0)
            name = intent.getStringExtra("name")
            typeId = intent.getIntExtra("typeId", 0)
            isCurrent = intent.getBooleanExtra("isCurrent", false)
            chooseSeason = intent.getStringExtra("time")
            tvTime = intent.getStringExtra("tvTime")
            tv_citysta_timetitle.text = tvTime
            tv_citysta_timetitle.setOnClickListener(this)
        }
        title_tv_city_article_list.text = name
        title_back_ic_city_article_list.setOnClickListener { finish() }
        getArticleList();

        listArticle = mutableListOf()
        adapterArticleRank = ArticleRankAdapter(listArticle!!)
        //列表
        rlv_city_article_list.layoutManager = LinearLayoutManager(this)
        adapterArticleRank = ArticleRankAdapter(listArticle!!)
        rlv_city_article_list.adapter = adapterArticleRank

        adapterArticleRank!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter,
                                                                                          _,
                                                                                          position ->
            var itemModel: MutableList<ContentBaseInfoModel> = adapter.data as MutableList<ContentBaseInfoModel>

            // Reads the tapped item from the adapter's own data and opens the detail screen with
            // its contentId.
            startActivity(Intent(this, ArticleDetailWebActivity::class.java).putExtra("contentId", itemModel[position].contentId))
        }

        // 刷新页面
        swipe_article_list.setOnRefreshListener {
            pageNo = 1
            //获取文章列表
            getArticleList();
        }

        // 获取更多的文章列表，加载
        adapterArticleRank!!.setOnLoadMoreListener({
            // Advances the page before the request, so onResponse sees a page above 1 and appends.
            pageNo++
            //获取文章列表
            getArticleList()

        }, rlv_city_article_list)
    }

    private fun getArticleList() {

        val getArticleListPage: MutableMap<String, Any> = HashMap()
        getArticleListPage.put("count", "20")
        getArticleListPage.put("pageNo", pageNo.toString())
        // Any typeId other than 1 is sent as a department id, including the default 0 when the
        // extra is absent.
        if (typeId == 1) {
            getArticleListPage.put("areaId", dataId.toString())
        } else {
            getArticleListPage.put("deptId", dataId.toString())
        }
        if (isCurrent) {
            getArticleListPage.put("currentArea", true)
        }

        // A null chooseSeason counts as length 0, like an empty one, so neither periodLabel nor
        // onlyNew is sent.
        if (chooseSeason?.length ?: 0 > 0) {
            var time: String = chooseSeason!!.replace("年", "").replace("月", "")
            getArticleListPage.put("periodLabel", time)
            getArticleListPage.put("onlyNew", true)
        }

        MyOkHttpUtil(this).doPost(HttpUrl.GETARTICLELIST, getArticleListPage, this)
    }

    // Stops the refresh spinner for any reply, then only handles the article-list URL.
    override fun onResponse(json: String, url: String) {

        LogUtils.e("city article json ", json)
        swipe_article_list.isRefreshing = false
        when {
            url.contains(HttpUrl.GETARTICLELIST) -> {
                val modelType = object : TypeToken<BaseModel<List<ContentBaseInfoModel>>>() {}.type
                val model = Gson().fromJson<BaseModel<List<ContentBaseInfoModel>>>(json, modelType)
                // Page 1 replaces the list with the reply's data, so a refresh or a period change
                // drops earlier pages.
                if (pageNo == 1) {
                    listArticle = model.data as MutableList<ContentBaseInfoModel>?
                    if (listArticle == null || listArticle!!.size == 0) {
                        ll_nothing.visibility = View.VISIBLE
                        ll_city_list.visibility = View.GONE
                    } else {
                        ll_nothing.visibility = View.GONE
                        ll_city_list.visibility = View.VISIBLE
                    }

                } else {
                    // Later pages are appended to the list already held.
                    listArticle!!.addAll(model.data!!)
                }
                // The accumulated list is passed on every page, so the adapter shows all pages
                // loaded so far.
                adapterArticleRank!!.setNewData(listArticle)

                // 判断是否还有更多
                if (model.totalPage > pageNo) {
                    adapterArticleRank!!.setEnableLoadMore(true)
                } else {
                    adapterArticleRank!!.setEnableLoadMore(false)

                }
            }

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            // The dialog is given the label view and reports back a type code and the raw period
            // text.
            R.id.tv_citysta_timetitle -> {
                //点击时间，弹出选择
                //筛选
                ChooseMouthDialog(this).setTextView(tv_citysta_timetitle).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                    override fun onClickChoose(type: Int, content: String) {
                        chooseSeason = content
                        when (type) {
                            0//综合
                            -> tv_citysta_timetitle.text = "综合"
                            1//年
                            -> tv_citysta_timetitle.text = "${content}年"
                            2//季度
                            -> tv_citysta_timetitle.text = "${content.replace("Q", "年第") + "季度"}"
                            3//月份
                            -> tv_citysta_timetitle.text = "${content.substring(0, 4) + "年" + content.substring(4) + "月"}"
                            else -> return
                        }
                        chooseSeason = content
                        tvTime = tv_citysta_timetitle.text.toString()
                        // Resetting to page 1 makes the reply replace the list rather than append
                        // to it.
                        pageNo = 1
                        //根据时间重新获取内容
                        getArticleList()
                    }
                }).show()
            }
        }
    }
}

/*
 * Shows a ranked list of content items for the bannerId passed in the launching intent. The list
 * appears in a RecyclerView, twenty items per page, with pull-to-refresh and load-more. Each
 * request posts count, the inherited pageNo and bannerId, and onResponse handles the answer: it
 * replaces the list on page 1 and appends to it otherwise. Refresh resets pageNo to 1 and
 * load-more increments it before requesting, so onResponse reads pageNo to decide how to merge.
 * Tapping a row opens ArticleDetailWebActivity with that row's contentId.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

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
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_city_article_list.*

import java.util.ArrayList
import java.util.HashMap

class ArticleShareListActivity : BaseActivity(), OkCallBack.MyCallBack {
    private var adapterArticleRank: ArticleRankAdapter? = null
    private var listArticle: MutableList<ContentBaseInfoModel>? = null
    /**
     * Sent as the bannerId request parameter; it stays empty when no intent is present.
     */
    private var bannerId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_article_list)
        pageNo = 1
        initView()
    }

    private fun initView() {

        title_tv_city_article_list.text = "分享完成率排名"
        if (intent != null) {
            bannerId = intent.getStringExtra("bannerId")
        }

        title_back_ic_city_article_list.setOnClickListener {
            finish()
        }
        getArticleList()
        listArticle = ArrayList()
        adapterArticleRank = ArticleRankAdapter(listArticle!!)
        rlv_city_article_list.layoutManager = LinearLayoutManager(this)
        adapterArticleRank = ArticleRankAdapter(listArticle!!)
        rlv_city_article_list.adapter = adapterArticleRank
        adapterArticleRank!!.setOnItemClickListener { adapter, _, position ->
            val listArticle = adapter.data as MutableList<ContentBaseInfoModel>
            startActivity(Intent(this, ArticleDetailWebActivity::class.java).putExtra("contentId", listArticle[position].contentId))
        }
        //设置刷新
        swipe_article_list.setOnRefreshListener {
            // Going back to page 1 makes onResponse replace the list instead of appending to it.
            pageNo = 1
            getArticleList()
        }
        //设置上拉加载
        adapterArticleRank!!.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            pageNo++
            getArticleList()
        }, rlv_city_article_list)
    }

    private fun getArticleList() {
        val map = HashMap<String, String>()
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        map["bannerId"] = bannerId
        MyOkHttpUtil(this).doPost(HttpUrl.GET_CONTENTRANKINGBY_BANNER, map, this)
    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city article json ", json)
        // Stops the refresh spinner for any response, before the URL check.
        swipe_article_list.isRefreshing = false
        if (url.contains(HttpUrl.GET_CONTENTRANKINGBY_BANNER)) {
            val data = object : TypeToken<BaseModel<List<ContentBaseInfoModel>>>() {}.type
            val model = Gson().fromJson<BaseModel<List<ContentBaseInfoModel>>>(json, data)
            // Page 1 replaces the list; a null or empty result shows the empty view and hides the
            // list container.
            if (pageNo == 1) {
                listArticle = model.data as MutableList<ContentBaseInfoModel>?
                if (listArticle == null || listArticle!!.size == 0) {
                    ll_nothing.visibility = View.VISIBLE
                    ll_city_list.visibility = View.GONE
                }
            } else {
                listArticle!!.addAll(model.data!!)
            }
            adapterArticleRank!!.setNewData(listArticle)
            // More pages remain only while totalPage exceeds pageNo; for example, totalPage 3 with
            // pageNo 3 turns load-more off.
            if (model.totalPage > pageNo) {
                adapterArticleRank!!.setEnableLoadMore(true)
            } else {
                adapterArticleRank!!.setEnableLoadMore(false)
            }
        }
    }
}

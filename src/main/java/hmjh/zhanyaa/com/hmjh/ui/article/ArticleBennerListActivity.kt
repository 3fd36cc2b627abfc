/*
 * Shows a paged, pull-to-refresh list of the articles under one banner, whose id comes in as the
 * "bannerId" intent extra. onCreate wires the back button, the share entry, the refresh and
 * load-more listeners and the RecyclerView, and sends the first request. getMyArticleDataList
 * posts count, pageNo and bannerId with this activity as the callback. onResponse then replaces or
 * extends articleList and turns load-more on or off. The inherited pageNo is the state shared by
 * the listeners and onResponse: it picks the page to request and whether the response replaces or
 * appends rows.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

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

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUISpanHelper

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleChoicenessContentListModel
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class ArticleBennerListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    /**
     * Declared before adapter so it is already set when the adapter property takes it as its
     * starting data; page-one responses replace it with a new list, which setNewData then hands to
     * the adapter.
     */
    private var articleList: MutableList<ArticleChoicenessContentListModel> = arrayListOf()
    private var bannerId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.banner_list_layoyt)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener(this)
        // The share entry is shown only for userType 1, 2 or 3; for any other value it stays
        // hidden.
        if (userType == 1 || userType == 2 || userType == 3) {
            findViewById<LinearLayout>(R.id.llGoShareDetail).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.llGoShareDetail).setOnClickListener(this)

        } else {
            findViewById<LinearLayout>(R.id.llGoShareDetail).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llGoShareDetail).setOnClickListener(this)

        // Sent with every page request and passed on to the detail and share screens.
        bannerId = intent.getStringExtra("bannerId")
        getMyArticleDataList()
        adapterItemClick()
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resetting to page 1 makes onResponse replace the list instead of appending to
                // it.
                pageNo = 1
                getMyArticleDataList()
            }

        })

        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Increment comes before the request, so onResponse sees the page it asked for
                // when it appends and compares against totalPage.
                pageNo++
                getMyArticleDataList()
            }

        }, findViewById(R.id.recycler))


        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }


    private fun getMyArticleDataList() {
        // The refresh spinner is cleared as soon as a request is sent, not only when its response
        // arrives.
        findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        // LinkedHashMap keeps the parameters in the order they are put.
        val paramMap: MutableMap<String, String> = LinkedHashMap()
        paramMap["count"] = pageSize.toString()
        paramMap["pageNo"] = pageNo.toString()
        paramMap["bannerId"] = bannerId
        val okHttpUtil = MyOkHttpUtil(this@ArticleBennerListActivity)
        okHttpUtil.doPost(HttpUrl.GET_BANNER_LIST, paramMap, this@ArticleBennerListActivity)

    }


    override fun onResponse(json: String, url: String) {
        findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false

        // Responses for any other URL are ignored.
        if (url.contains(HttpUrl.GET_BANNER_LIST)) {
            val model: ArticleChoicenessContentListModel = Gson().fromJson<ArticleChoicenessContentListModel>(json, ArticleChoicenessContentListModel::class.java)
            if (pageNo == 1) {
                // If data is not a MutableList, the page starts from an empty list rather than
                // failing.
                articleList = (model.data as? MutableList<ArticleChoicenessContentListModel>) ?: arrayListOf()
                if (articleList!= null) {
                    // The empty-state layout is attached only when the first page has no rows.
                    if (articleList!!.size == 0)
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recycler))
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recycler))

                }

            } else {
                // Later pages are appended; a null data field throws here.
                articleList.addAll(model.data!!)
            }
            adapter.setNewData(articleList)
            //                    判断是否还需要显示加载更多
            if (model.totalPage > pageNo) {
                // With totalPage 3, pageNo 2 keeps load-more on and pageNo 3 turns it off.
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        }
    }

    /**
     * Binds one article row: its tag strip, read count, author line, video marker, title, date and
     * cover image.
     */
    private val adapter: BaseQuickAdapter<ArticleChoicenessContentListModel, BaseViewHolder> = object : BaseQuickAdapter<ArticleChoicenessContentListModel, BaseViewHolder>(R.layout.adapter_article_item, articleList) {
        override fun convert(helper: BaseViewHolder, item: ArticleChoicenessContentListModel) {
            val tvReadNum = helper.getView<TextView>(R.id.tvReadNum)

            val recycler = helper.getView<RecyclerView>(R.id.recycler_tag)

            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recycler.layoutManager = layoutManager

            // A fresh tag adapter is made for each bound row, using that row's item to decide the
            // first tag's colour.
            val tagAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item) {
                override fun convert(helper: BaseViewHolder, tagItem: String) {
                    val tvTag = helper.getView<TextView>(R.id.classTv)
                    if (tagItem != "无") {
                        // Position 0 is the content type name whenever one exists, since it is
                        // added to allTag first, so it alone gets the yellow style.
                        if (helper.adapterPosition == 0) {
                            if (!item.contentTypeName.isNullOrEmpty()) {
                                tvTag.setTextColor(Color.parseColor("#E6A23C"))
                                tvTag.setBackgroundResource(R.drawable.tag_yellow)
                            } else {
                                tvTag.setTextColor(Color.parseColor("#409EFF"))
                                tvTag.setBackgroundResource(R.drawable.tag_blue)
                            }
                        } else {
                            tvTag.setTextColor(Color.parseColor("#409EFF"))
                            tvTag.setBackgroundResource(R.drawable.tag_blue)
                        }
                        tvTag.text = tagItem
                        helper.itemView.visibility = View.VISIBLE
                    } else {
                        // A tag equal to "无" stays in the list but its view is hidden.
                        helper.itemView.visibility = View.GONE
                    }
                }

            }

            recycler.adapter = tagAdapter
            val allTag: MutableList<String> = arrayListOf()
            // Tags are capped at HttpUrl.TAG_LIMIT including the content type; if the limit were 3
            // with a content type and four labels, the row would show the type plus the first two
            // labels.
            if (item.contentTypeName != null && item.contentTypeName!!.length > 0) {
                allTag.add(item.contentTypeName.toString())
            }
            (item.labelStrList as List<String>).forEach {
                if (allTag.size <  HttpUrl.TAG_LIMIT) {
                    allTag.add(it)
                }
            }
            tagAdapter.setNewData(allTag)
            // The read count shows unless isShowReadbutton is exactly 0, so a missing value also
            // shows it.
            if (item.isShowReadbutton == null || item.isShowReadbutton != 0) {
                tvReadNum.visibility = View.VISIBLE
            } else {
                tvReadNum.visibility = View.GONE
            }
            helper.setText(R.id.tvCityName, item.areaName + "-" + item.authorName)
                    .setText(R.id.tvReadNum, item.readCount.toString() + " 阅读")
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            // contentType 2 shows the video marker; other types make it INVISIBLE, which keeps its
            // space in the layout.
            if (item.contentType == 2) {
                val it_is_vedio = helper.getView<ImageView>(R.id.it_is_vedio)
                it_is_vedio.visibility = View.VISIBLE
            } else {
                val it_is_vedio = helper.getView<ImageView>(R.id.it_is_vedio)
                it_is_vedio.visibility = View.INVISIBLE
            }
            // Articles with choiceness 1 get the selected icon placed beside the title text,
            // spaced by 5.
            if (item.choiceness == 1) {
                val draw = getResources().getDrawable(R.mipmap.ic_artilce_selected)
                val tvSTitle = QMUISpanHelper.generateSideIconText(true, 5, item.title, draw)
                tvTitle.text = tvSTitle
            } else {
                tvTitle.text = item.title
            }

            // publishTime must match "yyyy-MM-dd HH:mm:ss"; only the month and day are shown.
            helper.setText(R.id.tvTime, DateUtil.date2Str(DateUtil.StringToDate(item.publishTime.toString(), "yyyy-MM-dd HH:mm:ss"), "MM-dd"))
            Glide.with(mContext).load(item.cover).into(helper.getView<ImageView>(R.id.ivLog))
        }

    }

    private fun adapterItemClick() {
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                // articleList is indexed with the clicked position, which matches the adapter
                // because each response passes this same list to setNewData.
                startActivity(Intent( this@ArticleBennerListActivity,  ArticleDetailWebActivity::class.java).putExtra("bannerId", bannerId).putExtra("contentId", articleList[i].contentId))
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivLeft -> finish()
            R.id.llGoShareDetail -> {
                // The share list is opened for the same banner.
                startActivity(Intent( this, ArticleShareListActivity::class.java).putExtra("bannerId", bannerId))

            }
        }

    }
}

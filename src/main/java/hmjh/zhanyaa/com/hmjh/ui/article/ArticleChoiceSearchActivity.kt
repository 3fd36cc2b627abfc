/*
 * Searches content by keyword and lets the user mark or unmark each result as featured, or open
 * it. Pressing the keyboard search action, pulling to refresh, and scrolling to the end all call
 * getMyArticleDataList, which posts the keyword with the page number. onResponse is the one
 * callback for the search and both toggle requests, and it chooses a branch from the request URL.
 * Search results replace or extend articleList, which the adapter shows. A toggle records its row
 * in selectedIndex so the response can update that row's choiceness flag before the list is
 * redrawn.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.util.LinkedHashMap

/***************************************************************************************************/
/*****************************************文章精选模块搜索*********************************************/
/***************************************************************************************************/
class ArticleChoiceSearchActivity: BaseActivity(), View.OnClickListener,OkCallBack.MyCallBack{
    /**
     * Only the cancel button is handled, and it closes the screen.
     */
    override fun onClick(v: View) {
        if (v.id==R.id.tvCancel){
            finish()
        }
    }

    //数据载体
    private var articleList: MutableList<ArticleChoicenessContentListModel> = mutableListOf<ArticleChoicenessContentListModel>()

    //适配器
    var adapter: BaseQuickAdapter<ArticleChoicenessContentListModel, BaseViewHolder> =
        object : BaseQuickAdapter<ArticleChoicenessContentListModel, BaseViewHolder>(R.layout.adapter_article_choice_item) {
            // When choiceness is 1, the title gets a leading icon from QMUISpanHelper and the
            // button reads as "unfeature" in grey. Any other value shows a plain title and a blue
            // "feature" button.
            override fun convert(helper: BaseViewHolder, item: ArticleChoicenessContentListModel) {
                helper
                    .setText(R.id.tvTime, item.publishTime)
                    .setText(R.id.tvName, item.authorName)
                Glide.with(this@ArticleChoiceSearchActivity).load(item.cover).into(helper.getView(R.id.ivLog) as ImageView)
                var tvTitle = helper.getView(R.id.tvTitle) as TextView
                var title: CharSequence? = null
                var ivChoice = helper.getView(R.id.ivChoice) as ImageView
                if (item.choiceness == 1) {
                    val drawable = resources.getDrawable(R.mipmap.ic_artilce_selected);
                    title = QMUISpanHelper.generateSideIconText(true, 5,item.title, drawable);
                    ivChoice.setImageResource(R.mipmap.ic_un_choice)
                    helper
                        .setText(R.id.choice, "取消精选")
                        .setTextColor(R.id.choice, Color.parseColor("#999999"))
                } else {
                    title = item.title.toString()
                    ivChoice.setImageResource(R.mipmap.ic_choice)
                    helper
                        .setText(R.id.choice, "设为精选")
                        .setTextColor(
                            R.id.choice, Color.parseColor("#0596FF")
                        )
                }
                tvTitle.setText(title)
                // The tap sends the request that matches the current flag: a featured row is
                // unfeatured and an unfeatured row is featured. The label only changes after
                // onResponse updates the flag and calls notifyDataSetChanged, which rebinds the
                // row through convert.
                helper.getView<LinearLayout>(R.id.ll_choice).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        if (item.choiceness == 1) {
                            val drawable = resources.getDrawable(R.mipmap.ic_artilce_selected);
                            title = QMUISpanHelper.generateSideIconText(true, 5,item.title, drawable);
                            ivChoice.setImageResource(R.mipmap.ic_un_choice)
                            helper
                                .setText(R.id.choice, "取消精选")
                                .setTextColor(R.id.choice, Color.parseColor("#999999"))
                            // Only one pending toggle is tracked. A second tap before the first
                            // response arrives overwrites selectedIndex, so both responses update
                            // the second row.
                            selectedIndex = helper.adapterPosition
                            cancelChoice(item.contentId.toString())
                        } else {
                            title = item.title.toString()
                            ivChoice.setImageResource(R.mipmap.ic_choice)
                            helper
                                .setText(R.id.choice, "设为精选")
                                .setTextColor(
                                    R.id.choice, Color.parseColor("#0596FF")
                                )
                            selectedIndex = helper.adapterPosition
                            setChoice(item.contentId.toString())
                        }
                    }
                })
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById<EditText>(R.id.edtSearch).setHint("搜索文稿标题或者提交者姓名")
        // Runs the search once at startup. If the box starts empty, this only shows the keyword
        // prompt.
        getMyArticleDataList()
        adapterItemClick()
        findViewById<SwipeRefreshLayout>(R.id.swipe)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Resetting to page 1 makes onResponse replace the list instead of appending
                    // to it.
                    pageNo = 1
                    getMyArticleDataList()
                }
            })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page number is advanced before the request, so onResponse appends. For
                // example, after page 1 is shown, scrolling to the end sets pageNo to 2 and the
                // results are added below.
                pageNo += 1
                getMyArticleDataList()
            }
        }, findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object :
            TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the search action. Other actions return false so the
                // editor handles them as usual.
                if (actionId==EditorInfo.IME_ACTION_SEARCH){
                    // 新的搜索从第一页开始
                    pageNo = 1
                    getMyArticleDataList()
                    return true
                }
                return false
            }

        })
    }

    /**
     * 按关键字搜索文章列表
     */
    private fun getMyArticleDataList() {
        val key = findViewById<EditText>(R.id.edtSearch).text.toString()
        // A blank or whitespace-only key sends no request, so the refresh spinner is stopped here;
        // otherwise it would keep spinning with no response to stop it.
        if (key.trim() == "") {
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            toast("请输入关键字")
            return
        }
        // The request asks for pageSize items of page pageNo and includes each item's choiceness
        // flag. The keyword is sent untrimmed.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["count"] = pageSize.toString()
        params["pageNo"] = pageNo.toString()
        params["needChoiceness"] = "true"
        params["keyword"] = findViewById<EditText>(R.id.edtSearch).text.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.SEARCHALLCONTENT,params,this)
    }

    /**
     * 加载更多
     * @param totalCount 总页数
     */
    private fun loadMore(totalCount: Int) {
        // If totalCount equals pageNo there is no next page, and the listener from onCreate stays
        // in place. Otherwise that listener is replaced with one that checks totalCount first. For
        // example, with totalCount 3 and pageNo 2, a load-more request moves to page 3; at page 3
        // it calls loadMoreEnd instead.
        if (totalCount == pageNo) {
            return
        }
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                Log.e("error", "" + totalCount);

                if (totalCount <= pageNo) {
                    // No more data
                    adapter.loadMoreEnd(false)
                } else {
                    pageNo += 1;
                    getMyArticleDataList()
                }
            }
        }, findViewById<RecyclerView>(R.id.recycler))
    }

    /**
     * 精选发布文章
     * @param contentId 文章主键
     */
    fun setChoice(contentId:String){
        //文章精选
        val params: MutableMap<String, String> = LinkedHashMap()
        // The response comes back through onResponse because this activity is passed as the
        // callback.
        params["contentId"] = contentId
        MyOkHttpUtil(this)
            .doPost(HttpUrl.SETCHOICENESS,params,this)
    }

    /**
     * 取消精选发布文章
     * @param contentId 文章主键
     */
    fun cancelChoice(contentId:String){
        //取消文章精选
        val params: MutableMap<String, String> = LinkedHashMap()
        // Mirrors setChoice but posts to the cancel endpoint. onResponse sets the row's flag to 0
        // on success.
        params["contentId"] = contentId
        MyOkHttpUtil(this)
            .doPost(HttpUrl.CANCELCHOICENESS,params,this)
    }

    /*******************文章精选***************************/
    var selectedIndex =-1//精选列表选中项下标

    override fun onResponse(json: String, url: String) {
        // The spinner is stopped for every response, not only for searches.
        findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        // Branches are tested in order with contains, so the first endpoint constant found in the
        // URL decides the handling.
        if (url.contains(HttpUrl.SEARCHALLCONTENT)) {
            var model = Gson().fromJson<ArticleChoicenessContentListModel>(
                json,
                ArticleChoicenessContentListModel::class.java
            )
            if (pageNo == 1) {
                // On the first page the list is replaced. If data is null or not a MutableList, an
                // empty list is used and the empty-state view is shown.
                articleList = (model.data as? MutableList<ArticleChoicenessContentListModel>) ?: mutableListOf()
                if (articleList != null) {
                    if (articleList!!.size == 0) {
                        adapter.setEmptyView(
                            R.layout.view_my_article_list_empty,
                            findViewById<RecyclerView>(R.id.recycler)
                        )
                    }
                } else {
                    adapter.setEmptyView(
                        R.layout.view_my_article_list_empty,
                        findViewById<RecyclerView>(R.id.recycler)
                    )
                }
            } else {
                // Later pages require non-null data; the !! throws otherwise.
                articleList.addAll(model.data!!)
            }
            // The adapter receives articleList itself, so the indexes used by the toggle and click
            // handlers match the rows on screen.
            adapter.setNewData(articleList)
            // Load-more stays enabled while more pages exist. For example, with totalPage 3 it is
            // on at pageNo 2 and off at pageNo 3.
            if (model.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        }else if (url.contains(HttpUrl.SETCHOICENESS)){
            var model=Gson().fromJson(json, BaseModel::class.java)
            // Result code "200" means success, and the flag of the tapped row becomes 1. Any other
            // code shows the server's message. The !! throws if resultInfo is absent.
            if (model.resultInfo!!.resultCode.equals("200")){
                if (selectedIndex!=-1) articleList[selectedIndex].choiceness=1
            }else toast(model.resultInfo!!.resultMsg.toString())
            // Redrawing happens even on failure, so convert rebinds the row from its unchanged
            // flag.
            adapter.notifyDataSetChanged()
        }else if (url.contains(HttpUrl.CANCELCHOICENESS)){
            var model=Gson().fromJson(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")){
                // On success the tapped row becomes unfeatured. Any other code shows the server's
                // message.
                if (selectedIndex!=-1) articleList[selectedIndex].choiceness=0
            }else toast(model.resultInfo!!.resultMsg.toString())
            adapter.notifyDataSetChanged()
        }
    }



    /**********************数据处理*****************************************/
    /**
     * 适配器点击事件：供精选和查看文章详情
     */
    private fun adapterItemClick() {
        adapter.onItemClickListener =
            object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // The position indexes articleList, which is the adapter's data list. Status 3
                    // opens the publish screen; any other status opens the web detail page. Both
                    // receive the contentId.
                    val model = articleList.get(position)
                    if (model.status == 3) {
                        startActivity(
                            Intent(this@ArticleChoiceSearchActivity, MyArticlePublishActivity::class.java)
                                .putExtra("contentId", model.contentId)
                        )
                    } else {
                        startActivity(
                            Intent(this@ArticleChoiceSearchActivity, ArticleDetailWebActivity::class.java)
                                .putExtra("contentId", model.contentId)
                        )
                    }
                }
            }
    }

}

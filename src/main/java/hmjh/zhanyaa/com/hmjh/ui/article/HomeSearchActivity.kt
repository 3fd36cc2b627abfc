/*
 * Searches articles by keyword and shows the results page by page. The search key, pull-to-refresh
 * and load-more all lead to getMyArticleDataList, which reads the search box and posts count,
 * pageNo and the keyword. pageNo is shared by all these paths. onResponse uses it to decide
 * whether to replace the list (page 1) or append to it. The error callback rolls it back when a
 * later page fails. totalPage in each response decides whether load-more stays enabled.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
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
import kotlinx.android.synthetic.main.activity_article_search.*

class HomeSearchActivity : BaseActivity(),OkCallBack.MyCallBack{

    var isRefesh=false
  // This is the list behind the adapter, and the item click handler also reads it. onResponse
  // replaces it on page 1, appends to it on later pages, and then hands it back to the adapter.
  var choicenesScontentList: MutableList<ArticleChoicenessContentListModel> = ArrayList()
    private var dataAdapter = object : BaseQuickAdapter<ArticleChoicenessContentListModel, BaseViewHolder>(R.layout.adapter_article_item, choicenesScontentList) {
      override fun convert(helper: BaseViewHolder, item: ArticleChoicenessContentListModel) {
          helper.setText(R.id.tvCityName, item.areaName+"-"+item.authorName)
              .setText(R.id.tvReadNum, item.readCount.toString()+" 阅读" )
          var mTv :TextView =helper.getView(R.id.tvTitle)
          // Articles with choiceness 1 show an icon beside the title text; all others show the
          // plain title.
          if(item.choiceness==1){
              var drawable :Drawable=this@HomeSearchActivity.resources.getDrawable(R.mipmap.ic_artilce_selected)
              var ssb =QMUISpanHelper.generateSideIconText(true,5,item.title,drawable)
              mTv.setText(ssb)
          }else{
              mTv.setText(item.title)
          }
          // publishTime must match "yyyy-MM-dd HH:mm:ss"; it is shown again as month and day only.
          helper.setText(R.id.tvRecatedTime,DateUtil.date2Str(DateUtil.StringToDate(item.publishTime.toString(),"yyyy-MM-dd HH:mm:ss"),"MM-dd"))
          Glide.with(this@HomeSearchActivity).load(item.cover).into(helper.getView<ImageView>(R.id.ivLog))

      }
  }
    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_article_search)
      initView()

  }

    private fun initView() {
        getMyArticleDataList()
        adapterItemClick()
        swipe.setOnRefreshListener {
            isRefesh=true
            // Refresh restarts at page 1, so the response replaces the list instead of adding to
            // it.
            pageNo = 1
            getMyArticleDataList()
        }
        //加载更多
        dataAdapter.setOnLoadMoreListener({
            // pageNo goes up before the request; if the request fails, the error callback lowers
            // it again.
            pageNo = pageNo + 1
            getMyArticleDataList()
        }, recycler)

        tvCancel.setOnClickListener {
            finish()
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = dataAdapter //给RecyclerView添加适配器

        // Only the search IME action is consumed; returning false leaves every other action to the
        // default handling.
        edtSearch.setOnEditorActionListener(TextView.OnEditorActionListener { textView, i, keyEvent ->
            if(i==EditorInfo.IME_ACTION_SEARCH){
                // A new search starts at page 1, so the old results are replaced.
                pageNo=1
                getMyArticleDataList()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
    }


    /**
     * item的点击事件
     */
    private fun adapterItemClick() {
        // position indexes choicenesScontentList, the same list last passed to setNewData, so the
        // rows and the list stay in step.
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this,ArticleDetailWebActivity::class.java)
                    .putExtra("contentId",choicenesScontentList.get(position).contentId))
        }
    }
    /**
     * 获取列表 list
     */
    private fun getMyArticleDataList() {
        // A blank or whitespace-only keyword stops the refresh spinner and shows a toast; no
        // request is sent.
        if(edtSearch.text.toString().trim()==""){
            swipe.isRefreshing = false
            toast("请输入关键字")
            return
        }
        val params = LinkedHashMap<String, String>()
        params["count"] = pageSize.toString()
        params["pageNo"] = pageNo.toString()
        params["needChoiceness"] = "false"
        params["searchKey"] = edtSearch.text.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.SEARCHCONTENTLIST, params, this,object : OkCallBack.MyCallBackError{
            override fun onErroeCode(json: String, url: String) {
               swipe.isRefreshing = false
               // The rollback applies only to later pages. For example, if page 3 fails, pageNo
               // returns to 2, and the next load-more asks for page 3 again. A failed page 1 just
               // stops the spinner.
               if (pageNo > 1) {
                   pageNo = pageNo - 1
                   dataAdapter.loadMoreFail()
               }
            }
        })
    }


    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.SEARCHCONTENTLIST)) {
            swipe.isRefreshing = false
            val model = Gson().fromJson(json, ArticleChoicenessContentListModel::class.java)
            if (pageNo == 1) {
                // If data is null, an empty list is used instead, so the empty view below still
                // appears.
                choicenesScontentList = model.data as MutableList<ArticleChoicenessContentListModel>? ?: ArrayList()

                if(choicenesScontentList!=null){
                    if(choicenesScontentList.size==0)
                        dataAdapter?.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }else{
                    dataAdapter?.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else {
                // Later pages are appended; data is dereferenced with !!, so a later page without
                // data throws.
                choicenesScontentList.addAll(model.data!!)
            }
            dataAdapter.setNewData(choicenesScontentList)
            // For example, with totalPage 3, load-more stays on after page 2 and is turned off
            // once page 3 arrives.
            if(model.totalPage>pageNo){
                dataAdapter.setEnableLoadMore(true)
            } else{
                dataAdapter.setEnableLoadMore(false)
            }
        }
    }

    private fun adapterLoadMore(totalPage: Int) {
        dataAdapter.setOnLoadMoreListener({
            if (totalPage <= pageNo) {
                return@setOnLoadMoreListener
            }else{
                pageNo = pageNo.plus(1)
                getMyArticleDataList()
                dataAdapter.setEnableLoadMore(false)
            }

        }, recycler)
    }
}

/*
 * Shows a paged, pull-to-refresh article list and an optional banner strip for one tab, chosen by
 * cType and cId. refeshList resets to page 1 and sends two POST requests, one for banner entries
 * and one for the article list. Load-more sends only the list request, with pageNo already
 * incremented. Every reply returns through onResponse, which picks its parsing branch by the
 * endpoint the URL contains and then updates choicenesScontentList, dataAdapter and the banner
 * views. Loading starts in onViewCreated for position 0 or a visible fragment, and in
 * setUserVisibleHint once isCreated is true.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUISpanHelper

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.ArticleChoicenessContentListModel
import hmjh.zhanyaa.com.hmjh.model.ChoiceTopModel
import hmjh.zhanyaa.com.hmjh.ui.my.job.JobListActivity
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.GlideImageLoader

import kotlinx.android.synthetic.main.fragment_article_item.*

@SuppressLint("ValidFragment")
class ArticleItemFragment(private  var cType:Int,cid:Int,isLoveVivible:Boolean,var mPosition: Int) : BaseFragment(),View.OnClickListener,OkCallBack.MyCallBack{
    // Sent as columnId or areaId depending on cType, and passed to the detail screen as a string.
    private var cId:Int= cid
    // When true, each row hides its read count.
    private var isLoveVivible=isLoveVivible
    // Set in onViewCreated so setUserVisibleHint cannot start requests before the synthetic views
    // exist.
    var isCreated=false
    // 1-based page index: refeshList resets it to 1, load-more increments it before requesting,
    // and onResponse compares it with totalPage.
    var pageNo:Int=1
    var pageSize:Int=10
    // Backing list for dataAdapter and the source for item-click lookups. The area and column
    // branch of onResponse replaces it with the parsed list on page 1 and then hands it to the
    // adapter again.
    var choicenesScontentList:MutableList<ArticleChoicenessContentListModel> =ArrayList()
    // Banner entries from the last non-empty banner reply; initBanner and its click handler index
    // into it by banner position.
    var topSix:List<ChoiceTopModel> = mutableListOf()
    var bannerList: MutableList<String> = mutableListOf()
    // Binds each article row: a horizontal tag strip, place and author, read count, video marker,
    // title, short publish date and cover image.
    private var dataAdapter=object :BaseQuickAdapter<ArticleChoicenessContentListModel,BaseViewHolder>(R.layout.adapter_article_item,choicenesScontentList){
        override fun convert(helper2: BaseViewHolder, item2:ArticleChoicenessContentListModel) {
            var tvReadNum:TextView=helper2.getView(R.id.tvReadNum)
            var labelRecy: RecyclerView = helper2.getView(R.id.label_recycler)

            // Each bind creates a new layout manager and nested tag adapter for the row's label
            // RecyclerView.
            val layoutManager=LinearLayoutManager(context)
            layoutManager.orientation=LinearLayoutManager.HORIZONTAL
            labelRecy.layoutManager=layoutManager
            val adapter=object : BaseQuickAdapter<String,BaseViewHolder>(R.layout.tag_item){
                override fun convert(helper1: BaseViewHolder, item1: String) {
                    val classTv = helper1.getView<TextView>(R.id.classTv)
                    // A tag whose text is "无" keeps its slot but is collapsed with GONE.
                    if (item1 !="无") {
                        // Only the first tag can be yellow, and only when contentTypeName is
                        // non-empty, because position 0 then holds the category name; every other
                        // tag is blue.
                        if (helper1.adapterPosition == 0) {
                            if (item2.contentTypeName != null && item2.contentTypeName!!.isNotEmpty()) {
                                classTv.setTextColor(Color.parseColor("#E6A23C"))
                                classTv.setBackgroundResource(R.drawable.tag_yellow)
                            } else {
                                classTv.setTextColor(Color.parseColor("#409EFF"))
                                classTv.setBackgroundResource(R.drawable.tag_blue)
                            }
                        } else {
                            classTv.setTextColor(Color.parseColor("#409EFF"))
                            classTv.setBackgroundResource(R.drawable.tag_blue)
                        }
                        classTv.text=item1
                        helper1.itemView.visibility=View.VISIBLE
                    }else{
                        helper1.itemView.visibility=View.GONE
                    }

                }


            }
            labelRecy.adapter=adapter
            var tagStr= mutableListOf<String>()


            // 栏目分类
            if (item2.contentTypeName != null && item2.contentTypeName!!.isNotEmpty()) {
                tagStr.add(item2.contentTypeName.toString())
            }
            // 标签
            val dataString: List<String> = item2.labelStrList as List<String>
            // Labels past the limit are skipped, but the loop still walks the whole label list.
            for (i in dataString.indices) {
                if (tagStr.size < HttpUrl.TAG_LIMIT) {
                    tagStr.add(dataString[i])
                }
            }
            adapter.setNewData(tagStr)
            if (isLoveVivible) {
                tvReadNum.visibility = View.GONE
            } else {
                tvReadNum.visibility = View.VISIBLE
            }

            // Joins areaName and authorName with a hyphen; a null part prints as "null" through
            // string concatenation.
            helper2.setText(R.id.tvCityName, item2.areaName + "-" + item2.authorName)
                .setText(R.id.tvReadNum,item2.readCount.toString()+" 阅读")

            var title=helper2.getView<TextView>(R.id.tvTitle)
            // contentType 2 shows the video marker; any other value makes it INVISIBLE, so the row
            // keeps its layout space.
            if (item2.contentType == 2) {// 视频新闻
                val isVedio = helper2.getView<ImageView>(R.id.it_is_vedio)
                isVedio.visibility = View.VISIBLE
            } else {// 普通新闻
                val isVedio = helper2.getView<ImageView>(R.id.it_is_vedio)
                isVedio.visibility = View.INVISIBLE
            }

            // A choiceness of 1 draws the selected icon beside the title through QMUISpanHelper;
            // any other value shows the plain title.
            if (item2.choiceness==1){
                var drawable = resources.getDrawable(R.mipmap.ic_artilce_selected)
                var charSequence=QMUISpanHelper.generateSideIconText(true,13,item2.title,drawable)
                title.text=charSequence
            }else{
                title.text=item2.title
            }
            // publishTime is parsed with the pattern yyyy-MM-dd HH:mm:ss, and only its MM-dd part
            // is displayed.
            helper2.setText(R.id.tv_publishTime, DateUtil.date2Str(
                DateUtil.StringToDate(item2.publishTime.toString(), "yyyy-MM-dd HH:mm:ss"),
                "MM-dd"
            ))
            Glide.with(context!!).load(item2.cover)
                .into(helper2.getView<ImageView>(R.id.ivLog)
                )

        }

    }
    override fun onClick(v: View) {
        when(v.id){

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_article_item,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCreated=true
        // The fragment at position 0, or one already visible, loads on creation. The others wait
        // for setUserVisibleHint.
        if (mPosition==0||userVisibleHint){
           refeshList()
        }

        // Index i reads from choicenesScontentList, which matches the adapter's data because
        // onResponse passes that list to setNewData.
        dataAdapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(context,ArticleDetailWebActivity::class.java)
                .putExtra("contentId",choicenesScontentList[i].contentId)
                .putExtra("cid",cId.toString())

            )
        }
        recycler.layoutManager=LinearLayoutManager(context)
        recycler.adapter=dataAdapter

        // Pull-to-refresh restarts from page 1 and also reloads the banner.
        sweipe.setOnRefreshListener {
            refeshList()
        }
        // Load-more increments pageNo first so the request asks for the next page, using the same
        // cType switch as refeshList.
        dataAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            pageNo++
            when(cType){
                0->{
                    getArticleDataList()
                }
                1->{
                    getColumnList()
                }
                else->{
                    getContentListByAreaList()
                }
            }
        }

            ,recycler)

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Each time the tab becomes visible after its view exists, the list and banner reload from
        // page 1.
        if (isVisibleToUser&&isCreated){
            refeshList()
        }
    }

    // Image URLs are copied in topSix order into bannerList, so a banner position is also an index
    // into topSix.
    fun initBanner(){
        // 轮播图
        guide_banner.setImageLoader(GlideImageLoader())
        bannerList.clear()
        for (i in topSix.indices){
            bannerList.add(topSix[i].imgUrl.toString())
        }
        guide_banner.setImages(bannerList)
        guide_banner.setOnBannerListener {
            // Banner id 2 opens JobListActivity; any other id opens the banner list screen with
            // the id passed as a string.
            if (topSix[it].id== 2) {// 人才 招聘 页面
                activity!!.startActivity(Intent(activity, JobListActivity::class.java))
            } else {
                activity!!.startActivity(Intent(
                    activity, ArticleBennerListActivity::class.java
                ).putExtra("bannerId", topSix[it].id.toString()))
            }

        }
        guide_banner.isAutoPlay(false)
        guide_banner.start()

    }
    // pageNo is reset before the list request reads it. Both requests are sent together, and their
    // replies may arrive in either order, since onResponse handles each one by its URL.
    private fun refeshList(){
        pageNo=1
        getChoiceTopId()
        when(cType){
            0->{
                getArticleDataList()
            }
            1->{
                getColumnList()
            }
            else->{
                getContentListByAreaList()
            }
        }
    }
    // The choiceness feed sends only count and pageNo, both as strings; cId is not used for this
    // tab type.
    private fun  getArticleDataList(){
        val map= mutableMapOf<String, Any>()
        map["count"]=pageSize.toString()
        map["pageNo"]=pageNo.toString()

        MyOkHttpUtil(context!!).doPost(HttpUrl.GETCHOICENESSCONTENTLIST,map,this as OkCallBack.MyCallBack)
    }

    /**
     * 根据地区获取内容列表
     */
    private fun getContentListByAreaList(){

//        请求参数
        val map= mutableMapOf<String, Any>()
        map["pageNo"]=pageNo.toString()
        map["count"] = pageSize.toString()
        // cId is sent as the area id, and needChoiceness is sent as the string "true".
        map["areaId"] = cId.toString()
        map["needChoiceness"] = "true"

        MyOkHttpUtil(context!!).doPost(HttpUrl.GETCONTENTLISTBYAREA,map,this as OkCallBack.MyCallBack)

    }

    private fun getColumnList(){
        val map= mutableMapOf<String,Any>()
        map["pageNo"]=pageNo.toString()
        map["count"]=pageSize.toString()
        map["needChoiceness"]="true"
        map["columnId"]=cId.toString()

        MyOkHttpUtil(context!!).doPost(HttpUrl.GETCONTENTLISTBYCOLUMN,map,this as OkCallBack.MyCallBack)
    }

    // Unlike the list requests, columnId and columnType are put into the map as Int values rather
    // than strings.
    private fun getChoiceTopId() {
        val map = mutableMapOf<String, Any>()
        map["columnId"] = cId
        map["columnType"] = cType
        MyOkHttpUtil(context!!).doPost(HttpUrl.GET_QUICK_BANNERlIST,map,this as OkCallBack.MyCallBack)
    }

    override fun onResponse(json: String, url: String) {
        // Replies can arrive after the view is destroyed; without this check the synthetic view
        // references below would be null.
        if (view == null) return
        // Any reply, the banner reply included, stops the refresh spinner.
        sweipe.isRefreshing=false
        if (url.contains(HttpUrl.GETCHOICENESSCONTENTLIST)){
            val listModel=Gson().fromJson(json,ArticleChoicenessContentListModel::class.java)
            // A total of 0 only sets the empty view; rows already in the list stay as they were.
            if (listModel.total==0){
                dataAdapter.setEmptyView(R.layout.view_my_article_list_empty,recycler)
            }else{
                // Page 1 clears and refills the same list object; later pages append to it.
                if (pageNo==1){
                    choicenesScontentList.clear()
                }
                choicenesScontentList.addAll(listModel.data as MutableList<ArticleChoicenessContentListModel>)
                dataAdapter.setNewData(choicenesScontentList)
                // With totalPage 3, pages 1 and 2 keep load-more enabled and end the loading
                // state, while page 3 turns load-more off.
                if(listModel.totalPage>pageNo){
                    dataAdapter.setEnableLoadMore(true)
                    dataAdapter.loadMoreComplete()
                }else{
                    dataAdapter.setEnableLoadMore(false)
                }
            }

        } else if (url.contains(HttpUrl.GETCONTENTLISTBYAREA)||url.contains(
                HttpUrl.GETCONTENTLISTBYCOLUMN
            )){
            var choiceArticleModel=Gson().fromJson(json,ArticleChoicenessContentListModel::class.java)
            if (choiceArticleModel.total==0){// 空数据
                dataAdapter.setEmptyView(R.layout.view_my_article_list_empty,recycler)

            }else{
                if (pageNo==1){
                    // Page 1 swaps in the parsed list as the new backing list instead of clearing
                    // the old one, so setNewData below points the adapter at it.
                    choicenesScontentList=choiceArticleModel.data as MutableList<ArticleChoicenessContentListModel>
                }else{
                    choicenesScontentList.addAll(choiceArticleModel.data as MutableList<ArticleChoicenessContentListModel>)

                }
                dataAdapter.setNewData(choicenesScontentList)
                // Load-more stays enabled while pages remain; this branch does not call
                // loadMoreComplete.
                if (choiceArticleModel.totalPage>pageNo){
                    dataAdapter.setEnableLoadMore(true)
                }else{
                    dataAdapter.setEnableLoadMore(false)
                }
            }
        } else if (url.contains(HttpUrl.GET_QUICK_BANNERlIST)){
            val listModel=Gson().fromJson(json,ChoiceTopModel::class.java)
            // A null or empty banner list hides the whole banner container; otherwise topSix is
            // replaced and the banner is rebuilt.
            if (listModel.data!=null&&listModel.data!!.size>0){

                topSix=listModel.data as List<ChoiceTopModel>
                choice_article_ll.visibility=View.VISIBLE
                initBanner()
            }else{
                choice_article_ll.visibility=View.GONE
            }
        }
    }
}

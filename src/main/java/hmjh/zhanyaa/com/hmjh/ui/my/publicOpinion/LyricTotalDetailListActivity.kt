/*
 * Shows one paged, ranked list of detail records, loaded by POST and drawn by a BaseQuickAdapter.
 * initView copies the intent extras into fields, wires the back button, swipe-to-refresh and
 * load-more, and sends the first request. getArticleList builds the request parameters from those
 * fields and the pageNo counter. onResponse parses the JSON, replaces or appends rows depending on
 * pageNo, and turns load-more on or off. Refresh sets pageNo to 1 and load-more adds one to it, so
 * a response can only be matched to the page last asked for.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.LyricTotalDetailMoel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class LyricTotalDetailListActivity : BaseActivity(), OkCallBack.MyCallBack{

  /**
   * When userId is 0, sent as areaId if typeId is 1 and as deptId otherwise.
   */
  private var dataId : Int = 0
    /**
     * When true, every request also carries currentArea=true.
     */
    private var isCurrent : Boolean=false
    private var typeId : Int = 0
    private var userId : Int = 0
    private var name = ""
    /**
     * Accumulated rows: replaced by the parsed data on page 1 and appended to on later pages, then
     * handed back to the adapter.
     */
    private var listArticle : MutableList<LyricTotalDetailMoel>? = ArrayList()

    /**
     * Time label from the "time" extra; it filters by period only when it is not empty and not
     * HttpUrl.DEFAULT_TIME.
     */
    private var chooseSeason : String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lyric_toal_detail)
        // Starting at page 1 makes the first response take the replace branch in onResponse.
        pageNo = 1
        initView()
    }

    private fun initView() {
        if (intent!=null){
            dataId  = intent.getIntExtra("dataId", 0)
            name = intent.getStringExtra("name")
            typeId = intent.getIntExtra("typeId",0)
            userId =  intent.getIntExtra("userId",0)
            chooseSeason = intent.getStringExtra("time")
            isCurrent = intent.getBooleanExtra("isCurrent",false)
        }

        findViewById<TextView>(R.id.title_tv_city_article_list).text = name
        findViewById<ImageView>(R.id.title_back_ic_city_article_list).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })

        // The adapter's rows only change when onResponse handles the reply to this request.
        getArticleList()
        findViewById<RecyclerView>(R.id.rlv_city_article_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rlv_city_article_list).adapter = adapterArticleRank

        findViewById<SwipeRefreshLayout>(R.id.swipe_article_list).setOnRefreshListener {
            // Refresh restarts from page 1, so onResponse discards the rows already shown.
            pageNo = 1
            getArticleList()
        }

        adapterArticleRank.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The counter moves to the next page before the request goes out.
            pageNo++
            getArticleList()
        }, findViewById<RecyclerView>(R.id.rlv_city_article_list))

    }

    /**
     * 分页请求明细列表
     */
    private fun getArticleList() {
        var map = HashMap<String, Any>()
        // Twenty rows per page. Every value is a string except currentArea, which is a Boolean.
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        if (isCurrent){
            map["currentArea"] = true
        }
        // A non-zero userId takes precedence, and then neither areaId nor deptId is sent.
        if (userId != 0 ){
            map["userId"] = userId.toString()+""
        }else{
            if (typeId ==1 ){
                map["areaId"] = dataId.toString()+""
            }else{
                map["deptId"] = dataId.toString()+""
            }
        }
        if (chooseSeason.length>0 && chooseSeason != HttpUrl.DEFAULT_TIME){
            //time: 2018年11月 -> 201811
            map["periodLabel"] = chooseSeason.replace("年","").replace("月","")
        }
        MyOkHttpUtil(this@LyricTotalDetailListActivity).doPost(HttpUrl.GETLYRICDETAOLLIST, map, this@LyricTotalDetailListActivity)
    }

    /**
     * 明细列表，前三名显示名次图标
     */
    var adapterArticleRank: BaseQuickAdapter<LyricTotalDetailMoel, BaseViewHolder> = object : BaseQuickAdapter<LyricTotalDetailMoel, BaseViewHolder>(R.layout.adapter_lyric_ditail, listArticle) {
        // Rows are recycled, so each branch sets the visibility of both the icon and the circle.
        // Positions 0, 1 and 2 get the no1, no2 and no3 icons; position 3 shows the circle with
        // "4".
        override fun convert(helper: BaseViewHolder, item: LyricTotalDetailMoel?) {

            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.view_item_bank_ranking_circle_tag, false)
                    helper.setVisible(R.id.view_item_bank_ranking_big_icon, true)
                    helper.setBackgroundRes(R.id.view_item_bank_ranking_big_icon,R.mipmap.no1)
                }
                1 -> {
                    helper.setVisible(R.id.view_item_bank_ranking_circle_tag, false)
                    helper.setVisible(R.id.view_item_bank_ranking_big_icon, true)
                    helper.setBackgroundRes(R.id.view_item_bank_ranking_big_icon,R.mipmap.no2)
                }
                2 -> {
                    helper.setVisible(R.id.view_item_bank_ranking_circle_tag, false)
                    helper.setVisible(R.id.view_item_bank_ranking_big_icon, true)
                    helper.setBackgroundRes(R.id.view_item_bank_ranking_big_icon,R.mipmap.no3)
                }
                else -> {
                    helper.setVisible(R.id.view_item_bank_ranking_circle_tag, true)
                    helper.setVisible(R.id.view_item_bank_ranking_big_icon, false)
                    helper.setText(R.id.view_item_bank_ranking_circle_tag, (helper.adapterPosition + 1).toString() + "")
                }
            }
            val articleCount = helper.getView<TextView>(R.id.item_txt_city_article_list)
            val isTake   =   helper.getView<TextView>(R.id.item_txt_is_take_article_list)
            val isReport    =   helper.getView<TextView>(R.id.item_txt_is_report_article_list)
            // The count text is hidden on every row of this list.
            articleCount.visibility = View.GONE
            helper.setText(R.id.item_city_ranking_title_bank_ranking, item!!.title)
            // Any isReport other than 0 counts as reported. Likewise any status other than 0 shows
            // 处理 in blue, while 0 shows red.
            if (item.isReport ==0){//未上报
                isReport.setText("未上报")
            }else{
                isReport.setText("上报")
            }
            if (item.status ==0){//0: 未处理
                isTake.setText("未处理")
                isTake.setTextColor(resources.getColor(R.color.color_red))
            }else{
                isTake.setText("处理")
                isTake.setTextColor(resources.getColor(R.color.text_blue))
            }

            // The listener is set again on every bind, so a recycled row opens the detail screen
            // for its current item's consensusId, with comeFromTotal set to true.
            helper.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    startActivity(Intent(this@LyricTotalDetailListActivity, OpinionReviewDetailActivity::class.java)
                            .putExtra("consensusId", item.consensusId).putExtra("comeFromTotal",true))
                }

            })}
    }

    /**
     * 请求成功返回的结果
     */
    override fun onResponse(json: String, url: String) {
        LogUtils.e("city article json ", json)
        // The refresh spinner stops for every response, before the URL is checked.
        findViewById<SwipeRefreshLayout>(R.id.swipe_article_list).isRefreshing = false
        // Only responses whose url contains GETLYRICDETAOLLIST are parsed; all others are ignored.
        if (url.contains(HttpUrl.GETLYRICDETAOLLIST, false)) {
            val model = Gson().fromJson<BaseModel<List<LyricTotalDetailMoel>>>(json, object : TypeToken<BaseModel<List<LyricTotalDetailMoel>>>() {

            }.type)
            if (pageNo == 1) {
                // On page 1, null or empty data shows the empty layout inside ll_city_list.
                listArticle = model.data as MutableList<LyricTotalDetailMoel>?
                if (listArticle == null || listArticle!!.size == 0) {
                    adapterArticleRank.setEmptyView(R.layout.view_my_article_list_empty, this@LyricTotalDetailListActivity.findViewById<LinearLayout>(R.id.ll_city_list))
                }
            } else {
                // Later pages append to the existing rows, and model.data is asserted non-null.
                listArticle!!.addAll(model.data!!)
            }
            adapterArticleRank.setNewData(listArticle)
            // With totalPage 3, pageNo 2 keeps load-more on; pageNo 3 turns it off.
            if (model.totalPage > pageNo) {
                adapterArticleRank.setEnableLoadMore(true)
            } else {
                adapterArticleRank.setEnableLoadMore(false)
            }
        }
    }
}

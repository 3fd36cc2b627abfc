/*
 * Searches manuscripts by title and shows the results as a paged list, each row opening a detail
 * screen. Pull-to-refresh, the keyboard search action and onResume all reset pageNo to 1, while
 * load-more increments it; every path then calls getOpinionDataList, which posts the query with
 * this activity as callback. onResponse replaces or extends mRList depending on pageNo, hands it
 * to the adapter and toggles load-more from the server's page count. The row adapter maps each
 * item's adoptStatus to a label, colour and background, and fills a nested horizontal tag list.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ManuscriptModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_article_choice_search.*

class ManuscriptReviewSearchActivity : BaseActivity(),OkCallBack.MyCallBack,View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        initView()
    }
    private var areaType = ""
    // Backing list for the adapter. It is replaced on the first page and appended to on later
    // pages, and item clicks index into it by position, so it must stay the same list last passed
    // to setNewData.
    private var mRList: MutableList<ManuscriptModel> = ArrayList()

    private fun initView(){
        edtSearch.hint="文稿标题搜索"
        areaType = getUserInfo("areaType")
        tvCancel.setOnClickListener(this)
       adapterItemClick()
        // A pull to refresh restarts from the first page, so the response replaces the list
        // instead of appending.
        swipe.setOnRefreshListener {
            pageNo = 1
            getOpinionDataList()
        }
        adapter.setOnLoadMoreListener(
            {
                // The page is advanced before the request, so onResponse sees pageNo above 1 and
                // appends.
                pageNo += 1
                getOpinionDataList()
            },
            recycler
        )
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Only the keyboard's search action starts a query; returning true consumes it, and any
        // other action returns false so default handling continues.
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    pageNo = 1
                    getOpinionDataList()
                    true
                }
                else -> {
                    false
                }
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Reloads the first page whenever the screen returns to the front, including after the
        // detail screen closes, so row states edited there are refreshed.
        pageNo = 1
        getOpinionDataList()
    }

    private fun adapterItemClick() {
        // The position is used directly as an index into mRList.
        adapter.setOnItemClickListener { adapter, view, position ->
            val model = mRList[position]
            startActivityForResult(
                Intent(this, ManuscriptReviewDetailActivity::class.java)
                    .putExtra("auditId", model.auditId)
                    .putExtra("adoptStatus", model.adoptStatus)
                    .putExtra("auditStatus", model.auditStatus), 10086
            )
        }
    }
    private fun getOpinionDataList() {
        var text = edtSearch.text.toString()
        // A blank or whitespace-only query sends no request; the refresh spinner is stopped here
        // because onResponse, which normally stops it, will not run. This also applies to the call
        // from onResume when the box is empty.
        if (text.trim()=="") {
            swipe.isRefreshing=false
            toast( "请输入关键字")
            return
        }
        val map = LinkedHashMap<String, String>()
        // Requests 20 items per page, with the page number and the title text as filters.
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        map["title"] = edtSearch.text.toString()

        MyOkHttpUtil(this).doPost(HttpUrl.CONSENUSLIST, map, this)
    }

    override fun onResponse(json: String, url: String) {
        swipe.isRefreshing = false
        // Responses for other URLs are ignored, though the spinner is still stopped above.
        if (url.contains(HttpUrl.CONSENUSLIST)) {
            val model = Gson().fromJson(json, ManuscriptModel::class.java)
            if (pageNo == 1) {
                // A null data field becomes an empty list, and an empty first page shows the
                // empty-state layout.
                mRList = model.data as MutableList<ManuscriptModel>? ?: ArrayList()
                if (mRList.size == 0) {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else {
                mRList.addAll(model.data!!)
            }
            adapter.setNewData(mRList)
            // Load-more stays on only while pages remain; for example, with totalPage 3, the
            // response for pageNo 3 turns it off.
            if (model.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        }
    }
    var adapter = object: BaseQuickAdapter<ManuscriptModel, BaseViewHolder>(R.layout.adapter_manuscript_review) {
        override fun convert(helper: BaseViewHolder, item: ManuscriptModel?) {
            var rl_auditName = helper.getView<RelativeLayout>(R.id.rl_auditName)
            var circle = helper.getView<ImageView>(R.id.iv_circle_red)
            val vedioTv = helper.getView<TextView>(R.id.it_is_vedio_tv)

            val approveUserNameTv = helper.getView<TextView>(R.id.tv_approveUserName)
            val approveTimeTv = helper.getView<TextView>(R.id.tv_approveTime)
            var state: String = ""
            // Defaults used when adoptStatus matches no case; the else branch changes only the
            // text and background, so the colour stays #FFB340.
            var stateColor: Int = Color.parseColor("#FFB340")
            var stateBg: Int = R.drawable.radius_tv_bg_red
            item?.run {
                val recyclerView=helper.getView<RecyclerView>(R.id.recycler_item_tag)
                // A new layout manager and tag adapter are created on every bind, so a recycled
                // row never keeps another item's tags.
                recyclerView.layoutManager=LinearLayoutManager(mContext).apply {  orientation=LinearLayoutManager.HORIZONTAL }
                val tagAdapter=object:BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item){
                    override fun convert(helper: BaseViewHolder, item: String) {
                        val textView=helper.getView<TextView>(R.id.classTv)
                        // A tag equal to "无" is hidden by collapsing its whole item view.
                        if(item!="无"){
                            // Only the first tag can be yellow: when contentTypeName is non-empty
                            // it was added first, so position 0 holds it and gets the yellow
                            // style; otherwise position 0 is an ordinary label and stays blue.
                            if(helper.adapterPosition==0){
                                var bg:Int?=null
                                val color= this@run.contentTypeName?.let{
                                    if(this@run.contentTypeName!!.isNotEmpty()) {
                                        Color.parseColor("#E6A23C").apply {
                                            bg=R.drawable.tag_yellow
                                        }
                                    }else {
                                        Color.parseColor("#409EFF").apply {
                                            bg = R.drawable.tag_blue
                                        }
                                    }
                                }?:Color.parseColor("#409EFF").apply { bg=R.drawable.tag_blue }
                                textView.setTextColor(color)
                                textView.setBackgroundResource(bg!!)
                            }else{
                                textView.setTextColor(Color.parseColor("#409EFF"))
                                textView.setBackgroundResource(R.drawable.tag_blue)
                            }
                            textView.text=item
                            helper.itemView.visibility=View.VISIBLE
                        }else{
                            helper.itemView.visibility=View.GONE
                        }
                    }
                }
                recyclerView.adapter=tagAdapter
                val dataList= mutableListOf<String>()
                // The content type name, when present and non-empty, always takes the first tag
                // slot.
                this@run.contentTypeName?.let { if (it.isNotEmpty()) dataList.add(contentTypeName.toString()) }
                labelStrList?.run {
                    val length=this.size
                    for (index in 0 until  length) {
                        // Labels are added only while the list is below HttpUrl.TAG_LIMIT, and the
                        // content type counts toward it; if the limit were 3, a content type plus
                        // five labels would show the type and the first two labels.
                        if (dataList.size < HttpUrl.TAG_LIMIT) {
                            dataList.add(this[index]!!)
                        }
                    }
                }
                tagAdapter.setNewData(dataList)
                // columnName fills the applicant field, falling back to "无" when it is null or
                // empty.
                val applyUserName = if (columnName != null && columnName!!.isNotEmpty()) columnName else "无"
                helper.setText(R.id.tv_applyUserName, applyUserName)
                    .setText(R.id.tv_applyAreaName, this.applyAreaName)
                approveUserNameTv.text="审核人："+this.approveUserName
                approveTimeTv.text="审核时间："+this.approveTime
                circle.visibility = View.GONE
                // A contentType of 2 shows the video marker.
                vedioTv.visibility=if(contentType==2)View.VISIBLE else View.GONE
                // adoptStatus picks the status text, colour and background: yellow for 0 and 7,
                // blue for 1 to 3, red for 4 to 6.
                when (adoptStatus) {
                    0 -> {
                        state = "未上报"
                        stateColor = Color.parseColor("#FFB340")
                        stateBg = R.drawable.radius_rect_yellow
                    }
                    1 -> {
                        state = "已上报"
                        stateColor = Color.parseColor("#409EFF")
                        stateBg = R.drawable.radius_tv_bg_blue

                    }
                    2 -> {
                        state = "被县级采纳"
                        stateColor = Color.parseColor("#409EFF")
                        stateBg = R.drawable.radius_tv_bg_blue
                    }
                    3 -> {
                        state = "被市级采纳"
                        stateColor = Color.parseColor("#409EFF")
                        stateBg = R.drawable.radius_tv_bg_blue
                    }
                    4 -> {
                        state = "被县级拒绝"
                        stateColor = Color.parseColor("#D03A29")
                        stateBg = R.drawable.radius_tv_bg_red

                    }
                    5 -> {
                        state = "被市级拒绝"
                        stateColor = Color.parseColor("#D03A29")
                        stateBg = R.drawable.radius_tv_bg_red
                    }
                    6 -> {
                        state = "已拒绝"
                        stateColor = Color.parseColor("#D03A29")
                        stateBg = R.drawable.radius_tv_bg_red
                    }
                    7 -> {
                        // Pending items show the applicant instead of the reviewer
                        approveUserNameTv.text="上报人："+this.applyUserName
                        approveTimeTv.text="上报时间："+this.applyTime
                        state = "待审批"
                        stateColor = Color.parseColor("#FFB340")
                        stateBg = R.drawable.radius_rect_yellow
                    }
                    else -> {
                        state = "待审批"
                        stateBg = R.drawable.radius_rect_yellow
                    }

                }

                helper.setText(R.id.tv_manuscript_state, state)
                    .setTextColor(R.id.tv_manuscript_state, stateColor)
                    .setBackgroundRes(R.id.tv_manuscript_state, stateBg)
                    .setVisible(R.id.tv_manuscript_state, true)
                helper.setText(R.id.tv_manuscript_review_title, this.title)
            }
        }
    }


    override fun onClick(v: View?) {
        // Only the cancel button is handled; it closes the screen.
        when(v?.id){
            R.id.tvCancel->{
                finish()
            }

        }
    }
}

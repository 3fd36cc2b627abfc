/*
 * Shows a paged list of manuscripts awaiting or past review, with drop-down filters and a
 * right-side drawer that narrow the list. Each filter tap writes a key into mFilterMap, resets
 * pageNo to 1 and posts the map to HttpUrl.CONSENUSLIST. The reply arrives in onResponse, which
 * either replaces mRList (page 1) or appends to it, then hands it to the adapter and reinstalls
 * the load-more listener with the new page count. Tapping a row opens the detail screen with
 * request code 10086, and onActivityResult patches that row's adoptStatus locally instead of
 * reloading.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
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
import kotlinx.android.synthetic.main.activity_manuscript_review.*

class ManuscriptReviewActivity : BaseActivity(),View.OnClickListener, OkCallBack.MyCallBack {

    // Rows currently shown; item clicks index into it by adapter position, so it must stay the
    // same list passed to adapter.setNewData in onResponse.
    private var mRList: MutableList<ManuscriptModel> = mutableListOf()
    // Body of every list request: the status filters start as empty strings in initData, onClick
    // overwrites them, and getManuscriptReviewList adds pageNo and count just before each post, so
    // the map always carries the current page.
    var mFilterMap = ArrayMap<String, Any>()
    // User's area level read after login info; only used in onActivityResult to choose between the
    // county-level and city-level adoptStatus codes.
    private var areaType = ""
    // Index of the row last opened for detail, -1 before any tap; onActivityResult updates only
    // the row at this index.
    private var mCheckPosition= -1

    // Binds one ManuscriptModel per row: a horizontal tag strip, column and area names, reviewer
    // lines, a video marker and a coloured status badge.
    var adapter: BaseQuickAdapter<ManuscriptModel, BaseViewHolder> =object : BaseQuickAdapter<ManuscriptModel, BaseViewHolder>(R.layout.adapter_manuscript_review) {

        override fun convert(helper: BaseViewHolder, item: ManuscriptModel?) {
            val rlAuditName = helper.getView<RelativeLayout>(R.id.rl_auditName)
            val circleRed = helper.getView<ImageView>(R.id.iv_circle_red)
            val vedioTv = helper.getView<TextView>(R.id.it_is_vedio_tv)
            val approveUserName = helper.getView<TextView>(R.id.tv_approveUserName)
            val approveTime = helper.getView<TextView>(R.id.tv_approveTime)
            // For a null item nothing is set, so the row keeps whatever its views already show.
            item?.let {item->
                /**
                 * 标签
                 */

                val tagRecyclerView = helper.getView(R.id.tag_recycler) as RecyclerView
                // A new layout manager and tag adapter are built on every bind, so each row's
                // strip reflects only the current item.
                val manager = LinearLayoutManager(mContext)
                manager.orientation = LinearLayoutManager.HORIZONTAL
                tagRecyclerView.layoutManager = manager
                val tagAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item) {

                    override fun convert(tagHelper: BaseViewHolder, tagName: String) {
                        val view = tagHelper.getView(R.id.classTv) as TextView

                        // "无" acts as a placeholder; such a chip is hidden with GONE rather than
                        // shown.
                        if (tagName != "无"){
                            // Only the first chip can take the tag_yellow style, and only when
                            // contentTypeName is non-empty, because that name is inserted at
                            // position 0 below; e.g. contentTypeName "X" with labels [a, b] gives
                            // [X, a, b] with X yellow, while an empty contentTypeName makes a the
                            // first chip and it stays blue.
                            if (tagHelper.adapterPosition == 0){
                                if (item.contentTypeName != null){
                                    if (item.contentTypeName!!.isNotEmpty()){
                                        view.setTextColor(Color.parseColor("#E6A23C"))
                                        view.setBackgroundResource(R.drawable.tag_yellow)
                                    }else{
                                        view.setTextColor(Color.parseColor("#409EFF"))
                                        view.setBackgroundResource(R.drawable.tag_blue)
                                    }
                                }else{
                                    view.setTextColor(Color.parseColor("#409EFF"))
                                    view.setBackgroundResource(R.drawable.tag_blue)
                                }
                            }else{
                                view.setTextColor(Color.parseColor("#409EFF"))
                                view.setBackgroundResource(R.drawable.tag_blue)
                            }

                            view.text = tagName
                            tagHelper.itemView.visibility = View.VISIBLE
                        }else{
                            tagHelper.itemView.visibility = View.GONE
                        }
                    }
                }

                tagRecyclerView.adapter = tagAdapter
                /**
                 * 设置标签
                 */
                val list = mutableListOf<String>()
                // contentTypeName goes in first so the position-0 colour rule above applies to it.
                if (item.contentTypeName!=null){
                    if (item.contentTypeName?.length!! > 0){
                        list.add(item.contentTypeName.toString())
                    }
                }

                /**
                 * 文章标签字符串列表
                 */
                item.labelStrList?.let {
                    val size = it.size
                    for (i in 0 until size){
                        // HttpUrl.TAG_LIMIT caps the total chips, contentTypeName included; with a
                        // limit of 3, name X plus labels [a, b, c] yields [X, a, b]. The loop
                        // still walks every label but adds nothing past the cap, and a null label
                        // throws at the !! below.
                        if (list.size< HttpUrl.TAG_LIMIT){
                            list.add(it[i]!!)
                        }
                    }
                }
                tagAdapter.setNewData(list)

                // An empty or null column name is shown as the same "无" placeholder used for tags.
                val columnName = if (item.columnName.isNullOrEmpty()) "无" else item.columnName
                helper.setText(R.id.tv_applyUserName,columnName)
                        .setText(R.id.tv_applyAreaName,item.applyAreaName)
                // Defaults used when adoptStatus matches no branch of the when below.
                var manuscriptState = "待审批"
                var textColor = Color.parseColor("#FFB340")
                var radiusRes = R.drawable.radius_rect_yellow

                // Reviewer name and time are set on every bind; status 7 overwrites them with the
                // applicant's name and time.
                approveUserName.text  = "审核人："+item.approveUserName
                approveTime.text = "审核时间："+item.approveTime

                // The red dot is hidden on every row.
                circleRed.visibility = View.GONE

                // contentType 2 is video (see the contentType note in onClick), so only those rows
                // show the video marker.
                if (item.contentType==2){
                    vedioTv.visibility = View.VISIBLE
                }else{
                    vedioTv.visibility = View.GONE
                }
                // adoptStatus  0:未上报  1:已上报   2：被县级采纳  3：市级采纳  4：县级拒绝 5：市级拒绝 6：已拒绝
                when(item.adoptStatus){
                    0 -> {manuscriptState = "未上报"
                        textColor = Color.parseColor("#FFB340")
                        radiusRes = R.drawable.radius_rect_yellow}
                    1 -> {manuscriptState = "已上报"
                        textColor = Color.parseColor("#409EFF")
                        radiusRes = R.drawable.radius_tv_bg_blue }
                    2 -> {manuscriptState = "被县级采纳"
                        textColor = Color.parseColor("#409EFF")
                        radiusRes = R.drawable.radius_tv_bg_blue }
                    3 -> {manuscriptState = "被市级采纳"
                        textColor = Color.parseColor("#409EFF")
                        radiusRes = R.drawable.radius_tv_bg_blue }
                    4 -> {manuscriptState = "被县级拒绝"
                        textColor = Color.parseColor("#D03A29")
                        radiusRes = R.drawable.radius_tv_bg_red }
                    5 -> {manuscriptState = "被市级拒绝"
                        textColor = Color.parseColor("#D03A29")
                        radiusRes = R.drawable.radius_tv_bg_red}
                    6 ->{manuscriptState = "已拒绝"
                        textColor = Color.parseColor("#D03A29")
                        radiusRes = R.drawable.radius_tv_bg_red}
                    // Status 7 is not in the legend above; it is shown as pending and swaps the
                    // reviewer lines for applicant details.
                    7->{
                        approveUserName.text  = "上报人："+item.applyUserName
                        approveTime.text = "上报时间："+item.applyTime
                        manuscriptState = "待审批"
                        textColor = Color.parseColor("#FFB340")
                        radiusRes = R.drawable.radius_rect_yellow }
                }

                // The badge is made visible on every bind with the text, colour and background
                // chosen above.
                helper.setText(R.id.tv_manuscript_state, manuscriptState)
                        .setTextColor(R.id.tv_manuscript_state, textColor)
                        .setBackgroundRes(R.id.tv_manuscript_state,radiusRes)
                        .setVisible(R.id.tv_manuscript_state, true)

                helper.setText(R.id.tv_manuscript_review_title,item.title)

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manuscript_review)
        initData()
    }
    // Filter keys are seeded before the first request so the post always carries all three status
    // fields.
    private fun initData() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT)

        mFilterMap["auditStatus"] = ""
        mFilterMap["adoptStatus"] = ""
        mFilterMap["contentStatus"] = ""

        chooseTv.setOnClickListener(this)

        common_title_back_iv.setOnClickListener {
            finish()
        }
        common_title_tv.text = "文稿审核"
        tv_common_search.hint = "搜索文稿标题"

        // The first request goes out before areaType is read; areaType is needed only when a
        // detail result comes back.
        getManuscriptReviewList()
        areaType = getUserInfo("areaType")

        ll_common_search.setOnClickListener(this)
        ll_my_manuscript_state.setOnClickListener(this)
        ll_type.setOnClickListener(this)
        tv_my_manuscript_all.setOnClickListener(this)
        tv_my_manuscript_pending.setOnClickListener(this)
        tv_my_manuscript_passed.setOnClickListener(this)
        tv_my_manuscript_refused.setOnClickListener(this)
        ll_manuscript_report_state.setOnClickListener(this)
        tv_manuscript_adoption_all.setOnClickListener(this)
        tv_manuscript_adoption_county_level.setOnClickListener(this)
        tv_manuscript_adoption_municipal_level.setOnClickListener(this)
        tv_manuscript_adoption_municipal_refused.setOnClickListener(this)
        tv_manuscript_adoption_not_reported.setOnClickListener(this)
        tv_my_article_type_all.setOnClickListener(this)
        tv_my_article_type_text.setOnClickListener(this)
        tv_my_article_type_vedio.setOnClickListener(this)
        // Pull-to-refresh restarts from page 1, which makes onResponse replace the list rather
        // than append.
        swipe.setOnRefreshListener (object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                getManuscriptReviewList()
            }
        })
        ll_common_search.setOnClickListener(this)

        /**
         * 列表
         */
        recycler.layoutManager = LinearLayoutManager(this)

        recycler.adapter = adapter

        adapterItemClick()
    }

    // Resetting pageNo here means the onResume that follows reloads page 1 instead of requesting
    // the page after the last one loaded.
    override fun onRestart() {
        super.onRestart()
        pageNo = 1
    }

    /**
     * 点击
     */
    private fun adapterItemClick() {
        // The position indexes mRList, which is the list the adapter holds; the three extras
        // describe the row, and 10086 must match the check in onActivityResult.
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = mRList[position]
                mCheckPosition = position
                startActivityForResult(Intent(this@ManuscriptReviewActivity,ManuscriptReviewDetailActivity::class.java)
                        .putExtra("auditId",item.auditId)
                        .putExtra("adoptStatus",item.adoptStatus) // adoptStatus  0:未上报  1:已上报   2：被县级采纳  3：市级采纳  4：县级拒绝 5：市级拒绝 6：已拒绝
                        .putExtra("auditStatus",item.auditStatus),10086)

                }
        }
    }

    // Reloads with the current filters each time the activity comes to the foreground, using
    // whatever pageNo holds at that moment.
    override fun onResume() {
        super.onResume()
        getManuscriptReviewList()
    }
    // Reloads page 1 with the current filters, replacing the list.
    fun refreshData(){
        pageNo = 1
        getManuscriptReviewList()
    }

    // Page size is fixed at 20; the reply comes back through this activity's onResponse because it
    // is passed as the callback.
    private fun getManuscriptReviewList() {
        mFilterMap["pageNo"] = pageNo.toString()
        mFilterMap["count"] = "20"
        MyOkHttpUtil(this).doPost(HttpUrl.CONSENUSLIST,mFilterMap,this)
    }

    // Only an OK result for request 10086 is handled. A missing type extra reads as -1 and returns
    // before any redraw. Otherwise type 0 sets adoptStatus 0, type 1 sets 3 for areaType "1" or
    // "2" and 2 for any other area, and type 2 sets 5 or 4 the same way. The loop acts only on the
    // index in mCheckPosition.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode== Activity.RESULT_OK&&requestCode==10086){
            val type = data?.getIntExtra("type",-1)
            val mDatas =adapter.data
            for (i in mDatas.indices){
                if(mCheckPosition==i){
                    val model = adapter.data[i]
                    if(type==-1){
                        return
                    }
                    when(type){
                        0->{ model.adoptStatus = 0}
                        // e.g. areaType "2" and type 1 gives adoptStatus 3; areaType "3" and type
                        // 1 gives 2.
                        1->{ model.adoptStatus = if (areaType=="1"||areaType=="2") 3 else 2}
                        2->{ model.adoptStatus =if (areaType=="1"||areaType=="2") 5 else 4}
                    }
                }
            }
            // Rebinds every row so the changed badge text and colour show without a network
            // reload.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when(it.id){
                // The right drawer was unlocked in initData, so it can be opened from here.
                R.id.chooseTv->{
                    mDrawerLayout.openDrawer(Gravity.RIGHT)
                }
                // Choosing a review state clears adoptStatus, because the report-state selector is
                // hidden for every state except "已通过".
                R.id.tv_my_manuscript_all->{
                    mFilterMap["adoptStatus"] = ""
                    mFilterMap["auditStatus"] = ""
                    setViewAndRefresh(0,tv_my_manuscript_all,"全部")
                    ll_manuscript_report_state.visibility = View.GONE
                }
                R.id.tv_my_manuscript_pending->{
                    mFilterMap["adoptStatus"] = ""
                    mFilterMap["auditStatus"] = "1"
                    setViewAndRefresh(0,tv_my_manuscript_pending,"待审批")
                    ll_manuscript_report_state.visibility = View.GONE
                }
                // Only the passed state reveals the report-state selector, and its label and icon
                // are reset so no earlier adoption choice appears selected.
                R.id.tv_my_manuscript_passed->{
                    mFilterMap["adoptStatus"] = ""
                    mFilterMap["auditStatus"] = "2" //1待审核 2已通过 3已拒绝
                    setViewAndRefresh(0,tv_my_manuscript_passed,"已通过")

                    ll_manuscript_report_state.visibility = View.VISIBLE
                    tv_manuscript_report_state.text = "上报状态"
                    tv_manuscript_report_state.setTextColor(Color.parseColor("#8C8C8C"))
                    iv_manuscript_report_state.setImageResource(R.mipmap.icon_down)
                }
                R.id.tv_my_manuscript_refused->{
                    mFilterMap["adoptStatus"] = ""
                    mFilterMap["auditStatus"] = "3"
                    setViewAndRefresh(0,tv_my_manuscript_refused,"已拒绝")
                    ll_manuscript_report_state.visibility = View.GONE
                }
                // Report-state choices change only adoptStatus and keep the auditStatus chosen
                // before.
                R.id.tv_manuscript_adoption_all->{
                    mFilterMap["adoptStatus"] = ""
                    setViewAndRefresh(1,tv_manuscript_adoption_all,"全部")
                }
                R.id.tv_manuscript_adoption_county_level->{
                    mFilterMap["adoptStatus"] = "2"
                    setViewAndRefresh(1,tv_manuscript_adoption_county_level,"被县级采纳")
                }
                R.id.tv_manuscript_adoption_municipal_level->{
                    mFilterMap["adoptStatus"] = "3"
                    setViewAndRefresh(1,tv_manuscript_adoption_municipal_level,"被市级采纳")
                }
                R.id.tv_manuscript_adoption_municipal_refused->{
                    mFilterMap["adoptStatus"] = "5"
                    setViewAndRefresh(1,tv_manuscript_adoption_municipal_refused,"被市级拒绝")
                }
                R.id.tv_manuscript_adoption_not_reported->{
                    mFilterMap["adoptStatus"] = "0"
                    setViewAndRefresh(1,tv_manuscript_adoption_not_reported,"未上报")
                }
                // Toggles the review-state panel, highlights its header, resets the type header
                // and closes the other panels; the report-state row is shown only while the state
                // label reads "已通过".
                R.id.ll_my_manuscript_state->{
                    tv_my_manuscript_state.setTextColor(Color.parseColor("#FF3A3C"))
                    iv_my_manuscript_state.setImageResource(R.mipmap.icon_indicator_down_red)

                    tv_type.setTextColor(Color.parseColor("#8C8C8C"))
                    iv_type.setImageResource(R.mipmap.icon_down)

                    val str = tv_my_manuscript_state.text

                    ll_manuscript_adoption.visibility = View.GONE
                    ll_my_article_type.visibility = View.GONE
                    if (str=="已通过"){
                        ll_manuscript_report_state.visibility = View.VISIBLE
                    }else{
                        ll_manuscript_report_state.visibility = View.GONE
                    }
                    if (ll_my_manuscript_where.visibility == View.GONE){
                        ll_my_manuscript_where.visibility = View.VISIBLE
                    }else{
                        ll_my_manuscript_where.visibility = View.GONE
                    }

                }
                // Toggles the adoption panel and closes the review-state panel.
                R.id.ll_manuscript_report_state->{
                    tv_manuscript_report_state.setTextColor(Color.parseColor("#FF3A3C"))
                    iv_manuscript_report_state.setImageResource(R.mipmap.icon_indicator_down_red)

                    ll_my_manuscript_where.visibility = View.GONE
                    if (ll_manuscript_adoption.visibility == View.GONE){
                        ll_manuscript_adoption.visibility = View.VISIBLE
                    }else{
                        ll_manuscript_adoption.visibility = View.GONE
                    }
                }
                // Toggles the type panel and closes the other two; typeStr is read but not used.
                R.id.ll_type->{
                    tv_type.setTextColor(Color.parseColor("#FF3A3C"))
                    iv_type.setImageResource(R.mipmap.icon_indicator_down_red)

                    tv_my_manuscript_state.setTextColor(Color.parseColor("#8C8C8C"))
                    iv_my_manuscript_state.setImageResource(R.mipmap.icon_down)

                    val typeStr = tv_type.text
                    ll_manuscript_adoption.visibility = View.GONE
                    ll_my_manuscript_where.visibility = View.GONE
                    if (ll_my_article_type.visibility == View.GONE){
                        ll_my_article_type.visibility = View.VISIBLE
                    }else{
                        ll_my_article_type.visibility = View.GONE
                    }
                }

                // "All types" removes the contentType key entirely instead of setting it to an
                // empty string as the status filters do.
                R.id.tv_my_article_type_all->{
                    mFilterMap.remove("contentType")
                    setViewAndRefreshType(0,tv_my_article_type_all,"全部")
                    ll_my_article_type.visibility = View.GONE
                }
                R.id.tv_my_article_type_text->{
                    mFilterMap["contentType"] = "1"    //contentType 1图文 2视频
                    setViewAndRefreshType(0,tv_my_article_type_text,"图文")
                    ll_my_article_type.visibility = View.GONE
                }
                R.id.tv_my_article_type_vedio->{
                    mFilterMap["contentType"] = "2"
                    setViewAndRefreshType(0,tv_my_article_type_vedio,"视频")
                    ll_my_article_type.visibility = View.GONE
                }

                // Reuses this activity's own launching Intent with its class replaced, so any
                // extras it carried are passed to the search screen too.
                R.id.ll_common_search->{
                    startActivity(intent.setClass(this,ManuscriptReviewSearchActivity::class.java))
                }
            }
        }

    }
    // type 0 updates the review-state header and closes its panel; any other value updates the
    // report-state header and closes the adoption panel. Only the tapped option's colour is
    // changed, and the first page is then requested.
    private fun setViewAndRefresh(type:Int,view: TextView,text:String){
        if (type==0){
            tv_my_manuscript_state.text = text
            tv_my_manuscript_state.setTextColor(Color.parseColor("#FF3A3C"))
            iv_my_manuscript_state.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_my_manuscript_where.visibility = View.GONE
        }else{
            tv_manuscript_report_state.text = text
            tv_manuscript_report_state.setTextColor(Color.parseColor("#FF3A3C"))
            iv_manuscript_report_state.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_manuscript_adoption.visibility = View.GONE
        }
        view.setTextColor(Color.parseColor("#222222"))
        pageNo = 1
        getManuscriptReviewList()
    }

    // Both branches write the type header; they differ only in which panel they hide.
    private fun setViewAndRefreshType(type:Int,view: TextView,text:String){
        if (type==0){
            tv_type.text = text
            tv_type.setTextColor(Color.parseColor("#FF3A3C"))
            iv_type.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_my_article_type.visibility = View.GONE
        }else{
            tv_type.text = text
            tv_type.setTextColor(Color.parseColor("#FF3A3C"))
            iv_type.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_manuscript_adoption.visibility = View.GONE
        }
        view.setTextColor(Color.parseColor("#222222"))
        pageNo = 1
        getManuscriptReviewList()
    }

    // Stops the refresh spinner for any reply, then handles only the list URL: page 1 replaces
    // mRList, later pages append, the list is handed to the adapter, and load-more is reinstalled
    // with the new totalPage. An empty result shows the empty-list layout.
    override fun onResponse(json: String, url: String) {
        swipe.isRefreshing = false

        if (url.contains(HttpUrl.CONSENUSLIST)){
            val model = Gson().fromJson(json, ManuscriptModel::class.java)
            if (pageNo == 1){
                // A reply whose data is null fails this cast, and on later pages the !! below
                // throws instead.
                mRList = model.data as MutableList<ManuscriptModel>
            }else{
                mRList.addAll(model.data!!)
            }
            adapter.setNewData(mRList)
            totalPage = model.totalPage
            loadMore(totalPage)
            if (mRList.size==0){
                adapter.setEmptyView(R.layout.view_my_article_list_empty,recycler)
            }
        }
    }

    // The listener captures totalPage from the latest reply. With totalPage 3, a scroll to the end
    // at pageNo 3 ends loading; at pageNo 2 it increments to 3 and requests that page, and
    // onResponse appends it.
    private fun loadMore(totalPage: Int) {
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
            } else {
                pageNo++
                getManuscriptReviewList()
            }
        },recycler)

    }
}

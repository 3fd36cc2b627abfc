/*
 * Shows the signed-in user's own articles as a paged, filterable list loaded from the server,
 * together with a section of locally stored video drafts and a banner summarising video upload
 * progress. Filter taps write auditStatus and adoptStatus into mFilterMap, reset paging through
 * setViewAndRefresh and call getMyArticleDataList; every server reply arrives in onResponse, which
 * tells list, delete and draft-detail replies apart by URL. The two adapters render rows from
 * articleList and vedioList. Local upload counts come from VedioActificleController and feed
 * hasUnfinishVedio. The handler lets upload deletions and other posted messages refresh the
 * pending list, the banner and the finished state on the main thread.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle
import hmjh.zhanyaa.com.hmjh.model.ArticleDetailModel
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent
import hmjh.zhanyaa.com.hmjh.model.MyArticleListModel
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.ChooseVedioTipDialog
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_my_article_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener and HTTP callback, so every tap and every response funnels
 * through onClick and onResponse; the shared pageNo comes from BaseActivity through setPageNo.
 */
class MyArticleListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Request parameters for the list call; filter keys stay in the map between calls, so
     * refreshes and page loads keep whatever filter was last chosen.
     */
    private val mFilterMap = ArrayMap<String, String>()
    /**
     * Backing list for adapter: setNewData receives this very list, and item clicks index into it
     * by position.
     */
    private val articleList = mutableListOf<MyArticleListModel>()
    /**
     * Holds the draft body from the last GETCONTENTDRAFTINFO reply until it is handed to the
     * publish screen.
     */
    private var content = ""
    private var listColumn = java.util.ArrayList<SpecialSectionModel>()
    /**
     * Holds the activity itself; the SharedPrefsUtil calls, dialogs and intents below use it with
     * !!.
     */
    private var context: Context? = this
    /**
     * Stored as a string; the preference default 0 becomes "0", which every check here treats as
     * no user and skips the local database queries.
     */
    var userId = "0"


    /**
     * Video drafts read from the local database with status 1; shown by vedioUploadadapter.
     */
    private var vedioList= mutableListOf<VedioArtificle>()
    /**
     * Counts of local upload records by status, recomputed in hasUnfinishVedio; errorNum uses
     * status 100, uploading status 2, and waitNum status 1 plus status 3.
     */
    var errorNum:Long = 0
    var uploading:Long = 0
    var waitNum:Long = 0
    /**
     * Set to 1 only by handler message 2 and cleared only when the finished banner is acknowledged
     * in onClick; while it is set, hasUnfinishVedio can still show the finished notice after the
     * counts reach zero.
     */
    var finished:Long=0
    /**
     * Created during activity construction, so with the no-argument Handler constructor it runs on
     * the main looper and may touch views. Message 0 reloads the pending video list, 1 recomputes
     * the banner, and 2 switches the banner to the finished notice.
     */
    var handler = object :Handler(){
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            // msg is forced non-null; a null message would throw here.
            if(msg!!.what==0){
                setVedioList()
            }else if(msg!!.what==1){
                hasUnfinishVedio()
            }
            else if(msg!!.what==2){
                // Marks the finished state so that a later hasUnfinishVedio with no errors,
                // uploads or waiting records keeps showing this notice.
                finished = 1
                unfinish_upload_ll.visibility = View.VISIBLE
                unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_blue))
                tv_upload.text = "视频上传完成"
                click_in.text = "知道了"
                // Re-registers the click so a tap on the banner reaches onClick, which checks for
                // this finished text to tell an acknowledgment from a request to open the list.
                click_in.setOnClickListener(this@MyArticleListActivity)
            }
        }
    }

    /**
     * The banner is set up before initView starts the first list request, and EventBus
     * registration comes last; onDestroy undoes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_article_list)
        headBar.headBarOnclick(this)
        hasUnfinishVedio()
        llSearch.setOnClickListener(this)
        initView()
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds the upload banner from the local database counts. The order of the branches sets
     * the priority: errors, then active uploads, then waiting records, then the finished flag, and
     * otherwise a neutral entry point. For example, errorNum 2 with uploading 1 gives the error
     * colour and the count 2; uploading stays hidden.
     */
    private fun hasUnfinishVedio() {
        // Reads the stored user id afresh each time, so a change in preferences shows up on the
        // next call.
        userId = ""+SharedPrefsUtil().getValue(context!!, AppConfigUtil.USERINFO,
                "userId", 0)
        // With no stored user the counts and the banner keep their previous values and no click
        // listener is attached here.
        if(!userId.equals("0")) {
            errorNum = VedioActificleController.findCount(userId, 100)
            uploading = VedioActificleController.findCount(userId, 2)
            // Status 1 and status 3 records are both counted as waiting; for example, 2 records
            // with status 1 and 1 with status 3 give waitNum 3.
            waitNum = VedioActificleController.findCount(userId, 1) + VedioActificleController.findCount(userId, 3)
            if(errorNum > 0){
                unfinish_upload_ll.visibility = View.VISIBLE
                unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_error))
                tv_upload.text = "视频上传出现错误"+errorNum+"个"
                click_in.text = "点击进入"
            }else if(uploading > 0){
                unfinish_upload_ll.visibility = View.VISIBLE
                unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_red))
                tv_upload.text = "视频正在上传"+uploading+"个"
                click_in.text = "点击进入"
            }else if(waitNum > 0){
                unfinish_upload_ll.visibility = View.VISIBLE
                unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_red))
                tv_upload.text = "您有未完成任务"
                click_in.text = "点击进入"
            }else if(finished > 0){
                unfinish_upload_ll.visibility = View.VISIBLE
                unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_blue))
                tv_upload.text = "视频上传完成"
                click_in.text = "知道了"
            }else{
                // In this branch only the colour and texts change; the banner's visibility is left
                // as it already was.
                unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_blue))
                tv_upload.setText("视频上传列表")
                click_in.setText("点击进入")
            }
            // The same listener is attached whichever branch ran; onClick decides between
            // acknowledging and opening the upload list.
            click_in.setOnClickListener(this)
        }
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        // Empty strings are the "all" setting for each filter, and the filter options below
        // overwrite them.
        mFilterMap["auditStatus"] = ""
        mFilterMap["adoptStatus"] = ""
        mFilterMap["contentStatus"] = ""

        ll_my_article_state.setOnClickListener(this)
        tv_my_article_all.setOnClickListener(this)
        tv_my_article_pending.setOnClickListener(this)
        tv_my_article_passed.setOnClickListener(this)
        tv_my_article_refused.setOnClickListener(this)

        ll_article_report_state.setOnClickListener(this)
        tv_adoption_all.setOnClickListener(this)
        tv_adoption_county_level.setOnClickListener(this)
        tv_adoption_municipal_level.setOnClickListener(this)
        tv_adoption_county_refused.setOnClickListener(this)
        tv_adoption_municipal_refused.setOnClickListener(this)
        tv_adoption_not_reported.setOnClickListener(this)
        ll_adoption.setOnClickListener(this)

        scrollview.requestDisallowInterceptTouchEvent(false)

        // The first page request is sent before the adapter is attached; the reply later replaces
        // the adapter's data through setNewData.
        getMyArticleDataList()
        adapterItemClick()
        // Pull-to-refresh restarts from page 1 with the current filters; onResponse turns the
        // spinner off whichever request replies.
        swipe.setOnRefreshListener {
            setPageNo(1)
            getMyArticleDataList()
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        recycler_need_upload.layoutManager = LinearLayoutManager(this)
        recycler_need_upload.adapter = vedioUploadadapter
        setVedioList()
    }

    /**
     * Reloads the video drafts with status 1 for the stored user and toggles the pending section.
     * With no stored user the previous vedioList is kept, so the section reflects whatever was
     * loaded before.
     */
    private fun setVedioList() {
        val userId = ""+SharedPrefsUtil().getValue(context!!, AppConfigUtil.USERINFO, "userId", 0)
        if (!userId.equals("0")) {
            vedioList.clear()
            vedioList = VedioActificleController.findArticleByUser(userId, 1)
        }
        // An empty result hides both the header and the list of the pending section.
        if(vedioList.size>0){
            recycler_need_upload.visibility = View.VISIBLE
            need_upload_ll.visibility = View.VISIBLE
            vedioUploadadapter.setNewData(vedioList)
        }else{
            recycler_need_upload.visibility = View.GONE
            need_upload_ll.visibility = View.GONE
        }
    }

    /**
     * On return from another screen the list is fetched again from page 1, so edits and deletions
     * made elsewhere show up.
     */
    override fun onRestart() {
        super.onRestart()
        setPageNo(1)
        getMyArticleDataList()
    }

    /**
     * 获取我的文章列表
     */
    private fun getMyArticleDataList() {
        // Each request asks for 20 rows of page pageNo with an empty title, while the status
        // filters already in the map are sent along.
        mFilterMap["count"] = "20"
        mFilterMap["pageNo"] = pageNo.toString()
        mFilterMap["title"] = ""
        MyOkHttpUtil(this).doPost(HttpUrl.GETMYCONTENTLISTV2, mFilterMap, this)
    }

    /**
     * 加载更多
     */
    private fun loadMore(totalCount: Int) {
        // For example, totalPage 1 on page 1 returns at once and installs no load-more listener.
        // totalPage 3 on page 1 installs a listener that raises pageNo to 2 and fetches when the
        // list end is reached.
        if (totalCount == pageNo) {
            return
        } else {
            adapter.setOnLoadMoreListener({
                Log.e("error", totalCount.toString())
                if (totalCount <= pageNo) {
                    adapter.loadMoreEnd(false)
                } else {
                    pageNo++
                    getMyArticleDataList()
                }
            }, recycler)
        }
    }

    /**
     * 删除文章
     */
    fun delArticle(aId: Int) {
        // The list is not changed locally; onResponse reloads page 1 when the server answers with
        // code 200.
        val map = mutableMapOf<String, String>()
        map["contentId"] = aId.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.DELARTICLE, map, this)
    }

    /**
     * Stops the refresh spinner for any reply before dispatching on which endpoint the URL
     * contains.
     */
    override fun onResponse(json: String, url: String) {
        swipe.isRefreshing = false
        if (url.contains(HttpUrl.GETMYCONTENTLISTV2)) {
            LogUtils.e("my article list  json is ", json)
            // The reply is parsed straight into MyArticleListModel; its data field holds the rows
            // and totalPage holds the page count.
            val myArticleListModel = Gson().fromJson<MyArticleListModel>(json, MyArticleListModel::class.java)
            if (myArticleListModel.data != null) {
                // Page 1 replaces the list, so a refresh or a filter change does not mix in
                // earlier rows; later pages append to it.
                if (pageNo == 1) {
                    loadMore(myArticleListModel.totalPage)
                    articleList.clear()
                    articleList.addAll(myArticleListModel.data!!)
                } else {
                    // loadMore is reached for every page, and it receives
                    // the total page count. For example, with totalPage 3 and pageNo 2, the
                    // listener raises pageNo to 3 and fetches again. At 3 it calls loadMoreEnd.
                    loadMore(myArticleListModel.totalPage)
                    articleList.addAll(myArticleListModel.data!!)
                }
                // An empty result after merging shows the empty-state layout; setNewData below
                // still runs with the empty list.
                if (articleList.size == 0) {
                    articleList.clear()
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else {
                // A reply without data is treated like an empty result: the list is cleared and
                // the empty view is shown.
                articleList.clear()
                adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
            }
            // Passes the same articleList instance to the adapter, so later changes to articleList
            // also change the adapter's data.
            adapter.setNewData(articleList)
        } else if (url.contains(HttpUrl.DELARTICLE)) {
            // Only resultInfo is read from the delete reply; the payload type is left unbound.
            val baseModel = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            // After a successful delete, the first page is fetched again with the filters as
            // they stand. Any other result code shows the server message.
            if (baseModel.resultInfo!!.resultCode.equals("200")) {
                setPageNo(1)
                getMyArticleDataList()
            } else {
                toast(baseModel.resultInfo!!.resultMsg.toString())
            }
        } else if (url.contains(HttpUrl.GETCONTENTDRAFTINFO)) {
            // Draft detail reply, requested by getContent after a tap on a row whose contentStatus
            // is 1.
            val baseModel = Gson().fromJson<ArticleDetailModel>(json, ArticleDetailModel::class.java)
            content = baseModel.data!!.content!!
            // columnList is cast to ArrayList and later serialised to JSON for the publish screen.
            listColumn = baseModel.data!!.columnList as ArrayList<SpecialSectionModel>
            if (baseModel.data!!.contentType == 2) {
                // contentType 2 opens the video publish screen with the whole draft as JSON.
                // setClass changes this activity's own intent, so any extras that started this
                // screen travel along.
                startActivity(this.intent.setClass(this, MyArticleVedioEditPublishActivity::class.java).putExtra("model", GsonUtils.toJson(baseModel.data!!)))
            } else {
                // Only the labels marked checked are forwarded; a null or empty labelList gives an
                // empty JSON array.
                val labelStrList = arrayListOf<LabelStrList>()
                if (baseModel.data!!.labelList != null) {
                    if (baseModel.data!!.labelList!!.size > 0) {
                        baseModel.data!!.labelList!!.forEach {
                            if (it.checked) {
                                labelStrList.add(it)
                            }
                        }
                    }
                }
                // The extras hand the draft fields to the publish screen as strings, and isEdit
                // and isListFrom are both true.
                startActivity(Intent(this, MyArticlePublishActivity::class.java)
                        .putExtra("contentId", baseModel.data!!.contentId.toString())
                        .putExtra("title", baseModel.data!!.title)
                        .putExtra("coverUrl", baseModel.data!!.cover)
                        .putExtra("content", content)
                        .putExtra("listColumn", GsonUtils.toJson(listColumn))
                        .putExtra("isEdit", true)
                        .putExtra("isListFrom", true)
                        .putExtra("contentTypeName", baseModel.data!!.contentTypeName)
                        .putExtra("contentTypeId", baseModel.data!!.contentTypeId.toString())
                        .putExtra("labelStrList", GsonUtils.toJson(labelStrList)))
            }
        }
    }


    /**
     * Row adapter for server articles: each bind builds the tag strip, the cover, the title with
     * an icon and the status and adoption badges, and wires the delete and edit buttons.
     */
    var adapter = object : BaseQuickAdapter<MyArticleListModel, BaseViewHolder>(R.layout.adapter_my_article_item) {
        // Every bind creates a new horizontal layout manager and a new tag adapter for the row's
        // inner RecyclerView, so a recycled row never keeps another article's tags.
        override fun convert(helper2: BaseViewHolder, item2: MyArticleListModel) {
            /**文章标签 */
            val classTypeAdapter: BaseQuickAdapter<String, BaseViewHolder>
            val record_labels_layout = helper2.getView<RecyclerView>(R.id.record_labels_layout)
            val linearLayout = LinearLayoutManager(mContext)
            linearLayout.orientation = LinearLayoutManager.HORIZONTAL
            record_labels_layout.layoutManager = linearLayout
            // Renders one tag; the first tag is coloured differently when the row has a content
            // type name, because that name is then placed first in the list.
            classTypeAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item) {
                override fun convert(helper1: BaseViewHolder, item1: String) {
                    val classTv = helper1.getView<TextView>(R.id.classTv)
                    // A tag equal to the literal compared here is hidden (GONE) instead of drawn.
                    if (!item1.equals("无")) {
                        // Position 0 is the content type name only when contentTypeName is
                        // non-empty; otherwise position 0 is an ordinary label and stays blue.
                        if (helper1.adapterPosition == 0) {
                            if (item2.contentTypeName != null) {
                                if (item2.contentTypeName!!.isNotEmpty()) {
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
                        } else {
                            classTv.setTextColor(Color.parseColor("#409EFF"))
                            classTv.setBackgroundResource(R.drawable.tag_blue)
                        }
                        classTv.text = item1
                        helper1.itemView.visibility = View.VISIBLE
                    } else {
                        helper1.itemView.visibility = View.GONE
                    }
                }
            }
            record_labels_layout.adapter = classTypeAdapter
            // Builds the tag list: the content type name first when present, then labels until
            // HttpUrl.TAG_LIMIT entries in total.
            val labelTag = mutableListOf<String>()
            if (item2.contentTypeName != null) {
                if (item2.contentTypeName!!.isNotEmpty()) {
                    labelTag.add(item2.contentTypeName.toString())
                }
            }
            // labelStrList is cast to a list of strings; a null value would make this cast throw.
            val labelStrList = item2.labelStrList as List<String>
            val listLabelStr = labelStrList.size
            for (i in 0 until listLabelStr) {
                // The limit counts the type name too, so with a type name present one slot fewer
                // is left for labels.
                if (labelTag.size < HttpUrl.TAG_LIMIT)
                    labelTag.add(labelStrList[i])
            }
            classTypeAdapter.setNewData(labelTag)
            /**图片 */
            Glide.with(this@MyArticleListActivity).load(item2.cover).into(helper2.getView(R.id.ivLog))
            /**标题 */
            val tvTitle = helper2.getView<TextView>(R.id.tvTitle)
            /**时间 */
            val tv_time = helper2.getView<TextView>(R.id.tvTime)
            /**状态 */
            val llDel = helper2.getView<LinearLayout>(R.id.llDel)
            val llEdt = helper2.getView<LinearLayout>(R.id.llEdt)

            val it_is_vedio = helper2.getView<ImageView>(R.id.it_is_vedio)
            val tvState = helper2.getView<TextView>(R.id.my_article_processing_status)
            val tvAdoption = helper2.getView<TextView>(R.id.my_article_adoption)
            // Default badge colours; the audit and adoption branches below overwrite them as
            // needed.
            var stateColor = Color.parseColor("#777777")
            var adoptionColor = Color.parseColor("#389BFF")
            tvAdoption.visibility = View.GONE
            // The video marker uses INVISIBLE rather than GONE, so the row keeps the same layout
            // whether or not it is shown.
            if (item2.contentType == 2) {
                it_is_vedio.visibility = View.VISIBLE
            } else {
                it_is_vedio.visibility = View.INVISIBLE
            }
            // Assigned in each of the three contentStatus branches below, so it always has a value
            // before use.
            val titleText: CharSequence
            // contentStatus 1 rows show saveTime in the date title and a side icon; both badges
            // are hidden here.
            if (item2.contentStatus == 1) {
                tvAdoption.visibility = View.GONE
                tvState.visibility = View.GONE
                helper2.setText(R.id.tvDateTitle, "保存时间:" + item2.saveTime)
                        .setVisible(R.id.tvTime, true)
                var drawable = resources.getDrawable(R.mipmap.ic_my_article_draft)
                // Puts the drawable beside the title text as a span, so the icon stays with the
                // title.
                titleText = QMUISpanHelper.generateSideIconText(true, 13, item2.title, drawable)
            } else if (item2.contentStatus == 2) {
                // contentStatus 2 rows use displayTime and a different side icon.
                helper2.setText(R.id.tvTime, item2.displayTime)
                        .setText(R.id.tvDateTitle, "保存时间:")

                var drawable = resources.getDrawable(R.mipmap.ic_my_rticle_modify)
                titleText = QMUISpanHelper.generateSideIconText(true, 13, item2.title, drawable)
                // The badge set up here is hidden again by the unconditional GONE below and then
                // set visible again by the audit branch when auditStatus is 1.
                if (item2.auditStatus == 1) {
                    tvState.visibility = View.VISIBLE
                    tvState.setText("待审批")
                    tvState.setTextColor(Color.parseColor("#777777"))
                    tvState.setBackgroundResource(R.drawable.radius_rect_gray)
                }
            } else {
                // Any other contentStatus shows commitTime and the title without an icon.
                helper2.setText(R.id.tvTime, item2.commitTime)
                        .setText(R.id.tvDateTitle, "提交时间:")
                titleText = item2.title.toString()
            }
            // Resets the status badge before the audit branches; any auditStatus other than 1, 2
            // or 3 leaves both badges hidden.
            tvState.setVisibility(View.GONE)
            // Default badge texts and backgrounds, used whenever no branch below replaces them.
            var state: String = "待审批"
            var stateBg: Int = R.drawable.radius_rect_gray
            var adoption: String = "被县级采纳"
            var adoptionBg: Int = R.drawable.radius_tv_bg_blue
            // auditStatus 1 shows only the grey status badge, 2 the blue one plus an adoption
            // badge for adoptStatus 2 to 5, and 3 the red one plus an adoption badge for
            // adoptStatus 4 or 5.
            if (item2.auditStatus == 1) {
                tvState.visibility = View.VISIBLE
                stateColor = android.graphics.Color.parseColor("#777777")
                state = "待审批"
                stateBg = R.drawable.radius_rect_gray
                tvAdoption.visibility = View.GONE
            } else if (item2.auditStatus == 2) {
                tvState.visibility = View.VISIBLE
                stateColor = android.graphics.Color.parseColor("#389BFF")
                state = "已通过"
                stateBg = R.drawable.radius_tv_bg_blue
                tvAdoption.visibility = View.VISIBLE
                if (item2.adoptStatus == 2) {
                    tvAdoption.visibility = View.VISIBLE
                    adoptionColor = android.graphics.Color.parseColor("#389BFF")
                    adoption = "被县级采纳"
                    adoptionBg = R.drawable.radius_tv_bg_blue
                } else if (item2.adoptStatus == 3) {
                    tvAdoption.visibility = View.VISIBLE
                    adoptionColor = android.graphics.Color.parseColor("#389BFF")
                    adoption = "被市级采纳"
                    adoptionBg = R.drawable.radius_tv_bg_blue
                } else if (item2.adoptStatus == 4) {
                    tvAdoption.visibility = View.VISIBLE
                    adoptionColor = android.graphics.Color.parseColor("#FA3C4B")
                    adoption = "被县级拒绝"
                    adoptionBg = R.drawable.radius_tv_bg_red
                } else if (item2.adoptStatus == 5) {
                    tvAdoption.visibility = View.VISIBLE
                    adoptionColor = android.graphics.Color.parseColor("#FA3C4B")
                    adoption = "被市级拒绝"
                    adoptionBg = R.drawable.radius_tv_bg_red
                } else {
                    tvAdoption.visibility = View.GONE
                }
            } else if (item2.auditStatus == 3) {
                tvState.visibility = View.VISIBLE
                stateColor = android.graphics.Color.parseColor("#FA3C4B")
                state = "已拒绝"
                stateBg = R.drawable.radius_tv_bg_red
                tvAdoption.visibility = View.VISIBLE
                if (item2.adoptStatus == 4) {
                    tvAdoption.visibility = View.VISIBLE
                    adoptionColor = android.graphics.Color.parseColor("#FA3C4B")
                    adoption = "被县级拒绝"
                    adoptionBg = R.drawable.radius_tv_bg_red
                } else if (item2.adoptStatus == 5) {
                    tvAdoption.visibility = View.VISIBLE
                    adoptionColor = android.graphics.Color.parseColor("#FA3C4B")
                    adoption = "被市级拒绝"
                    adoptionBg = R.drawable.radius_tv_bg_red
                } else {
                    tvAdoption.visibility = View.GONE
                }
            }

            // The server decides per row whether the edit and delete buttons appear.
            if(item2.edit){
                llEdt.visibility = View.VISIBLE
            }else{
                llEdt.visibility = View.GONE
            }
            if(item2.del){
                llDel.visibility = View.VISIBLE
            }else{
                llDel.visibility = View.GONE
            }

            // The badge texts and colours are written even when the badges are hidden, so a
            // recycled row never shows stale text once it becomes visible again.
            helper2.setText(R.id.my_article_processing_status, state)
                    .setTextColor(R.id.my_article_processing_status, stateColor)
                    .setBackgroundRes(R.id.my_article_processing_status, stateBg)

            helper2.setText(R.id.my_article_adoption, adoption).setTextColor(R.id.my_article_adoption, adoptionColor)
                    .setBackgroundRes(R.id.my_article_adoption, adoptionBg)
            tvTitle.text = titleText
            // Runs after the contentStatus branches, so tvTime ends up showing commitTime for
            // every row.
            tv_time.text = item2.commitTime

            // Deletion needs confirmation; the confirming action sends the server request through
            // delArticle and closes the dialog, and the list reloads when the reply arrives.
            llDel.setOnClickListener {
                QMUIDialog.MessageDialogBuilder(this@MyArticleListActivity)
                        .setMessage("您确定要删除该文稿吗？")
                        .setTitle("系统提示")
                        .addAction("确定删除") { dialog, index ->
                            delArticle(item2.contentId)
                            dialog.dismiss()
                        }
                        .addAction("取消删除") { dialog, index -> dialog.dismiss() }
                        .show()
            }
            // contentType 1 opens the text editor, with logType 1 for contentStatus 1 rows and 0
            // otherwise; any other type opens the video editor with the contentId only.
            llEdt.setOnClickListener {
                if(item2.contentType == 1){
                    startActivity(Intent(this@MyArticleListActivity,ArticleEditActivity::class.java)
                            .putExtra("contentId",item2.contentId)
                            .putExtra("logType",if(item2.contentStatus == 1) 1 else 0)
                    )
                }else{
                    startActivity(Intent(this@MyArticleListActivity, MyArticleVedioEditeActivity::class.java)
                    .putExtra("contentId",item2.contentId)
                    )
                }
            }
        }
    }

    /**
     * Adapter for local video drafts. It reuses the article row layout, shows the video block with
     * its duration, and fills the status texts with fixed defaults that stay hidden.
     */
    var vedioUploadadapter = object : BaseQuickAdapter<VedioArtificle, BaseViewHolder>(R.layout.adapter_my_article_item) {
        // Every local draft row shows save-time styling and always offers edit and delete.
        override fun convert(helper: BaseViewHolder, item: VedioArtificle) {
            Glide.with(this@MyArticleListActivity).load(item.cover).into(helper.getView(R.id.ivLog))
            val is_vedio_ll = helper.getView<LinearLayout>(R.id.is_vedio_ll)
            // Makes the video block visible in this shared row layout.
            is_vedio_ll.visibility = View.VISIBLE
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val tv_time = helper.getView<TextView>(R.id.tvTime)
            val llDel = helper.getView<LinearLayout>(R.id.llDel)
            val llEdt = helper.getView<LinearLayout>(R.id.llEdt)
            var time_adapter = helper.getView<TextView>(R.id.time_adapter)
            val tvState = helper.getView<TextView>(R.id.my_article_processing_status)
            val tvAdoption = helper.getView<TextView>(R.id.my_article_adoption)
            var stateColor = Color.parseColor("#777777")
            var adoptionColor = Color.parseColor("#389BFF")
            tvAdoption.visibility = View.GONE
            // The duration stored with the draft is formatted by DateUtil.changeDurationHour for
            // the time label.
            time_adapter.text = DateUtil.changeDurationHour(item.duration)
            var state = "待审批"
            var adoption = "被县级采纳"
            tvAdoption.visibility = View.GONE
            tvState.visibility = View.GONE
            // tvTime is made visible, but this adapter never writes to it.
            helper.setText(R.id.tvDateTitle, "保存时间:")
                    .setVisible(R.id.tvTime, true)
            tvState.visibility = View.GONE
            llEdt.visibility = View.VISIBLE
            llDel.visibility = View.VISIBLE
            // Writes default badge contents that stay hidden, since both badges were set to GONE
            // above.
            helper.setText(R.id.my_article_processing_status, state)
                    .setTextColor(R.id.my_article_processing_status, stateColor)
                    .setBackgroundRes(R.id.my_article_processing_status, R.drawable.radius_rect_gray)

            helper.setText(R.id.my_article_adoption, adoption).setTextColor(R.id.my_article_adoption, adoptionColor)
                    .setBackgroundRes(R.id.my_article_adoption, R.drawable.radius_tv_bg_blue)
            tvTitle.text = item.title
            // Deletes only the local database record, not anything on the server, after
            // confirmation.
            llDel.setOnClickListener {
                QMUIDialog.MessageDialogBuilder(this@MyArticleListActivity)
                        .setMessage("您确定要删除该文稿吗？")
                        .setTitle("系统提示")
                        .addAction("确定删除") { dialog, index ->
                            VedioActificleController.deleteItem(item.id)
                            // Message 0 reloads the pending list and message 1 recounts the
                            // banner; both run on the main looper after this callback returns, in
                            // that order.
                            handler.sendEmptyMessage(0)
                            handler.sendEmptyMessage(1)
                            dialog.dismiss()
                        }
                        .addAction("取消删除") { dialog, index -> dialog.dismiss() }
                        .show()
            }
            // Opens the add screen in edit mode with the whole draft serialised as JSON.
            llEdt.setOnClickListener {
                startActivity(Intent(this@MyArticleListActivity, MyArticleVedioAddActivity::class.java).putExtra("item", GsonUtils.toJson(item)).putExtra("isEdit", true))
            }
        }
    }

    /**
     * A row tap opens either the draft flow or the detail screen, depending on contentStatus.
     */
    private fun adapterItemClick() {
        // position indexes articleList directly, since that list is the adapter's data.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter1, view, position ->
            val itemData = articleList[position]
            // contentStatus 1 rows first fetch the draft details; the editor opens later from
            // onResponse.
            if (itemData.contentStatus == 1) {
                getContent(itemData.contentId.toString())
            } else {
                startActivity(Intent(this, MyArticleDetailActivity::class.java)
                        .putExtra("contentId", itemData.contentId)
                )
            }

        }
    }

    /**
     * 获取文稿草稿详情
     */
    private fun getContent(contentId: String) {
        // state "1" is sent with every draft-detail request; the reply is handled in the
        // GETCONTENTDRAFTINFO branch of onResponse.
        val map = mutableMapOf<String, String>()
        map["contentId"] = contentId
        map["state"] = "1"
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTDRAFTINFO, map, this)
    }


    /**
     * One handler serves the banner, the header bar, search, both filter dropdowns and their
     * options, and the add button.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The "finished_click" and "click_in" views take the same path.
            R.id.finished_click, R.id.click_in -> {
                // When the banner shows the finished notice, a tap only acknowledges it: the banner
                // is reset, finished is cleared and an event is posted. Otherwise the upload list
                // opens.
                if(finished>0 && click_in.text.toString() == "知道了"){
                    unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_blue))
                    tv_upload.setText("视频上传列表")
                    click_in.setText("点击进入")
                    finished = 0
                    var event = MyArticleListEvent()
                    event.tag = "finish_click_mylist"
                    EventBus.getDefault().post(event)
                }else{
                    startActivity(Intent(context, MyVedioUploadListActivity::class.java))
                }
            }
            R.id.back -> finish()
            R.id.llSearch -> startActivity(this.intent.setClass(this, ArticleSearchActivity::class.java))
            // Opens or closes the status dropdown and closes the report dropdown; the report-state
            // row is shown only while the current status label equals the passed-option text that
            // tv_my_article_passed also writes.
            R.id.ll_my_article_state -> {
                tv_my_article_state.setTextColor(Color.parseColor("#FF3A3C"))
                iv_my_article_state.setImageResource(R.mipmap.icon_indicator_down_red)
                ll_adoption.visibility = View.GONE
                // Compares against the text that setViewAndRefresh writes for the passed filter.
                if (tv_my_article_state.text.toString() == "已通过") {
                    ll_article_report_state.visibility = View.VISIBLE
                } else {
                    ll_article_report_state.visibility = View.GONE
                }
                // Tapping the header again closes the dropdown.
                if (ll_my_article_where.visibility == View.GONE) {
                    ll_my_article_where.visibility = View.VISIBLE
                } else {
                    ll_my_article_where.visibility = View.GONE
                }
            }
            // Opens or closes the adoption dropdown and closes the status dropdown so that only
            // one is open at a time.
            R.id.ll_article_report_state -> {
                tv_article_report_report.setTextColor(Color.parseColor("#FF3A3C"))
                iv_article_report_report.setImageResource(R.mipmap.icon_indicator_down_red)
                ll_my_article_where.visibility = View.GONE
                if (ll_adoption.visibility == View.GONE) {
                    ll_adoption.visibility = View.VISIBLE
                } else {
                    ll_adoption.visibility = View.GONE
                }
            }
            // "All" clears both filters and posts message 0 to bring back the pending video
            // section, which the other status filters hide.
            R.id.tv_my_article_all -> {
                mFilterMap["adoptStatus"] = ""
                mFilterMap["auditStatus"] = ""
                setViewAndRefresh(0, tv_my_article_all, "全部")
                ll_article_report_state.visibility = View.GONE
                // Runs through the handler, so the pending list is reloaded after this click
                // completes.
                handler.sendEmptyMessage(0)
            }

            // Status filters clear adoptStatus, so an adoption choice made under the passed filter
            // does not carry over.
            R.id.tv_my_article_pending -> {
                mFilterMap["adoptStatus"] = ""
                mFilterMap["auditStatus"] = "1"
                setViewAndRefresh(0, tv_my_article_pending, "待审批")
                ll_article_report_state.visibility = View.GONE
                need_upload_ll.visibility = View.GONE
                recycler_need_upload.visibility = View.GONE
            }
            R.id.tv_my_article_refused -> {
                mFilterMap["adoptStatus"] = ""
                mFilterMap["auditStatus"] = "3"
                setViewAndRefresh(0, tv_my_article_refused, "已拒绝")
                ll_article_report_state.visibility = View.GONE
                need_upload_ll.visibility = View.GONE
                recycler_need_upload.visibility = View.GONE
            }
            // Only the passed filter reveals the adoption sub-filter, with its label and arrow
            // reset to the unselected look.
            R.id.tv_my_article_passed -> {
                mFilterMap["adoptStatus"] = ""
                mFilterMap["auditStatus"] = "2"
                setViewAndRefresh(0, tv_my_article_passed, "已通过")
                // After this, an adoption option can refine the list while auditStatus stays "2".
                ll_article_report_state.visibility = View.VISIBLE
                tv_article_report_report.text = "上报状态"
                tv_article_report_report.setTextColor(Color.parseColor("#8C8C8C"))
                iv_article_report_report.setImageResource(R.mipmap.icon_down)
                need_upload_ll.visibility = View.GONE
                recycler_need_upload.visibility = View.GONE
            }
            // Adoption options change only adoptStatus; auditStatus keeps the value set by the
            // last status filter.
            R.id.tv_adoption_all -> {
                mFilterMap["adoptStatus"] = ""
                setViewAndRefresh(1, tv_adoption_all, "全部")
            }
            R.id.tv_adoption_county_level -> {
                mFilterMap["adoptStatus"] = "2"
                setViewAndRefresh(1, tv_adoption_county_level, "被县级采纳")
            }
            R.id.tv_adoption_municipal_level -> {
                mFilterMap["adoptStatus"] = "3"
                setViewAndRefresh(1, tv_adoption_municipal_level, "被市级采纳")
            }
            R.id.tv_adoption_county_refused -> {
                mFilterMap["adoptStatus"] = "4"
                setViewAndRefresh(1, tv_adoption_county_refused, "被县级拒绝")
            }
            R.id.tv_adoption_municipal_refused -> {
                mFilterMap["adoptStatus"] = "5"
                setViewAndRefresh(1, tv_adoption_municipal_refused, "被市级拒绝")
            }
            // Sends adoptStatus "0", unlike "all", which sends an empty string.
            R.id.tv_adoption_not_reported -> {
                mFilterMap["adoptStatus"] = "0"
                setViewAndRefresh(1, tv_adoption_not_reported, "未上报")
            }
            // The add button offers a picture article or a video article.
            R.id.title_right_iv -> {
                showDialog()
            }
        }
    }

    /**
     * The picture choice opens the article add screen straight away; the video choice first shows
     * the tip dialog unless the user turned it off.
     */
    private fun showDialog() {
        // Both choices retarget this activity's own intent with setClass, so its extras are passed
        // on as well.
        ChoosePictureVedioDialog(context!!).setTop("图文文稿").setBottom("(新)视频文稿")
                .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                    override fun onClickPicture() {
                        startActivity(intent.setClass(context, MyArticleAddActivity::class.java))
                    }

                    override fun onClickVedio() {
                        // needTip defaults to true, so the tip appears until the user picks the
                        // never option in showTipDialog.
                        if(SharedPrefsUtil().getValue(context!!, AppConfigUtil.USERINFO, "needTip", true)){
                            showTipDialog()
                        }else{
                            startActivity(intent.setClass(context, MyArticleVedioAddActivity::class.java))
                        }
                    }

                    override fun onClickCancel() {
                    }
                }).show()
    }

    /**
     * Both actions open the video add screen; only the never action also saves needTip as false,
     * so later choices skip this dialog.
     */
    private fun showTipDialog() {
        ChooseVedioTipDialog(context!!).setOnClickListener(object : ChooseVedioTipDialog.DialogOnClickListener {
            override fun onClickSure() {
                startActivity(intent.setClass(context, MyArticleVedioAddActivity::class.java))
            }
            override fun onClickNever() {
                // The preference is written before the screen starts, so even a quick return does
                // not show the tip again.
                SharedPrefsUtil().putValue(context!!, AppConfigUtil.USERINFO, "needTip", false)
                startActivity(intent.setClass(context, MyArticleVedioAddActivity::class.java))
                }
        }).show()
    }

    /**
     * Updates the header of the dropdown selected by type, closes that dropdown, darkens the
     * tapped option and reloads page 1 with the filters already in mFilterMap.
     */
    private fun setViewAndRefresh(type: Int, view: TextView, text: String) {
        // type 0 is the status dropdown and any other value is the report dropdown.
        if (type == 0) {
            tv_my_article_state.text = text
            tv_my_article_state.setTextColor(Color.parseColor("#FF3A3C"))
            iv_my_article_state.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_my_article_where.visibility = View.GONE
        } else {
            tv_article_report_report.text = text
            tv_article_report_report.setTextColor(Color.parseColor("#FF3A3C"))
            iv_article_report_report.setImageResource(R.mipmap.icon_indicator_down_red)
            ll_adoption.visibility = View.GONE
        }
        // Only the tapped option's colour changes; options tapped earlier keep whatever colour
        // they were given.
        view.setTextColor(Color.parseColor("#222222"))
        // Filters must be written to mFilterMap before this point, because the fetch reads them
        // from the map.
        setPageNo(1)
        getMyArticleDataList()
    }

    /**
     * Pairs with the registration in onCreate so that EventBus stops delivering to this activity
     * once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: MyArticleListEvent) {

    }
}

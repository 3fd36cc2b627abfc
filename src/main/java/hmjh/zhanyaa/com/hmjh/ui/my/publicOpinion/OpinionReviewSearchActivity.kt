/*
 * A search screen that lists public-opinion review items whose title matches the typed text,
 * fetched page by page through a POST request. A keyboard search, a pull-to-refresh or scrolling
 * to the end of the list calls getOpinionDataList, which posts the title, page number and count.
 * The reply arrives in onResponse, which replaces or extends publicOpinionList and hands it to the
 * adapter; convert then colours each row's state badge from consensusStatus, areaType and the
 * item's level colour. pageNo is shared state: callers set it to 1 or increase it before fetching,
 * and onResponse reads it to choose between replacing and appending and to decide whether more
 * pages exist.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.PublicOpinionModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_article_choice_search.*

/**
 * 舆情审核搜索
 */
class OpinionReviewSearchActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    // Holds the rows now shown; item clicks index into it by position, so it has to stay the same
    // list the adapter was given.
    private var publicOpinionList: MutableList<PublicOpinionModel> = ArrayList();

    // Read once in initView; the values "1" and "2" change how convert colours rows whose
    // consensusStatus is 1.
    private var areaType = ""

    // Row adapter; it reads areaType from the enclosing activity each time a row is bound.
    var adapter = object : BaseQuickAdapter<PublicOpinionModel, BaseViewHolder>(R.layout.adapter_public_opinion_review) {

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder?, item: PublicOpinionModel?) {
            // helper is forced non-null, so a null holder throws here.
            val title = helper!!.getView<TextView>(R.id.tv_public_opinion_title)
            val urgent = helper.getView<TextView>(R.id.tv_very_urgent)

            val authorName: TextView = helper.getView(R.id.tv_authorName)
            val reporterArea: TextView = helper.getView(R.id.tv_reporterArea)

            val processingPerson: TextView = helper.getView(R.id.tv_processing_person)
            val reviewTime: TextView = helper.getView(R.id.tv_review_time)
            val auditNameLayout: RelativeLayout = helper.getView(R.id.rl_auditName)

            val opinionState: TextView = helper.getView(R.id.tv_opinion_state)
            item?.let {
                // Starts every row with the item's own label, grey text on a light grey badge and
                // the handler row visible; the branches below only override these.
                var stateName = it.reportStatusName!!
                var stateTextColor = Color.parseColor("#777777")
                var stateBgColor = "#eaeaea"
                auditNameLayout.visibility = View.VISIBLE
                processingPerson.text = "处理人：${item.auditName}"
                reviewTime.text = "处理时间：${item.auditTime}"
                // consensusStatus 0 hides the handler row and keeps grey, 1 depends on areaType,
                // and any other value keeps the defaults above.
                when (it.consensusStatus) {
                    0 -> {
                        stateTextColor = Color.parseColor("#777777")//文字灰色
                        auditNameLayout.visibility = View.GONE
                    }
                    1 -> {
                        when (areaType) {
                            "1", "2" -> {
                                stateTextColor = Color.parseColor("#389BFF")//文字蓝色
                                stateBgColor = "#dfefff"//背景蓝色
                                processingPerson.text = "处理人：${item.auditName}"
                                reviewTime.text = "处理时间：${item.auditTime}"
                            }
                            else -> {
                                // For other area types, reportStatus 0 hides the handler row in
                                // grey; any other reportStatus gives a blue badge.
                                if (item.reportStatus == 0) {
                                    stateTextColor = Color.parseColor("#777777")//文字灰色
                                    auditNameLayout.visibility = View.GONE
                                } else {
                                    stateTextColor = Color.parseColor("#389BFF")//文字蓝色
                                    stateBgColor = "#dfefff"//背景蓝色
                                }
                                stateName = item.reportStatusName!!
                            }
                        }
                    }
                }

                // The padding spaces widen the coloured background around the label.
                opinionState.text = "    " + stateName + "    "
                // A non-empty configured level colour overrides the badge only while the label is
                // "待处理"; Color.parseColor throws IllegalArgumentException on a malformed colour
                // string.
                item.levelConfigColor?.let {
                    if (it.isNotEmpty() && stateName == "待处理") {
                        //文字设置白色，按照配置的背景颜色设置
                        opinionState.setTextColor(Color.WHITE)
                        opinionState.setBackgroundColor(Color.parseColor(it))
                    } else {
                        //按照上述设置共识状态颜色的方法设置
                        opinionState.setTextColor(stateTextColor)
                        opinionState.setBackgroundColor(Color.parseColor(stateBgColor))
                    }
                } ?: run {
                    opinionState.setTextColor(stateTextColor)
                    opinionState.setBackgroundColor(Color.parseColor(stateBgColor))
                }

                title.text = "${it.title}"

                authorName.text = "${it.authorName}"
                reporterArea.text = "${it.areaName}"
                urgent.text = it.levelName
                // Level "1" gives orange text and "2" red; any other level leaves the text colour
                // as it was.
                if (item.level == "1") {
                    urgent.setTextColor(Color.parseColor("#FF943E"))
                } else if (item.level == "2") {
                    urgent.setTextColor(Color.parseColor("#FA4B5A"))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        initView()
    }

    private fun initView() {
        edtSearch.hint = "信息标题搜索"
        // Read before any rows are bound, because convert uses it.
        areaType = getUserInfo("areaType")
        // Runs as the screen opens; with an empty search box it only shows the prompt toast and
        // returns.
        getOpinionDataList()
        tvCancel.setOnClickListener(this)
        //主界面Adapter数据点击监听
        adapterItemClick()
        //刷新事件
        swipe.setOnRefreshListener {
            // Setting page 1 makes onResponse replace the list instead of appending to it.
            pageNo = 1
            getOpinionDataList()
        }
        //设置上拉加载更多事件
        adapter.setOnLoadMoreListener({
            // The page number rises before the request, so onResponse sees the new number and
            // appends.
            pageNo++
            getOpinionDataList()
        }, recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        //软键盘搜索监听
        edtSearch.setOnEditorActionListener { p0, actionId, p2 ->
            return@setOnEditorActionListener when (actionId) {
                // Only the search action fetches from page 1 and consumes the event; every other
                // action returns false and is left to the system.
                EditorInfo.IME_ACTION_SEARCH -> {//键盘搜索按钮
                    pageNo = 1
                    getOpinionDataList()
                    true
                }
                EditorInfo.IME_ACTION_GO -> {//键盘前往按钮
                    false
                }
                EditorInfo.IME_ACTION_SEND -> {//键盘发送按钮
                    false
                }
                EditorInfo.IME_ACTION_DONE -> {//键盘完成按钮
                    false
                }
                EditorInfo.IME_ACTION_NEXT -> {//键盘下一项按钮
                    false
                }
                EditorInfo.IME_ACTION_PREVIOUS -> {//键盘上一项按钮
                    false
                }
                else -> false
            }
        }
    }

    /**
     * 主界面Adapter数据点击监听
     */
    private fun adapterItemClick() {
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes publicOpinionList, which matches the adapter's rows because
                // onResponse passes that same list to setNewData.
                val data = publicOpinionList[position]
                startActivity(Intent(this@OpinionReviewSearchActivity, PublicOpinionReviewDetailActivity::class.java)
                        .putExtra("consensusId", data.consensusId)
                        .putExtra("auditId", data.auditId)
                        .putExtra("reportStatus", data.reportStatus)
                        .putExtra("consensusStatus", data.consensusStatus))
            }
        })
    }

    /**
     * 初始化加载数据
     */
    private fun getOpinionDataList() {
        // A blank or whitespace-only title sends nothing and also stops a running refresh spinner.
        if (edtSearch.text.toString().trim() == "") {
            swipe.setRefreshing(false)
            toast("请输入关键字")
            return
        }
        val params = LinkedHashMap<String, String>()
        params["count"] = pageSize.toString()
        params["pageNo"] = pageNo.toString()
        // The text is sent untrimmed, although only its trimmed form was checked for emptiness.
        params["title"] = edtSearch.text.toString()
        // The result comes back through onResponse, since this activity is passed as the callback.
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLICREVIEWLIST, params, this)
    }

    // Only the cancel button registers this listener, and it closes the screen.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tvCancel -> {
                finish()
            }
        }
    }

    override fun onResponse(json: String, url: String) {
        // Stops the refresh spinner for every reply before the URL is checked.
        swipe.setRefreshing(false)
        when {
            url.contains(HttpUrl.PUBLICREVIEWLIST) -> {
                // The whole reply is parsed as one PublicOpinionModel whose data field carries the
                // page of rows and whose totalPage limits paging.
                val resultData = Gson().fromJson(json, PublicOpinionModel::class.java)
                if (pageNo == 1) {//第一页数据 重新赋值
                    // Page 1 replaces the list; a null data becomes a new empty list, which then
                    // shows the empty view.
                    publicOpinionList = (resultData.data ?: ArrayList<PublicOpinionModel>()) as MutableList<PublicOpinionModel>
                    if (publicOpinionList != null) {
                        if (publicOpinionList!!.size == 0) {
                            adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                        }
                    } else {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                    }
                } else {
                    // Later pages append to the existing list; a null data throws here.
                    publicOpinionList!!.addAll(resultData.data!!)
                }
                adapter.setNewData(publicOpinionList)
                // Example: with totalPage 3 and pageNo 2, load-more stays enabled; once pageNo
                // reaches 3 it is disabled.
                if (resultData.totalPage > pageNo) {//还有数据 设置可加载
                    adapter.setEnableLoadMore(true)
                } else {//没有数据 设置不可加载
                    adapter.setEnableLoadMore(false)
                }
            }
        }
    }
}

/*
 * Shows the signed-in user's needs as a paged list, 20 per request, with pull-to-refresh,
 * load-more, a detail screen on tap, a confirmed delete per row and a button that opens the
 * new-need screen. Each load posts the page number to the list URL, and onResponse either replaces
 * or extends articleList before handing it to the adapter. Deletes go through the same callback,
 * told apart by URL, and a successful delete reloads from page 1. pageNo and totalPage are shared
 * by the refresh, load-more and response paths, so each path must set pageNo before calling
 * getData.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.need

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.LabelList
import hmjh.zhanyaa.com.hmjh.model.MyNeedListModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * Description :我的需求列表
 */
class MyNeedListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    /**
     * Request parameters, reused for every list call; both keys are overwritten each time, so no
     * stale page number is sent.
     */
    private var mFilterMap = ArrayMap<String, String>()
    /**
     * The list the adapter shows: replaced by page 1 responses and appended to by later pages.
     */
    private var articleList = mutableListOf<MyNeedListModel>()
    var userId = "0"
    var position : Int = 0
    var finished : Long = 0
    var uploading : Long = 0

    /**
     * No data is loaded here because onResume runs next and does the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_recycleview_refresh_layoyt)
        initView()
    }
    override fun onResume() {
        super.onResume()
        // This reloads whenever the screen returns to the foreground, so needs added or changed on
        // other screens appear. It starts again from page 1 so the response replaces the list.
        pageNo = 1
        getData()
    }
    /**
     * Wires the title bar, click handlers, refresh and load-more, then attaches the adapter; the
     * right title area is routed to onClick through this activity.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.common_title_back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.common_title_tv).text = "我的需求"
        findViewById<LinearLayout>(R.id.title_right_ll).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_common_icon).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_common_add).setImageResource(R.mipmap.add)
        findViewById<TextView>(R.id.tv_common_dataRight).text = "新建需求"
        findViewById<LinearLayout>(R.id.title_right_ll).setOnClickListener(this)
        adapterItemClick()
        // Pull-to-refresh resets to page 1, so the response replaces the list instead of adding to
        // it.
        var swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipeRefreshLayout.setOnRefreshListener {
            pageNo = 1
            getData()
        }
        // pageNo is raised only while more pages exist; for example, with totalPage 3 and pageNo 3
        // the footer ends, while with pageNo 2 it becomes 3 and page 3 is requested.
        adapter.setOnLoadMoreListener({
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
            } else {
                pageNo++
                getData()
            }
        }, findViewById(R.id.recycler))
        val tempGridLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = tempGridLayoutManager
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /**
     * 获取数据
     */
    private fun getData() {
        // The page size is fixed at 20 items per request.
        mFilterMap["count"] = "20"
        mFilterMap["pageNo"] = pageNo.toString()
        val myOkHttpUtil = MyOkHttpUtil(this)
        myOkHttpUtil.doPost(HttpUrl.GETNEEDLIST, mFilterMap, this)
    }

    /**
     * Both the list and delete requests come back here; the refresh spinner is stopped first so it
     * never stays spinning after either reply.
     */
    override fun onResponse(json: String, url: String) {
        (findViewById<SwipeRefreshLayout>(R.id.swipe)).isRefreshing = false
        if (url.contains(HttpUrl.GETNEEDLIST)) {
            val model = Gson().fromJson(json, MyNeedListModel::class.java)
            if (model.data != null) {
                // Page 1 replaces the list, and later pages append to it; for example, 20 items
                // followed by 20 more from page 2 gives 40 rows.
                if (pageNo == 1) {
                    articleList = model.data as MutableList<MyNeedListModel>
                } else {
                    articleList.addAll(model.data!!)
                }
                adapter.setNewData(articleList)
                // Stored so the load-more listener knows when the last page has been reached.
                totalPage = model.totalPage
                // The empty view is set only when the first page itself returns no items, not when
                // a later page is empty.
                if (articleList.size == 0 && pageNo == 1) {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recycler))
                }
            } else {
                // A response with no data clears the list and shows the empty view whatever page
                // was asked for.
                articleList.clear()
                adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.recycler))
            }
            adapter.setNewData(articleList)
        } else if (url.contentEquals(HttpUrl.DELETENEDD)) {
            val myNeedDeleteModel = Gson().fromJson(json, BaseModel::class.java)
            // Only result code "200" triggers a reload from page 1, but the server message is
            // shown as a toast in every case.
            if (myNeedDeleteModel.resultInfo!!.resultCode.equals("200")) {
                pageNo = 1
                getData()
            }
            ToastUtils.showLong(myNeedDeleteModel.resultInfo!!.resultMsg)
        }
    }

    /**
     * 删除
     */

    internal fun postDelete(needId: Int) {
        // needId is sent as a number in the body, not as a string.
        val map = mutableMapOf<String, Any>()
        map["needId"] = needId
        val util = MyOkHttpUtil(this)
        util.doPost(HttpUrl.DELETENEDD, map, this)
    }

    private fun adapterItemClick() {
        // The row position indexes articleList directly, since that same list is given to the
        // adapter; the detail screen receives needId under the key "contentId".
        adapter.setOnItemClickListener { adapter, view, position ->
            val model = articleList.get(position)
            startActivity(Intent(this, MyNeedDetailActivity::class.java).putExtra("contentId", model.needId))
        }
    }

    /**
     * Each bound row gets its own horizontal tag list, built from the item's content type and
     * labels.
     */
    var adapter: BaseQuickAdapter<MyNeedListModel, BaseViewHolder> = object : BaseQuickAdapter<MyNeedListModel, BaseViewHolder>(R.layout.adapter_need_list) {
        override fun convert(helper: BaseViewHolder, item: MyNeedListModel) {
            val itemImgIv = helper.getView<ImageView>(R.id.deleteImg)
            val tagRv = helper.getView<RecyclerView>(R.id.tagRv)
            val mLayoutManager = LinearLayoutManager(mContext)
            mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            tagRv.layoutManager = mLayoutManager
            // The first tag is shown in yellow when the item has a non-empty contentTypeName,
            // because that tag is then the content type; every other tag is blue.
            val tagAdapter = object : BaseQuickAdapter<LabelList, BaseViewHolder>(R.layout.tag_item) {
                override fun convert(helper: BaseViewHolder, info: LabelList) {
                    val classTv = helper.getView<TextView>(R.id.classTv)
                    if (!info.equals("无")) {
                        // 第一个标签为内容类型时用黄色显示
                        if (helper.adapterPosition == 0) {
                            if (item.contentTypeName != null) {
                                if (item.contentTypeName!!.isNotEmpty()) {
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
                        classTv.text = info.tagName
                        helper.itemView.visibility = View.VISIBLE
                    } else {
                        helper.itemView.visibility = View.GONE
                    }
                }
            }
            tagRv.adapter = tagAdapter

            // The content type, if present, goes first and takes one of the HttpUrl.TAG_LIMIT_MORE
            // slots, so one fewer label fits; labels past the limit are dropped.
            val tagList = ArrayList<LabelList>()
            if (item.contentTypeName != null) {
                if (item.contentTypeName!!.isNotEmpty()) {
                    val labelList = LabelList()
                    labelList.tagName = item.contentTypeName
                    labelList.type = 1
                    tagList.add(labelList)
                }
            }
            if (item.labelList != null) {
                val labels = item.labelList as List<LabelList>
                for (i in labels.indices) {
                    if (tagList.size < HttpUrl.TAG_LIMIT_MORE) {
                        tagList.add(labels[i])
                    }
                }
            }
            tagAdapter.setNewData(tagList)
            // The title shows needContent, and addressTv shows addTime.
            helper.setText(R.id.tvTitle, item.needContent)
                    .setText(R.id.addressTv, item.addTime)
            // Deletion needs a confirmation; on confirm the delete request is posted, and the list
            // reloads only once the server reply arrives in onResponse.
            itemImgIv.setOnClickListener {
                QMUIDialog.MessageDialogBuilder(this@MyNeedListActivity)
                        .setMessage("确定要删除吗?")
                        .addAction("确定删除") { dialog, index ->
                            position = helper.adapterPosition
                            postDelete(item.needId)
                            dialog.dismiss()
                        }
                        .addAction("取消") {dialog,_ ->
                            dialog.dismiss()
                        }
                        .show()
            }
        }
    }



    /**
     * After AddNeedActivity returns, onResume reloads page 1, so a newly added need shows up.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.common_title_back_iv -> finish()
            R.id.title_right_ll -> startActivity(Intent(this, AddNeedActivity::class.java))
        }
    }


}

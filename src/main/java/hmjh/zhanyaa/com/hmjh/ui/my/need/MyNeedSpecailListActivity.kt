/*
 * Shows a paged, pull-to-refresh list of need entries fetched by POST, and opens a detail screen
 * when one is tapped. onResume and the swipe refresh both reset pageNo to 1 and call getData,
 * which posts the page size and page number. The reply arrives in onResponse, which replaces or
 * extends articleList and hands it to the adapter. loadMore installs the adapter's load-more
 * listener from the reported total page count, so later pages are requested by incrementing
 * pageNo. Each row builds its own horizontal tag list from the content type name and the item's
 * labels.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.need

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.LabelList
import hmjh.zhanyaa.com.hmjh.model.MyNeedListModel
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.common_recycleview_refresh_layoyt.*

class MyNeedSpecailListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    var position: Int = 0
    var finished: Long = 0
    var uploading: Long = 0
    // Reused across requests; each getData overwrites the same two keys, so it only ever carries
    // count and pageNo.
    private var mFilterMap = ArrayMap<String, String>()
    // Backing list given to the adapter through setNewData; the click handler indexes into it, so
    // its positions match the rows.
    private var articleList: MutableList<MyNeedListModel> = ArrayList()
    var userId: String = "0"

    var adapter = object : BaseQuickAdapter<MyNeedListModel, BaseViewHolder>(R.layout.adapter_need_specail_list) {
        override fun convert(helper: BaseViewHolder, item: MyNeedListModel) {
            // gender 1 picks the male placeholder image; any other value picks the female one.
            if (item.gender == 1) Utils.glideLoadImg(this@MyNeedSpecailListActivity, R.mipmap.img_man, item.logoUrl, helper.getView(R.id.authorIv))
            else Utils.glideLoadImg(this@MyNeedSpecailListActivity, R.mipmap.img_woman, item.logoUrl, helper.getView(R.id.authorIv))
            // 标签
            val classRv: RecyclerView = helper.getView(R.id.classRv)
            val mLinearLayoutManager = LinearLayoutManager(mContext)
            mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            classRv.layoutManager = mLinearLayoutManager
            // A fresh tag adapter is created on every bind, so a recycled row never keeps the tags
            // of the item it showed before.
            var tagAdapter = object : BaseQuickAdapter<LabelList, BaseViewHolder>(R.layout.tag_item) {
                override fun convert(helper: BaseViewHolder, label: LabelList) {
                    var mCtTv = helper.getView<TextView>(R.id.classTv)
                    if (!label.equals("无")) {
                        if (helper.adapterPosition == 0) {
                            // the first tag is the content type of the outer item, shown in yellow
                            if (item.contentTypeName != null && item.contentTypeName!!.isNotEmpty()) {
                                mCtTv.setTextColor(Color.parseColor("#E6A23C"))
                                mCtTv.setBackgroundResource(R.drawable.tag_yellow)
                            } else {
                                // With no content type name, position 0 holds an ordinary label,
                                // so it gets the same blue style as the rest.
                                mCtTv.setTextColor(Color.parseColor("#409EFF"))
                                mCtTv.setBackgroundResource(R.drawable.tag_blue)
                            }
                        } else {
                            mCtTv.setTextColor(Color.parseColor("#409EFF"))
                            mCtTv.setBackgroundResource(R.drawable.tag_blue)
                        }
                        mCtTv.text = label.tagName
                        // Visibility is set in both branches because row views are recycled, and a
                        // GONE state would otherwise carry over to the next tag.
                        helper.itemView.visibility = View.VISIBLE
                    } else helper.itemView.visibility = View.GONE
                }
            }
            classRv.adapter = tagAdapter
            val mLabelLists = ArrayList<LabelList>()
            // When present, the content type goes first with type 1 and uses one of the
            // TAG_LIMIT_MORE slots. For example, with a limit of 3 and a content type, only the
            // first two labels are shown.
            if (item.contentTypeName != null && item.contentTypeName!!.length > 0) {
                val mLabelList = LabelList()
                mLabelList.tagName = item.contentTypeName
                mLabelList.type = 1
                mLabelLists.add(mLabelList)
            }
            if (item.labelList != null) {
                for (i in item.labelList!!) {
                    if (mLabelLists.size < HttpUrl.TAG_LIMIT_MORE)
                        mLabelLists.add(i)
                }
            }
            tagAdapter.setNewData(mLabelLists)
            helper.setText(R.id.tvTitle, item.needContent)
                    .setText(R.id.timeTv, item.addTime)
                    .setText(R.id.nameTv, (item.addUserAreaName ?: "") + (item.deptName ?: ""))
                    .setText(R.id.otherName, item.addUserName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_recycleview_refresh_layoyt)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Starting again from page 1 means that returning to this screen always refetches the
        // first page.
        pageNo = 1
        getData()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.common_title_back_iv).setOnClickListener {
            finish()
        }
        val mTitle = findViewById<TextView>(R.id.common_title_tv)
        mTitle.text = "需求归集"

        adapterItemClick()

        swipe.setOnRefreshListener {
            pageNo = 1
            getData()
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
    }

    private fun getData() {
        // Each page holds 20 rows; pageNo is read from the field, so callers set it before
        // calling.
        mFilterMap.put("count", "20")
        mFilterMap.put("pageNo", pageNo.toString())
        MyOkHttpUtil(this).doPost(HttpUrl.GETNEEDSPECAILLIST, mFilterMap, this)
    }

    private fun loadMore(totalCount: Int) {
        // Returns without installing a listener when the current page is already the last one; if
        // totalPage is 1 on the first reply, no load-more is attached.
        if (totalCount == pageNo) {
            return
        }
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Example with totalPage 3: page 1 installs the listener, and scrolling fetches pages
            // 2 and 3. At page 3 the early return keeps the earlier listener, whose next trigger
            // sees 3 <= 3 and ends loading.
            if (totalCount <= pageNo) {
                //数据全部加载完毕
                adapter.loadMoreEnd()
            } else {
                pageNo++
                getData()
            }
        }, recycler)
    }

    override fun onResponse(json: String, url: String) {
        // Stops the refresh spinner for any reply, before the URL is checked.
        swipe.isRefreshing = false
        if (url.contains(HttpUrl.GETNEEDSPECAILLIST)) {
            // The same model class parses the page envelope (data, totalPage) and also describes
            // each row.
            val articleResultModel = Gson().fromJson(json, MyNeedListModel::class.java)
            if (articleResultModel.data != null) {
                // Page 1 replaces the list, as after a refresh or resume; later pages append to
                // it.
                if (pageNo == 1) {
                    loadMore(articleResultModel.totalPage)
                    articleList.clear()
                    articleList.addAll(articleResultModel.data!!)
                } else {
                    loadMore(articleResultModel.totalPage)
                    articleList.addAll(articleResultModel.data!!)
                }
                if (articleList.size == 0) {
                    articleList.clear()
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else {
                // A null data field is handled like an empty result: the list is cleared and the
                // empty view is shown.
                articleList.clear()
                adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
            }
            adapter.setNewData(articleList)
        }
    }

    private fun adapterItemClick() {
        // i is the adapter position, which is a valid index because articleList is the adapter's
        // data.
        adapter.setOnItemClickListener { _, _, i ->
            val model = articleList[i]
            // The detail screen receives needId as contentId, together with type "1".
            startActivity(Intent(this, MyNeedDetailActivity::class.java)
                    .putExtra("contentId", model.needId)
                    .putExtra("type", "1")
            )
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.common_title_back_iv -> this.finish()
            R.id.add_tv -> startActivity(Intent(this, AddNeedActivity::class.java))
        }
    }
}

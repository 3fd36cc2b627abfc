/*
 * Searches the user's own articles by keyword and shows them in a paged list that supports
 * pull-to-refresh. Every load goes through getMyArticleDataList, which posts the keyword, page
 * size and pageNo to the content-list endpoint. onResponse is the single callback for both list
 * and delete requests: it picks a branch by URL, then replaces or extends articleList and hands it
 * to the adapter. Refresh, the keyboard search action and a successful delete reset pageNo to 1
 * before reloading, while load-more increments it first. Each row is built by the adapter's
 * convert from the item's status codes, and a delete runs only after a confirmation dialog.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.MyArticleListModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_article_search.*

@Suppress("DEPRECATION")
class ArticleSearchActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    // Holds every page loaded so far: page 1 replaces it and later pages append to it. Item clicks
    // index into it by adapter position, so it must stay the same list the adapter was given.
    private var articleList: MutableList<MyArticleListModel>? = ArrayList()
    // Row adapter whose convert rebuilds the whole row on every bind, including a nested
    // horizontal tag list with its own adapter.
    var adapter=object : BaseQuickAdapter<MyArticleListModel, BaseViewHolder>(R.layout.adapter_my_article_item){
        override fun convert(helper: BaseViewHolder, item: MyArticleListModel) {
           //标签列表
            val tagRecycler = helper.getView<RecyclerView>(R.id.reTag)
            // A new horizontal layout manager and tag adapter are created on each bind, so nothing
            // from a recycled row's previous item carries over.
            val manager = LinearLayoutManager(mContext)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            tagRecycler.layoutManager = manager

            //标签列表适配器
            val tagAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val classView: TextView = helper.getView(R.id.classTv)
                    // A tag equal to this literal value is set to GONE, so it takes no space in
                    // the strip.
                    if (item != "无") {
                        if (helper.adapterPosition == 0 && (articleList!![helper.adapterPosition].contentTypeName != null && articleList!![helper.adapterPosition].contentTypeName!!.isNotEmpty())) {
                            classView.setTextColor(Color.parseColor("#E6A23C"))
                            classView.setBackgroundResource(R.drawable.tag_yellow)
                        } else {
                            classView.setTextColor(Color.parseColor("#409EFF"))
                            classView.setBackgroundResource(R.drawable.tag_blue)
                        }
                        classView.text = item
                        helper.itemView.visibility = View.VISIBLE
                    } else {
                        helper.itemView.visibility = View.GONE
                    }
                }
            }
            tagRecycler.adapter = tagAdapter

            // Tags are ordered with the content type name first, when it is non-empty, followed by
            // labels until the list reaches HttpUrl.TAG_LIMIT. With a limit of 3, a type name T
            // and labels a, b, c, the result is [T, a, b]: the loop keeps running but stops
            // adding.
            val tagList = ArrayList<String>()
            if (item.contentTypeName != null && item.contentTypeName!!.isNotEmpty()) {
                tagList.add(item.contentTypeName.toString())
            }
            val labelStrList = item.labelStrList as List<String>
            for (i in 0 until labelStrList.size) {
                if (tagList.size < HttpUrl.TAG_LIMIT) {
                    tagList.add(labelStrList[i])
                }
            }
            tagAdapter.setNewData(tagList)

            Glide.with(this@ArticleSearchActivity).load(item.cover).into(helper.getView<View>(R.id.ivLog) as ImageView)
            val titleView = helper.getView<TextView>(R.id.tvTitle)
            val dateView = helper.getView<TextView>(R.id.tvDate)
            val del = helper.getView<LinearLayout>(R.id.llDel)
            val edit = helper.getView<LinearLayout>(R.id.llEdt)
            val myArticleProcessingStatus = helper.getView<TextView>(R.id.my_article_processing_status)
            val myArticleAdoption = helper.getView<TextView>(R.id.my_article_adoption)
            val itIsVedio = helper.getView<ImageView>(R.id.it_is_vedio)

            // Default badge colours, used by any branch below that does not override them.
            var statusTextColor = Color.parseColor("#777777")
            var adoptionTextColor: Int = Color.parseColor("#389BFF")

            //默认都不显示
            myArticleProcessingStatus.visibility = View.GONE
            myArticleAdoption.visibility = View.GONE


            // Content type 2 shows the video marker; INVISIBLE rather than GONE keeps its space,
            // so the row layout does not shift.
            if (item.contentType == 2) {
                itIsVedio.visibility = View.VISIBLE
            } else {
                itIsVedio.visibility = View.INVISIBLE
            }

            // title, statusBg and adoptionBg are vals, so each branch of the chains below must
            // assign them exactly once. That is why hidden badges still get a background value.
            val title: CharSequence
            var status = "已通过"
            var adoption = "被县级采纳"
            val statusBg: Int
            val adoptionBg: Int

            // Content status 1 gets an icon title and a date label that includes the display time.
            // Status 2 gets a different icon and shows the display time. Any other status shows
            // the plain title with the commit time.
            if (item.contentStatus == 1) {
                myArticleAdoption.visibility = View.GONE
                myArticleProcessingStatus.visibility = View.GONE

                helper.setText(R.id.tvDateTitle, "保存时间:" + item.displayTime)
                val img = resources.getDrawable(R.mipmap.ic_my_article_draft)
                title = QMUISpanHelper.generateSideIconText(true, 5, item.title, img)
            } else if (item.contentStatus == 2) {

                helper.setText(R.id.tvDate, item.displayTime)
                    .setText(R.id.tvDateTitle, "保存时间:")
                val img = resources.getDrawable(R.mipmap.ic_my_rticle_modify)
                title = QMUISpanHelper.generateSideIconText(true, 5, item.title, img)

                if (item.auditStatus == 1) {
                    myArticleProcessingStatus.visibility = View.VISIBLE
                    myArticleProcessingStatus.text = "待审批"
                    myArticleProcessingStatus.setTextColor(Color.parseColor("#777777"))
                    myArticleProcessingStatus.setBackgroundResource(R.drawable.radius_rect_gray)
                }
            } else {

                helper.setText(R.id.tvDate, item.commitTime)
                    .setText(R.id.tvDateTitle, "提交时间:")
                title = item.title.toString()
            }

            // Audit status 1 gives a grey pending badge and status 3 a red rejected badge. Status
            // 2 gives a blue status badge plus an adoption badge chosen by adoptStatus: 2 or 3 is
            // blue, 4 or 5 is red, and any other value hides it. For any other audit status, the
            // text and background are set but the badge keeps the GONE state set above.
            if (item.auditStatus == 1) {
                status = "待审批"
                myArticleProcessingStatus.visibility = View.VISIBLE
                statusTextColor = Color.parseColor("#777777")
                myArticleAdoption.visibility = View.GONE
                statusBg = R.drawable.radius_rect_gray
                adoptionBg = R.drawable.radius_tv_bg_blue
            } else if (item.auditStatus == 2) {
                myArticleProcessingStatus.visibility = View.VISIBLE
                statusTextColor = Color.parseColor("#389BFF")
                myArticleAdoption.visibility = View.GONE
                statusBg = R.drawable.radius_tv_bg_blue

                if (item.adoptStatus == 2) {
                    adoption = "被县级采纳"
                    myArticleAdoption.visibility = View.VISIBLE
                    adoptionTextColor = Color.parseColor("#389BFF")
                    adoptionBg = R.drawable.radius_tv_bg_blue
                } else if (item.adoptStatus == 4) {
                    adoption = "被县级拒绝"
                    myArticleAdoption.visibility = View.VISIBLE
                    adoptionTextColor = Color.parseColor("#FA3C4B")
                    adoptionBg = R.drawable.radius_tv_bg_red
                } else if (item.adoptStatus == 3) {
                    adoption = "被市级采纳"
                    myArticleAdoption.visibility = View.VISIBLE
                    adoptionTextColor = Color.parseColor("#389BFF")
                    adoptionBg = R.drawable.radius_tv_bg_blue
                } else if (item.adoptStatus == 5) {
                    adoption = "被市级拒绝"
                    myArticleAdoption.visibility = View.VISIBLE
                    adoptionTextColor = Color.parseColor("#FA3C4B")
                    adoptionBg = R.drawable.radius_tv_bg_red
                } else {
                    myArticleAdoption.visibility = View.GONE
                    adoptionBg = R.drawable.radius_tv_bg_blue
                }

            } else if (item.auditStatus == 3) {
                status = "已拒绝"
                myArticleProcessingStatus.visibility = View.VISIBLE
                statusTextColor = Color.parseColor("#FA3C4B")
                statusBg = R.drawable.radius_tv_bg_red
                myArticleAdoption.visibility = View.GONE
                adoptionBg = R.drawable.radius_tv_bg_blue

            }else{
                status = "待审批"
                statusBg = R.drawable.radius_rect_gray
                adoptionBg = R.drawable.radius_tv_bg_blue
            }



            // The server's edit and del flags alone decide whether each action button is shown.
            if (item.edit) {
                edit.visibility = View.VISIBLE
            } else {
                edit.visibility = View.GONE
            }
            if (item.del) {
                del.visibility = View.VISIBLE
            } else {
                del.visibility = View.GONE
            }

            // Text, colour and background are applied in one chain after all the branches;
            // visibility was already decided above.
            helper.setText(R.id.my_article_processing_status, status)
                .setTextColor(R.id.my_article_processing_status, statusTextColor)
                .setBackgroundRes(R.id.my_article_processing_status, statusBg)
                .setText(R.id.my_article_adoption, adoption)
                .setTextColor(R.id.my_article_adoption, adoptionTextColor)
                .setBackgroundRes(R.id.my_article_adoption, adoptionBg)
            titleView.text = title

            dateView.text = item.commitTime
            // Confirming the dialog sends the delete request and dismisses the dialog; the list
            // refreshes only once the server replies. Cancelling uses the shared dismiss-only
            // listener.
            del.setOnClickListener({
                QMUIDialog.MessageDialogBuilder(this@ArticleSearchActivity)
                    .setMessage("您确定要删除该文稿吗？")
                    .setTitle("系统提示")
                    .addAction("确定删除", QMUIDialogAction.ActionListener { dialog, _ ->
                        delArticle(item.contentId)
                        dialog.dismiss()
                    }).addAction("取消删除", CancelDeleteAction).show()

            })



            edit.setOnClickListener({


                // Content type 1 opens the text editor and any other type opens the video editor;
                // both receive the contentId.
                if (item.contentType == 1) {
                    this@ArticleSearchActivity.startActivity(Intent(this@ArticleSearchActivity, ArticleEditActivity::class.java)
                        .putExtra("contentId", item.contentId)
                    )
                } else {
                    this@ArticleSearchActivity.startActivity(Intent(this@ArticleSearchActivity, MyArticleVedioEditeActivity::class.java)
                        .putExtra("contentId", item.contentId)
                    )
                }

            })
        }


    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        // The initial load runs at once; with an empty search box it only shows the prompt toast
        // and sends no request.
        getMyArticleDataList()
        adapterItemClick()

        // A pull-to-refresh reloads from the first page with the current keyword.
        swipe.setOnRefreshListener {
            pageNo = 1
            getMyArticleDataList()
        }
        // pageNo is incremented before the request; onResponse then enables or disables further
        // load-more based on totalPage.
        adapter.setOnLoadMoreListener({
            pageNo++
            getMyArticleDataList()
        }, recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Only the keyboard's search action starts a new search from page 1 and consumes the
        // event; returning false leaves other actions to default handling.
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                pageNo = 1
                getMyArticleDataList()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }


    }


    // Builds the list request from the current keyword and pagination state. A blank or
    // whitespace-only keyword stops the refresh spinner, shows a prompt and sends nothing. The
    // keyword is sent untrimmed.
    private fun getMyArticleDataList() {
        val keyword = edtSearch.text.toString()
        if (keyword.trim() == "") {
            swipe.isRefreshing=false
            toast("请输入关键字")
            return
        }
        val map = LinkedHashMap<String, String>()
        map["count"] = pageSize.toString()
        map["pageNo"] = pageNo.toString()
        map["needChoiceness"] = "false"
        map["keyword"] = edtSearch.text.toString()
        // The activity itself is the callback, so the reply arrives in onResponse.
        MyOkHttpUtil(this).doPost(HttpUrl.GETMYCONTENTLISTV2, map, this)
    }

    // Sends a delete for one contentId; the reply is handled in onResponse's delete branch.
    fun delArticle(aId: Int) {
        val map = LinkedHashMap<String, String>()
        map["contentId"] = aId.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.DELARTICLE, map, this)
    }

    // Stops the refresh spinner for either kind of reply, then picks the branch by a substring
    // match on the request URL.
    override fun onResponse(json: String, url: String) {
        swipe.isRefreshing=false
        when {
            url.contains(HttpUrl.GETMYCONTENTLISTV2) -> {
                val model = Gson().fromJson(json, MyArticleListModel::class.java)
                // On page 1 the list is replaced by the server data, and a null or empty result
                // shows the empty-state view.
                if (pageNo == 1) {
                    articleList = model.data as MutableList<MyArticleListModel>?
                    if (articleList != null) {
                        if (articleList!!.size == 0) {
                            adapter.setEmptyView(
                                R.layout.view_my_article_list_empty,
                                recycler
                            )
                        }
                    } else {
                        adapter.setEmptyView(
                            R.layout.view_my_article_list_empty,
                            recycler
                        )
                    }
                } else {
                    articleList!!.addAll(model.data!!)
                }
                adapter.setNewData(articleList)
                // Load-more stays enabled only while more pages remain. For example, totalPage 3
                // with pageNo 2 keeps it on, while pageNo 3 turns it off.
                if (model.totalPage > pageNo) {
                    adapter.setEnableLoadMore(true)
                } else {
                    adapter.setEnableLoadMore(false)
                }
            }

            url.contains(HttpUrl.DELARTICLE) -> {
                val model = Gson().fromJson(json, BaseModel::class.java)
                // Success is detected by comparing the result code string with "200"; any other
                // code shows the server's message.
                if (model.resultInfo!!.resultCode == "200") {
                    // The list reloads with the current keyword from page 1.
                    pageNo = 1
                    getMyArticleDataList()
                } else {
                    toast(model.resultInfo!!.resultMsg.toString())
                }
            }
        }
    }

    // Opens the publish screen for items with content status 3 and the detail screen for all
    // others, passing the contentId in both cases.
    private fun adapterItemClick() {
        adapter.setOnItemClickListener { _, _, position ->
            val itemData = articleList!![position]
            if (itemData.contentStatus == 3) {
                startActivity(
                    Intent(this, MyArticlePublishActivity::class.java)
                        .putExtra("contentId", itemData.contentId)
                )
            } else {
                startActivity(
                    Intent(
                        this,
                        MyArticleDetailActivity::class.java
                    ).putExtra("contentId", itemData.contentId)
                )

            }

        }
    }

    // tvCancel is the only view registered with this listener; tapping it closes the search
    // screen.
    override fun onClick(v: View) {
        if (v.id == R.id.tvCancel) {
            finish()
        }
    }

}

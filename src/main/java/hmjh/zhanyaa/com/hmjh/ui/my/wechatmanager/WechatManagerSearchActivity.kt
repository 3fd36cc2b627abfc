/*
 * Lets the user search WeChat groups in one area by keyword and shows the paged results in a list.
 * A pull-to-refresh, the keyboard search action and the adapter's load-more listener all set the
 * inherited pageNo and then call getOpinionDataList, which posts the request with this activity as
 * the callback. onResponse replaces the list on page 1 and appends on later pages, then turns
 * load-more on or off from totalPage. Each row offers edit or view depending on whether the
 * logged-in userId matches the row's userId.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.WeChatModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_article_choice_search.*

import java.util.ArrayList
import java.util.LinkedHashMap

class WechatManagerSearchActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    /**
     * Read from the intent extra in initView and sent with every request.
     */
    private var areaId = ""
    var userId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        initView()
    }

    private fun initView() {
        edtSearch.hint = "搜索统筹群名称或提交人姓名"
        // Kept as a string so the adapter can compare it with item.userId.toString().
        userId = getUserInfoInt("userId").toString()
        areaId = intent.getStringExtra("areaId")
        // The search box is still empty here, so this first call usually ends at the empty-keyword
        // toast instead of sending a request.
        getOpinionDataList()

        tvCancel.setOnClickListener(this)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Page 1 makes onResponse replace the current results instead of appending to
                // them.
                pageNo = 1
                getOpinionDataList()
            }
        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // A page above 1 makes onResponse append the new rows to the existing list.
                pageNo += 1
                getOpinionDataList()
            }
        }, recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Search is triggered by the keyboard's search action
        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        // A new keyword restarts at page 1, so results from the previous search
                        // are dropped.
                        pageNo = 1
                        getOpinionDataList()
                        return true
                    }
                    else -> {
                        // Returning false leaves any other editor action to the default handling.
                        return false
                    }
                }
            }
        })
    }

    private fun getOpinionDataList() {
        // No request is sent without a keyword, so the refresh spinner is stopped here; otherwise
        // no response would ever stop it.
        if (edtSearch.text.toString().trim() == "") {
            swipe.isRefreshing = false
            toast("请输入关键字")
            return
        }
        val map = LinkedHashMap<String, String>()
        // Request parameters are page size, a fixed groupType, page number, area and the trimmed
        // keyword.
        map.put("count", pageSize.toString())
        map.put("groupType", "2")
        map.put("pageNo", pageNo.toString())
        map.put("areaId", areaId)
        map.put("keyword", edtSearch.text.trim().toString())
        MyOkHttpUtil(this).doPost(HttpUrl.GETWECHATGROUPLIST, map, this)
    }

    /**
     * Rows gathered across all loaded pages; page 1 replaces it and later pages add to it.
     */
    private var list: MutableList<WeChatModel> = ArrayList()

    @SuppressLint("SetTextI18n")
    override fun onResponse(json: String, url: String) {
        // Only responses for the group-list URL are handled here.
        if (url.contains(HttpUrl.GETWECHATGROUPLIST)) {
            swipe.isRefreshing = false
            val mod = Gson().fromJson(json, WeChatModel::class.java)
            if (pageNo == 1) {
                // If data is null or not a mutable list, an empty list is used, so the empty view
                // is shown.
                list = mod.data as? MutableList<WeChatModel> ?: ArrayList()
                if (list != null) {
                    if (list!!.size == 0) {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                    }
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            } else {
                // Later pages add their rows after the rows already shown.
                list.addAll(mod.data!!)
            }
            adapter.setNewData(list)
            // For example, with totalPage 3, pageNo 2 keeps load-more on, and pageNo 3 turns it
            // off.
            if (mod.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCancel -> {
                finish()
            }
        }
    }

    /**
     * A property rather than a local, so initView can attach the load-more listener and set it on
     * the recycler.
     */
    var adapter = object : BaseQuickAdapter<WeChatModel, BaseViewHolder>(R.layout.adapter_group_data_report_item) {
        override fun convert(helper: BaseViewHolder, item: WeChatModel) {
            // The member count is shown as the number followed by a suffix.
            helper.setText(R.id.tvGroupName, item.groupName)
                    .setText(R.id.tvGroupNum, item.totalUserCount.toString() + "人")
            // The submitter may edit the group; everyone else can only view it
            if (userId == item.userId.toString()) {
                helper.getView<ImageView>(R.id.ivAction).setImageResource(R.mipmap.ic_my_article_edt)
                helper.setText(R.id.tvAction, "编辑")
                helper.getView<LinearLayout>(R.id.llAction).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The submitter's row opens the add/edit screen for this groupId, passed
                        // as a string extra.
                        startActivity(Intent(this@WechatManagerSearchActivity, GroupDateReportAddActivity::class.java).putExtra("groupId", item.groupId.toString()))
                    }
                })
            } else {
                helper.getView<ImageView>(R.id.ivAction).setImageResource(R.mipmap.ic_group_query)
                helper.setText(R.id.tvAction, "查看")
                helper.getView<LinearLayout>(R.id.llAction).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Rows from other users open the detail screen for the same groupId extra.
                        startActivity(Intent(this@WechatManagerSearchActivity, GroupDataReportDetailActivity::class.java).putExtra("groupId", item.groupId.toString()))
                    }
                })
            }
        }
    }

}

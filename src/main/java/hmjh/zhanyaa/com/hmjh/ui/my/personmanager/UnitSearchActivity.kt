/*
 * Lets the user search departments within an area by keyword and hands the chosen department back
 * to the calling screen. initView reads areaId from the launching intent. It also wires
 * pull-to-refresh, load-more and the keyboard search action, and each of these sets the page
 * number and then calls getOpinionDataList. That method posts the keyword, page and area to
 * DEPTLISTBYAREAID. onResponse replaces the list on page 1, appends on later pages, and toggles
 * load-more from totalPage.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.personmanager

import android.app.Activity
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.EditorInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.DeptListAreaIdModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_article_choice_search.*

class UnitSearchActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    private var areaId :Int =0
    private var userId = ""
    private var list: MutableList<DeptListAreaIdModel>? = mutableListOf()

    // A tap puts deptId, deptName and userDeptType on this activity's own intent and returns it
    // with RESULT_OK before finishing, so a caller that started this screen for a result reads the
    // choice from those extras.
    var adapter = object : BaseQuickAdapter<DeptListAreaIdModel, BaseViewHolder>(R.layout.adapter_unit_search_item) {
        override fun convert(helper: BaseViewHolder, item: DeptListAreaIdModel) {
            helper.setText(R.id.tvUnitName, item.name)
            helper.itemView.setOnClickListener {
                setResult(Activity.RESULT_OK, intent.putExtra("deptId",item.deptId).putExtra("deptName",item.name).putExtra("userDeptType",item.deptType))
                finish()

            }

        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_choice_search)
        initView()
    }

    private fun initView() {
        edtSearch.hint = "搜索单位名称"
        userId = getUserInfoInt("userId").toString()

        // A missing extra gives 0, which is still sent as the areaId parameter.
        areaId = getIntent().getIntExtra("areaId",0)

        // The search runs at open, but it only reaches the network if the box already holds text;
        // otherwise it shows the keyword prompt.
        getOpinionDataList()
        tvCancel.setOnClickListener(this)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setPageNo(1)
                getOpinionDataList()
            }
        })


        // The page number is advanced before the request, so onResponse sees a page above 1 and
        // appends instead of replacing.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                setPageNo(getPageNo() + 1)
                getOpinionDataList()
            }
        }, recycler)

        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        //搜索点击事件
        edtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // A new search restarts at page 1 so the old results are replaced; returning true
                // consumes the search action.
                setPageNo(1)
                getOpinionDataList()
                true
            } else {
                false
            }
        }

    }

    private fun getOpinionDataList() {
        // A blank or whitespace-only keyword stops the spinner and prompts instead of posting, so
        // refresh and load-more also do nothing without a keyword.
        if(edtSearch.text.toString().trim()==""){
            swipe.isRefreshing = false
            toast("请输入关键字")
            return
        }
        val map = mutableMapOf<String, String>()
        map["count"] = getPageSize().toString()
        map["pageNo"] = getPageNo().toString()
        map["areaId"] = areaId.toString()
        map["keyword"] = edtSearch.text.trim().toString()
        MyOkHttpUtil(this).doPost(HttpUrl.DEPTLISTBYAREAID, map, this)
    }


    override fun onResponse(json: String, url: String) {
        // Replies from any other URL are ignored here.
        if (url.contains(HttpUrl.DEPTLISTBYAREAID)) {
            swipe.isRefreshing = false
            val model = Gson().fromJson(json, DeptListAreaIdModel::class.java)
            // Page 1 replaces the list, and a null or empty result shows the empty view. Later
            // pages append to the list built by earlier pages.
            if (getPageNo() == 1) {
                list = model.data as MutableList<DeptListAreaIdModel>?
                if (list != null) {
                    if (list!!.size == 0) {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty,
                                recycler)
                    }
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty,
                            recycler)
                }
            } else {
                list!!.addAll(model.data!!)
            }
            adapter.setNewData(list)
            // For example, with totalPage 3, page 2 keeps load-more on, and page 3 turns it off.
            if (model.totalPage > getPageNo()) {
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


}

/*
 * Shows a paged, pull-to-refresh list of chat groups filtered by area and search keyword, plus a
 * drill-down area picker built from side-by-side columns. Requests go through MyOkHttpUtil with
 * this activity as the callback, and onResponse routes each reply by its URL. Group-list replies
 * replace or extend `list` depending on pageNo. Sub-area replies pass through `handler`, which
 * appends a column to ll_content. Picking an area updates areaId and areaName, and the btn click
 * resets pageNo to 1 and reloads the groups for that area.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.AreaModel
import hmjh.zhanyaa.com.hmjh.model.WeChatModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * 微信群数据管理
 */
class GroupDataManagerActivity : BaseActivity() ,OkCallBack.MyCallBack,View.OnClickListener {
    /**
     * userId is kept as a string so the row adapter can compare it with each item's
     * userId.toString() to choose between the edit and view actions.
     */
    var userId = ""
    var areaId = ""
    var areaName = ""
    var areaType = ""
    private var list = mutableListOf<WeChatModel>()
    /**
     * Maps a column's index in ll_content to the area-name TextView highlighted in that column, so
     * a new pick in the same column can reset the old one to #333333.
     */
    internal var selectTextMap: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_data_manager)
        ButterKnife.bind(this)
        // addList sends areaId, which initData loads from user info, so initData must run first.
        initData()
        addList()
    }
    override fun onResume() {
        super.onResume()
        // Reloads every time the activity becomes visible, using whatever pageNo currently holds.
        getWeChatList()
    }

    private fun initData() {
        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.title_right_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llArea).setOnClickListener(this)
        findViewById<TextView>(R.id.btn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.searchLL).setOnClickListener(this)

        // getUserInfoInt gives a number; converting it to text makes the later string comparison
        // with item.userId.toString() possible.
        userId = getUserInfoInt("userId").toString()
        areaId = getUserInfo("areaId").toString()
        areaName = getUserInfo("areaName").toString()
        areaType = getUserInfo("areaType").toString()

        //设置RecyclerView管理器
        val manager = LinearLayoutManager(this)
        manager.orientation=(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recycler).layoutManager=(manager)
        findViewById<RecyclerView>(R.id.recycler).adapter=(adapter)
        findViewById<SwipeRefreshLayout>(R.id.sweipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Resetting pageNo to 1 makes onResponse replace the list instead of appending to
                // it.
                pageNo=1
                getWeChatList()
            }

        })
        findViewById<TextView>(R.id.tvArea).text = areaName
        // With areaType "5" the area label is greyed and its arrow hidden, and onClick also
        // refuses to open the picker.
        if ("5" == areaType) {
            findViewById<TextView>(R.id.tvArea).setTextColor(Color.parseColor("#666666"))
            findViewById<ImageView>(R.id.ivArea).visibility = View.GONE
        }
    }

    /**
     * 关闭当前页面重新刷新数据
     */
    override fun onRestart() {
        super.onRestart()
        pageNo=1
        getWeChatList()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
            // Reuses this activity's own intent, retargeted, so any extras it carries are passed
            // along.
            R.id.title_right_ll -> startActivity(intent.setClass(this, GroupDateReportAddActivity::class.java))
            R.id.llArea ->{
                if ("5" != areaType) {
                    if (findViewById<RelativeLayout>(R.id.rl_area).visibility == View.VISIBLE) {
                        findViewById<RelativeLayout>(R.id.rl_area).visibility = View.GONE
                    } else {
                        findViewById<RelativeLayout>(R.id.rl_area).visibility = View.VISIBLE
                    }
                }
            }
            // Hides the picker, shows the chosen areaName and reloads page 1 for the areaId last
            // picked in the columns.
            R.id.btn ->{
                findViewById<RelativeLayout>(R.id.rl_area).visibility=(View.GONE)
                pageNo=1
                if (null!=areaName){
                    findViewById<TextView>(R.id.tvArea).text=(areaName)
                }
                getWeChatList()
            }
            R.id.searchLL -> {
                startActivity(intent.setClass(this, WechatManagerSearchActivity::class.java).putExtra("areaId",areaId))
            }
        }
    }

    /**
     * Builds the POST form: count from pageSize, the current pageNo and areaId, searchEt's text as
     * keyword, and a fixed groupType of "2"; the reply arrives in onResponse.
     */
    private fun getWeChatList() {
        var map= mutableMapOf<String,String>()
        map["count"]=pageSize.toString()
        map["groupType"]="2"
        map["pageNo"]=pageNo.toString()
        map["areaId"]=areaId
        map["keyword"]=findViewById<TextView>(R.id.searchEt).text.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.GETWECHATGROUPLIST,map,this)
    }

    override fun onResponse(json: String, url: String) {
        when {
            url.contains(HttpUrl.GETWECHATGROUPLIST) -> {
                findViewById<SwipeRefreshLayout>(R.id.sweipe).isRefreshing = false
                val model = Gson().fromJson(json, WeChatModel::class.java)
                // On page 1 the list becomes the response data, or an empty list when data is
                // null; later pages append to it.
                if (pageNo == 1) {
                    list = model.data as MutableList<WeChatModel>? ?: ArrayList()
                } else {
                    list.addAll(model.data!!)
                }
                adapter.setNewData(list)
                totalPage = model.totalPage
                // The load-more listener is re-registered on every reply with the latest
                // totalPage. With totalPage 3, reaching the end on pages 1 and 2 increments pageNo
                // and fetches; on page 3 loadMoreEnd stops further loading.
                loadMore(getTotalPage())

                if (list.size==0){
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById<RecyclerView>(R.id.recycler))
                } else{
                    findViewById<RecyclerView>(R.id.recycler).visibility=(View.VISIBLE)
                }
            }
            url.contains(HttpUrl.GETALLSUBNODEAREAS) -> {
              // The sub-area JSON is forwarded as the message object; dispatchMessage below parses
              // it.
              val  message= Message()
                message.obj=json
                handler.sendMessage(message)
            }

        }
    }

    /**
     * Turns a sub-area reply into a new picker column and then re-lays out the widths of all
     * columns in ll_content.
     */
    @SuppressLint("HandlerLeak")
    internal var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            // Prepends an entry named "全" + areaName with the current areaId, so the parent area
            // itself can be chosen; areaId.toInt() throws if areaId is not numeric.
            val list = Gson().fromJson(msg.obj.toString(), AreaModel::class.java).data as MutableList<AreaModel>
            val model = AreaModel()
            model.areaId= areaId.toInt()
            model.areaName = "全" + areaName
            list.add(0, model)

            val recyclerview = RecyclerView(this@GroupDataManagerActivity)
            // The 500 px width is only a starting value; the width loops below overwrite it once
            // the column is added.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT)
            params.width = 500
            recyclerview.layoutParams = params
            recyclerview.layoutManager = LinearLayoutManager(this@GroupDataManagerActivity)
            val areaAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_service_manager_area_item) {

                protected override fun convert(helper: BaseViewHolder, item: AreaModel) {
                    helper.setText(R.id.tvAreaName, item.areaName)
                }

                override fun getItemViewType(position: Int): Int {
                    return position
                }
            }
            areaAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // A row's parent is its column RecyclerView, so i is that column's position in
                    // ll_content.
                    val i = findViewById<LinearLayout>(R.id.ll_content).indexOfChild(view.parent as View)
                    if (selectTextMap.containsKey(i)) {
                        (selectTextMap[i] as TextView).setTextColor(Color.parseColor("#333333"))
                    }
                    selectTextMap[i] = view.findViewById(R.id.tvAreaName)
                    (view.findViewById<View>(R.id.tvAreaName) as TextView).setTextColor(resources.getColor(R.color.app_color))
                    // `list` here is this column's area list, captured by the closure, not the
                    // activity's group list.
                    areaId = list[position].areaId.toString()
                    areaName = list[position].areaName.toString()
                    // Only areaType values other than 0 and 5 drill down. Columns right of i are
                    // removed, then addList fetches the children of the new areaId. With 3 columns
                    // and a tap in column 0, removeViews(1, 3 - 1 - 0 = 2) leaves one column
                    // before the new one is appended.
                    if (list[position].areaType != 0 && list[position].areaType != 5) {
                        if (i + 1 < findViewById<LinearLayout>(R.id.ll_content).childCount) {
                            findViewById<LinearLayout>(R.id.ll_content).removeViews(i + 1, findViewById<LinearLayout>(R.id.ll_content).childCount - 1 - i)
                        }
                        addList()
                    }
                }
            }
            recyclerview.adapter = areaAdapter
            areaAdapter.setNewData(list)
            areaAdapter.notifyDataSetChanged()
            // The first column gets a grey background and later columns white.
            if (findViewById<LinearLayout>(R.id.ll_content).childCount == 0) {
                recyclerview.setBackgroundColor(Color.parseColor("#DEDEDE"))
            } else {
                recyclerview.setBackgroundColor(Color.parseColor("#FFFFFF"))
            }
            findViewById<LinearLayout>(R.id.ll_content).addView(recyclerview)
            // With four columns the first takes widthPixels/5 and the rest 4/15 each, which
            // together fill the screen: on 1080 px that is 216 + 3 × 288 = 1080. Otherwise the
            // width is split evenly, e.g. 540 each for two columns; each column also has a 3 px
            // right margin.
            if (findViewById<LinearLayout>(R.id.ll_content).childCount == 4) {
                for (i in 0 until findViewById<LinearLayout>(R.id.ll_content).childCount) {
                    val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT)
                    if (i == 0) {
                        params1.width = resources.displayMetrics.widthPixels / 5
                    } else {
                        params1.width = resources.displayMetrics.widthPixels * 4 / 15
                    }
                    params1.setMargins(0, 0, 3, 0)
                    val view = findViewById<LinearLayout>(R.id.ll_content).getChildAt(i)
                    view.layoutParams = params1
                }
            } else {
                for (i in 0 until findViewById<LinearLayout>(R.id.ll_content).childCount) {
                    val params1 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT)
                    params1.width = resources.displayMetrics.widthPixels / findViewById<LinearLayout>(R.id.ll_content).childCount
                    params1.setMargins(0, 0, 3, 0)
                    val view = findViewById<LinearLayout>(R.id.ll_content).getChildAt(i)
                    view.layoutParams = params1
                }
            }

        }
    }


    /**
     * totalPage is fixed when the listener is registered, which is why onResponse registers a new
     * one after every reply.
     */
    private fun loadMore(totalPage:Int){
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            if (totalPage <= pageNo) {
                adapter.loadMoreEnd(false)
            } else {
                pageNo++
                getWeChatList()
            }
        }, findViewById<RecyclerView>(R.id.recycler))
    }

    /**
     * Each row shows the group name and member count. When item.userId matches userId, the action
     * is edit and opens GroupDateReportAddActivity; otherwise it is view and opens
     * GroupDataReportDetailActivity. Both pass groupId as text.
     */
    var adapter=object : BaseQuickAdapter<WeChatModel, BaseViewHolder>(R.layout.adapter_group_data_report_item) {
        override fun convert(helper: BaseViewHolder, item: WeChatModel) {
          helper.setText(R.id.tvGroupName,item.groupName)
                .setText(R.id.tvGroupNum,item.totalUserCount.toString())
            if (userId==item.userId.toString()) {
                helper.getView<ImageView>(R.id.ivAction).setImageResource(R.mipmap.ic_my_article_edt)
                helper.setText(R.id.tvActionInfo,"编辑")
                helper.getView<LinearLayout>(R.id.llAction).setOnClickListener { startActivity(Intent(this@GroupDataManagerActivity,GroupDateReportAddActivity::class.java).putExtra("groupId", item.groupId.toString())) }
            }else{
                helper.getView<ImageView>(R.id.ivAction).setImageResource(R.mipmap.ic_group_query)
                helper.setText(R.id.tvActionInfo, "查看")
                helper.getView<LinearLayout>(R.id.llAction).setOnClickListener { startActivity(Intent(this@GroupDataManagerActivity,GroupDataReportDetailActivity::class.java).putExtra("groupId",item.groupId.toString())) }
            }
        }

    }

    /**
     * 得到下一级目录
     */
     fun addList() {
        // Posts the current areaId to the sub-area endpoint. onResponse hands the reply to
        // handler, which appends the next column; this is called from onCreate for the first
        // column and again on each drill-down pick.
        var map= mutableMapOf<String,String>()
        map["areaId"]=areaId.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.GETALLSUBNODEAREAS,map,this)
    }

}

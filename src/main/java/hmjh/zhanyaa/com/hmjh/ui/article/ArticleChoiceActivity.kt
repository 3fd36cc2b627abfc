/*
 * Shows a paged list of articles for one area and lets the user mark or unmark each one as
 * choiceness, filter the list by that state, and narrow the area through up to three drill-down
 * columns. Every request goes through MyOkHttpUtil with this activity as callback, and onResponse
 * dispatches on the integer tag passed with the request: 998 for the article list, 999 and 1000
 * for setting and cancelling choiceness, 1001 for child areas. The article rows live in list,
 * which a first-page response replaces and later pages extend, while pageNo and totalPage drive
 * pull-to-refresh and load-more. Area picks update areaId, areaName and citySelectedIndex before
 * the next request, so the response lands in the right column and the next list request uses the
 * new area. Every path that reloads the list sets pageNo to 1 first, so the response replaces the
 * rows instead of appending them.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUISpanHelper

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.AreaModel
import hmjh.zhanyaa.com.hmjh.model.ArticleChoicenessContentListModel
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_article_choice.*

class ArticleChoiceActivity : BaseActivity(), OkCallBack.MyCallBackIndex, View.OnClickListener {
    // Sent as the areaId filter only when non-empty, and replaced by each area pick; the "全部" row
    // built in onResponse calls areaId.toInt(), so it must hold an integer string whenever an area
    // response arrives.
    var areaId: String = ""     //地区id
    // Shown in tvChoiceAreaName after a pick or confirm, and stored in allAreaNames for the column
    // that is being filled.
    var areaName: String = "全部"    //地区名称

    // "" lists all articles, "true" only those already set, "false" only those not set; the three
    // filter options set it and every list request sends it.
    private var filterChoiceness: String = ""//是否含有精选
    // Sent unchanged with every list request, as is needRecursion below.
    private var needChoiceness: String = "true"
    private var needRecursion: String = "true"    //是否需要递归

    // Adapter position of the row whose choiceness button was pressed; the 999 and 1000 responses
    // use it to update that entry in list, and -1 means no row.
    var selectedIndex: Int = -1    //选择精选的下表
    // Selects which area column (1 to 3) the next 1001 response fills; the pick handlers move it
    // to 2, 3 or 4, and 4 matches no column.
    private var citySelectedIndex: Int = 1  //选中第几级地区
    // Keyed by areaType, holds the row view last highlighted at that level, so a new pick can turn
    // the earlier one back to the normal color.
    var map: MutableMap<Int, View> = mutableMapOf()  //存储选择的地区的view
    // Rows backing adapter; their positions are what selectedIndex and the item click listener
    // index into.
    var list = mutableListOf<ArticleChoicenessContentListModel>()

    // Filter option currently drawn in red; null until the first filter pick.
    private var selectedTvChoice: TextView? =null   //被选中的精选类型view

    private var areaList=mutableListOf<AreaModel>()  //地区集合
    // Maps a column number to the name of the parent area whose children fill it. For example,
    // picking area X in column 1 sets areaName to X and citySelectedIndex to 2, so the reply
    // stores allAreaNames[2] = X, and "全部" in column 2 then shows X.
    private var allAreaNames = mutableMapOf<Int, String>()  //各级“全部”对应的地区名称

    // Binds one article row: time, area and author text, cover image, a nested horizontal tag
    // list, and a choiceness button whose look comes from item.choiceness.
    var adapter: BaseQuickAdapter<ArticleChoicenessContentListModel, BaseViewHolder> = object : BaseQuickAdapter<ArticleChoicenessContentListModel,
            BaseViewHolder>(R.layout.adapter_article_choice_item) {
        override fun convert(helper: BaseViewHolder, item: ArticleChoicenessContentListModel) {
            helper.setText(R.id.tvTime, item.publishTime)
                    .setText(R.id.tvAddress, item.areaName + "-" + item.authorName)
            val ivChoice = helper.getView<ImageView>(R.id.ivChoice)
            val tvTitle = helper.getView<TextView>(R.id.tvTitle)
            val tag = helper.getView<RecyclerView>(R.id.tag)
            // A new layout manager and tag adapter are created on every bind, so a recycled row
            // never keeps tags from its earlier item.
            val tagManager = LinearLayoutManager(mContext)
            tagManager.orientation = RecyclerView.HORIZONTAL
            tag.layoutManager = tagManager
            val tagAdpater = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.tag_item) {
                override fun convert(helpers: BaseViewHolder, items: String) {
                    val tvName = helpers.getView<TextView>(R.id.classTv)
                    // Tags equal to "无" stay in the data but their row is hidden.
                    if (!items.equals("无")) {
                        // Only position 0 can hold the content type name; it is yellow when
                        // contentTypeName is non-empty, otherwise the first tag is a label and is
                        // blue like all the others.
                        if (helpers.adapterPosition == 0) {
                            if (item.contentTypeName != null && item.contentTypeName!!.isNotEmpty()) {
                                //黄色
                                tvName.setTextColor(Color.parseColor("#E6A23C"))
                                tvName.setBackgroundResource(R.drawable.tag_yellow)
                            } else {
                                //蓝色
                                tvName.setTextColor(Color.parseColor("#409EFF"))
                                tvName.setBackgroundResource(R.drawable.tag_blue)
                            }
                        } else {
                            tvName.setTextColor(Color.parseColor("#409EFF"))
                            tvName.setBackgroundResource(R.drawable.tag_blue)
                        }
                        tvName.setText(items)
                        helpers.itemView.visibility = View.VISIBLE
                    } else {
                        helpers.itemView.visibility = View.GONE
                    }
                }
            }

            tag.adapter = tagAdpater
            // Local tag list that shadows the activity's list field: the content type name first,
            // if any, then labels.
            var list =mutableListOf<String>()
            if(item.contentTypeName!=null && item.contentTypeName!!.isNotEmpty()){
                list.add(item.contentTypeName.toString())
            }
            // The cast requires labelStrList to be a non-null list; a null value throws here.
            val labelStrList = item.labelStrList as List<String>
            // Labels are added only while the total, content type name included, is under
            // TAG_LIMIT. With a limit of 3, a type name plus labels [a, b, c] gives [name, a, b].
            for (i in labelStrList.indices) {
                if(list.size< HttpUrl.TAG_LIMIT){
                    list.add(labelStrList[i])
                }
            }
            tagAdpater.setNewData(list)

            Glide.with(this@ArticleChoiceActivity).load(item.cover).into(helper.getView<ImageView>(R.id.ivLog))
            var vSpan: CharSequence
            // choiceness 1 draws an icon beside the title and a grey "取消精选" button; any other
            // value gives the plain title and a blue "设为精选" button.
            if (item.choiceness == 1) {
                val fdrawable = resources.getDrawable(R.mipmap.ic_artilce_selected)
                vSpan = QMUISpanHelper.generateSideIconText(true, 13, item.title, fdrawable)
                ivChoice.setImageResource(R.mipmap.ic_un_choice)
                helper.setText(R.id.tvChoice, "取消精选").setTextColor(R.id.tvChoice, Color.parseColor("#999999"))
            } else {
                vSpan = item.title.toString()
                ivChoice.setImageResource(R.mipmap.ic_choice)
                helper.setText(R.id.tvChoice, "设为精选").setTextColor(R.id.tvChoice, Color.parseColor("#0596FF"))
            }
            tvTitle.text = vSpan

            // The handler sets the views to match the current state, stores the row position, then
            // sends the request. The row only shows the flipped state after onResponse updates
            // list and notifies the adapter.
            helper.getView<LinearLayout>(R.id.llChoice).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (item.choiceness == 1) {
                        val fdrawable = resources.getDrawable(R.mipmap.ic_artilce_selected)
                        vSpan = QMUISpanHelper.generateSideIconText(true, 5, item.title, fdrawable)
                        ivChoice.setImageResource(R.mipmap.ic_un_choice)
                        helper.setText(R.id.tvChoice, "取消精选").setTextColor(R.id.tvChoice, Color.parseColor("#999999"))
                        selectedIndex = helper.adapterPosition
                        //取消精选
                        cancelChoice(item.contentId.toString())
                    } else {
                        vSpan = item.title.toString()
                        ivChoice.setImageResource(R.mipmap.ic_choice)
                        helper.setText(R.id.tvChoice, "设为精选").setTextColor(R.id.tvChoice, Color.parseColor("#0596FF"))
                        selectedIndex = helper.adapterPosition
                        //设为精选
                        setChoice(item.contentId.toString())
                    }
                }
            })

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first list request goes out here, before areaId is read from the user info below, so
        // it carries no areaId filter.
        setContentView(R.layout.activity_article_choice)
        //获取精选数据
        getChoiceDataList()
        llChoiceSearch.setOnClickListener(this)
        llArea.setOnClickListener(this)
        llChoice.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        tvAllChoice.setOnClickListener(this)
        tvUseChoice.setOnClickListener(this)
        tvUnChoice.setOnClickListener(this)
        headBar.headBarOnclick(this)


        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Pull to refresh resets pageNo to 1, so the reply replaces list rather than appending to
        // it.
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                //刷新
                pageNo = 1
                getChoiceDataList()
            }

        })
        // Load-more stops once pageNo reaches totalPage. With totalPage 3, pageNo 2 fetches page 3
        // and appends it, while pageNo 3 ends loading.
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                //加载更多
                if (totalPage <= pageNo) {
                    adapter.loadMoreEnd(false)
                } else {
                    pageNo++
                    getChoiceDataList()
                }
            }
        }, recycler)
        // The area request asks for the children of the user's area; citySelectedIndex starts at
        // 1, so the reply fills the first column.
        areaId =getUserInfo("areaId")
        //获取地区
        getAreaDataList(areaId)

        //adapter中Item点击事件
        adapterItemClick()
    }

    /**
     * 获取精选列表
     */
    private fun getChoiceDataList() {
        // Builds the list request from the current filter state; areaId is left out when empty,
        // and type is always "2". The reply comes back under tag 998.
        val parME: MutableMap<String, String> = mutableMapOf()
        if (areaId != "")
            parME["areaId"] = areaId
        parME["count"] = pageSize.toString()
        parME["filterChoiceness"] =  filterChoiceness //设置精选状态
        parME["needChoiceness"] = needChoiceness
        parME["needRecursion"] = needRecursion //是否需要递归
        parME["pageNo"] = pageNo.toString()
        parME["type"] = "2"
        MyOkHttpUtil(this@ArticleChoiceActivity)
                .doPost(HttpUrl.GETCONTENTLISTBYARE, parME, this@ArticleChoiceActivity, 998)
    }

    /**
     * 设为精选
     */
    fun setChoice(contentId: String) {
        // The reply comes back under tag 999 and flips the row at selectedIndex to 1 on success.
        val parME: MutableMap<String, String> = mutableMapOf()
        parME["contentId"] = contentId
        MyOkHttpUtil(this@ArticleChoiceActivity)
                .doPost(HttpUrl.SETCHOICENESS, parME, this@ArticleChoiceActivity, 999)
    }

    /**
     * 取消精选
     */
    fun cancelChoice(contentId: String) {
        // The reply comes back under tag 1000 and flips the row at selectedIndex to 0 on success.
        val parME: MutableMap<String, String> = mutableMapOf()
        parME["contentId"] = contentId
        MyOkHttpUtil(this@ArticleChoiceActivity)
                .doPost(HttpUrl.CANCELCHOICENESS, parME, this@ArticleChoiceActivity, 1000)
    }

    /**
     * 获取地区
     */
    private fun getAreaDataList(strId:String) {
        // Asks for the child areas of strId; the reply comes back under tag 1001 and fills the
        // column chosen by citySelectedIndex.
        val parME: MutableMap<String, String> = mutableMapOf()
        parME["areaId"] = strId
        MyOkHttpUtil(this@ArticleChoiceActivity)
                .doPost(HttpUrl.GETALLSUBNODEAREA, parME, this@ArticleChoiceActivity, 1001)
    }

    // Every reply stops the refresh spinner first, whichever request it answers.
    override fun onResponse(json: String, index: Int) {
        swipe.isRefreshing = false
        when (index) {
            998 -> {
                val ac = Gson().fromJson(json, ArticleChoicenessContentListModel::class.java)
                if (pageNo == 1) {
                    // Page 1 replaces list, and null data becomes an empty list; later pages
                    // append, so their data must be non-null.
                    list = ac.data as MutableList<ArticleChoicenessContentListModel>? ?: ArrayList()
                } else {
                    list.addAll(ac.data!!)
                }
                adapter.setNewData(list)
                // totalPage from this reply is the bound that load-more checks.
                totalPage = ac.totalPage
                // The empty view is set only when the first page has no rows.
                if (list.size == 0 && pageNo==1) {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
                }
            }
            999 -> {
                val ac = Gson().fromJson(json, BaseModel::class.java)
                // Only resultCode "200" counts as success; otherwise the server message is shown.
                // Either way the adapter is notified, so the row is redrawn from list.
                if (ac.resultInfo!!.resultCode.equals("200", false)) {
                    if(selectedIndex!=-1){
                        list.get(selectedIndex).choiceness=1
                    }
                } else {
                    toast(ac.resultInfo!!.resultMsg.toString())
                }
                adapter.notifyDataSetChanged()
            }

            1000 -> {
                val ac = Gson().fromJson(json, BaseModel::class.java)
                if (ac.resultInfo!!.resultCode.equals("200", false)) {
                    if(selectedIndex!=-1){
                        list.get(selectedIndex).choiceness=0
                    }
                } else {
                    toast(ac.resultInfo!!.resultMsg.toString())
                }
                adapter.notifyDataSetChanged()
            }

            1001 -> {
                val ac = Gson().fromJson(json, AreaModel::class.java)
                // The cast requires data to be a non-null list.
                areaList = ac.data as MutableList<AreaModel>
                if(areaList.size>0){
                    if(citySelectedIndex==-1){
                        citySelectedIndex=areaList.get(0).areaType
                    }
                    // Puts a "全部" row first, carrying the current areaId (the parent just opened)
                    // and the areaType of the first child. Picking it in a column therefore
                    // selects the parent area. For example, opening area 12 gives the row id 12.
                    areaList.add(0,AreaModel(areaId.toInt(),"全部",areaList.get(0).areaType))
                    // Records the parent's name for this column, which the "全部" handlers of
                    // columns 2 and 3 read back.
                    allAreaNames[citySelectedIndex] = areaName
                }
                // The reply fills one column by citySelectedIndex; a value of 4 matches none, so
                // no column is rebuilt.
                when(citySelectedIndex){
                    1 ->{
                    recyclerOne.layoutManager = LinearLayoutManager(this)
                    recyclerOne.adapter = city1Adapter(areaList)
                    }
                    2 ->{
                        recyclerTwo.layoutManager = LinearLayoutManager(this)
                        recyclerTwo.adapter = city2Adapter(areaList)
                    }
                    3 ->{
                        recyclerThree.layoutManager = LinearLayoutManager(this)
                        recyclerThree.adapter = city3Adapter(areaList)
                    }
                }
            }
        }

    }

    /**
     * city1接口
     */
    private fun city1Adapter(cityList: MutableList<AreaModel>): BaseQuickAdapter<AreaModel, BaseViewHolder> {
        // First area column; a pick here sets citySelectedIndex to 2, so any child reply fills the
        // second column.
        var cityAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_choice_city_item, cityList) {
            override fun convert(helper: BaseViewHolder, item: AreaModel) {
                //省级
                helper.setText(R.id.tvCityName, item.areaName)
            }
        }
        cityAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Casts the untyped adapter data back to AreaModel so the picked row can be read.
                val itemData = adapter.data.filterIsInstance<AreaModel>()[i]
                areaId = itemData.areaId.toString()
                areaName = itemData.areaName.toString()
                citySelectedIndex = 2
                //地区选择
                if(map.containsKey(itemData.areaType)){
                    val selectedView = map.get(itemData.areaType)
                    selectedView!!.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#222222"))
                }
                view.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#FF3A3C"))
                map.put(itemData.areaType, view)
                // Row 0 is "全部": areaId now holds that row's id, which is the parent's, so the
                // panel closes and the list reloads for the whole parent area.
                if (i == 0) {
                    //全部
                    tvChoiceAreaName.text = itemData.areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    //刷新数据
                    pageNo = 1
                    getChoiceDataList()
                    return
                } else {
                    // A row with areaType 5 ends the drill-down and reloads the list at once; any
                    // other type fetches its children into the next column.
                    if(itemData.areaType==5){
                        //选择区
                        tvChoiceAreaName.text = itemData.areaName
                        tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                        viewCity.visibility = View.GONE
                        //刷新数据
                        pageNo = 1
                        getChoiceDataList()
                    }else{
                        //获取省级以下地区
                        getAreaDataList(itemData.areaId.toString())
                    }
                }
                if(citySelectedIndex==1){
                    recyclerTwo.visibility=View.VISIBLE
                    recyclerThree.visibility=View.GONE
                }else if(citySelectedIndex==2){
                    recyclerThree.visibility=View.VISIBLE
                }
            }
        })
        return cityAdapter
    }

    /**
     * city2接口
     */
    private fun city2Adapter(cityList: MutableList<AreaModel>): BaseQuickAdapter<AreaModel, BaseViewHolder> {
        // Second area column; "全部" keeps the parent id and name, while any other row sets
        // citySelectedIndex to 3 before the child reply.
        var cityAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_choice_city_item, cityList) {
            override fun convert(helper: BaseViewHolder, item: AreaModel) {
                //市级
                helper.setText(R.id.tvCityName, item.areaName)
            }
        }
        cityAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val itemData = adapter.data.filterIsInstance<AreaModel>()[i]
                //地区选择
                if(map.containsKey(itemData.areaType)){
                    val selectedView = map.get(itemData.areaType)
                    selectedView!!.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#222222"))
                }
                view.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#FF3A3C"))
                map.put(itemData.areaType, view)
                // Here "全部" takes the parent id carried by that row and the parent name recorded
                // when this level was loaded.
                if (i == 0) {
                    //全部
                    areaId = itemData.areaId.toString()
                    // Falls back to the current areaName when no name was recorded for column 2.
                    areaName = allAreaNames[2] ?: areaName
                    tvChoiceAreaName.text = areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    //刷新数据
                    pageNo = 1
                    getChoiceDataList()
                    return
                } else {
                    areaId = itemData.areaId.toString()
                    areaName = itemData.areaName.toString()
                    citySelectedIndex = 3
                    if(itemData.areaType==5){
                        //选择区
                        tvChoiceAreaName.text = itemData.areaName
                        tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                        viewCity.visibility = View.GONE
                        //刷新数据
                        pageNo = 1
                        getChoiceDataList()
                    }else{
                        //获取省级以下地区
                        getAreaDataList(itemData.areaId.toString())
                    }
                }
                if(citySelectedIndex==1){
                    recyclerTwo.visibility=View.VISIBLE
                    recyclerThree.visibility=View.GONE
                }else if(citySelectedIndex==2){
                    recyclerThree.visibility=View.VISIBLE
                }
            }
        })
        return cityAdapter
    }

    /**
     * city3接口
     */
    private fun city3Adapter(cityList: MutableList<AreaModel>): BaseQuickAdapter<AreaModel, BaseViewHolder> {
        // Third and last column; every pick closes the panel and reloads the list, and a non-"全部"
        // pick sets citySelectedIndex to 4, so no further column is filled.
        var cityAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_choice_city_item, cityList) {
            override fun convert(helper: BaseViewHolder, item: AreaModel) {
                helper.setText(R.id.tvCityName, item.areaName)
            }
        }
        cityAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val itemData = adapter.data.filterIsInstance<AreaModel>()[i]
                //地区选择
                if(map.containsKey(itemData.areaType)){
                    val selectedView = map.get(itemData.areaType)
                    selectedView!!.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#222222"))
                }
                view.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#FF3A3C"))
                map.put(itemData.areaType, view)
                if (i == 0) {
                    //全部
                    areaId = itemData.areaId.toString()
                    // Falls back to the current areaName when no name was recorded for column 3.
                    areaName = allAreaNames[3] ?: areaName
                    tvChoiceAreaName.text = areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    //刷新数据
                    pageNo = 1
                    getChoiceDataList()
                } else {
                    areaId = itemData.areaId.toString()
                    areaName = itemData.areaName.toString()
                    citySelectedIndex = 4
                    //选择区
                    tvChoiceAreaName.text = itemData.areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    //刷新数据
                    pageNo = 1
                    getChoiceDataList()
                }
            }
        })
        return cityAdapter
    }

    /**
     * adapter中Item点击事件
     */
    private fun adapterItemClick() {
        // Row taps open an article only while both the area panel and the filter panel are closed.
        // Status 3 opens MyArticlePublishActivity, any other status opens
        // ArticleDetailWebActivity, and both get the contentId.
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                if (viewCity.visibility == View.GONE && llChoiceWhere.visibility == View.GONE) {
                    var itemData = list.get(i)
                    if(itemData.status==3){
                        //草稿
                        startActivity(Intent(this@ArticleChoiceActivity,MyArticlePublishActivity::class.java)
                                .putExtra("contentId",itemData.contentId))
                    }else{
                        //已发表
                        startActivity(Intent(this@ArticleChoiceActivity, ArticleDetailWebActivity::class.java).putExtra("contentId", itemData.contentId))
                    }
                }
            }
        })
    }

    // The area panel and the filter panel are never open together: opening either one closes the
    // other.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llChoiceSearch ->
                //精选搜索
                startActivity(intent.setClass(this@ArticleChoiceActivity, ArticleChoiceSearchActivity::class.java))
            R.id.llArea -> {
                //地区选择
                if (viewCity.visibility == View.GONE) {
                    viewCity.visibility = View.VISIBLE
                } else {
                    viewCity.visibility = View.GONE
                }
                llChoiceWhere.visibility = View.GONE
            }
            R.id.llChoice -> {
                //精选条件选择
                if (llChoiceWhere.visibility == View.GONE) {
                    llChoiceWhere.visibility = View.VISIBLE
                } else {
                    llChoiceWhere.visibility = View.GONE
                }
                viewCity.visibility = View.GONE
            }
            // Applies the current areaId and areaName from column picks that did not reload the
            // list by themselves.
            R.id.btnConfirm -> {
                //确认选择地区
                viewCity.visibility = View.GONE
                pageNo = 1
                //刷新数据
                getChoiceDataList()
                tvChoiceAreaName.text = areaName
                tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
            }
            // Each of the three filter options sets filterChoiceness, restarts at page 1, updates
            // the summary label, closes the panel and moves the red highlight to itself.
            R.id.tvAllChoice -> {
                //全部
                filterChoiceness = ""
                pageNo = 1
                tvChoice.text = "全部"
                tvChoice.setTextColor(Color.parseColor("#FF3A3C"))
                //刷新数据
                getChoiceDataList()
                llChoiceWhere.visibility = View.GONE
                if(selectedTvChoice!=null){
                    selectedTvChoice!!.setTextColor(Color.parseColor("#222222"))
                }
                tvAllChoice.setTextColor(Color.parseColor("#FF3A3C"))
                selectedTvChoice=tvAllChoice
            }
            R.id.tvUseChoice -> {
                //已设精选
                filterChoiceness = "true"
                pageNo = 1
                tvChoice.text = "已设为精选"
                tvChoice.setTextColor(Color.parseColor("#FF3A3C"))
                //刷新数据
                getChoiceDataList()
                llChoiceWhere.visibility = View.GONE
                if(selectedTvChoice!=null){
                    selectedTvChoice!!.setTextColor(Color.parseColor("#222222"))
                }
                tvUseChoice.setTextColor(Color.parseColor("#FF3A3C"))
                selectedTvChoice=tvUseChoice
            }
            R.id.tvUnChoice -> {
                //未设精选
                filterChoiceness = "false"
                pageNo = 1
                tvChoice.text = "未设为精选"
                tvChoice.setTextColor(Color.parseColor("#FF3A3C"))
                //刷新数据
                getChoiceDataList()
                llChoiceWhere.visibility = View.GONE
                if(selectedTvChoice!=null){
                    selectedTvChoice!!.setTextColor(Color.parseColor("#222222"))
                }
                tvUnChoice.setTextColor(Color.parseColor("#FF3A3C"))
                selectedTvChoice=tvUnChoice
            }
            // Back button in the head bar, wired through headBarOnclick in onCreate.
            R.id.headBa_back -> finish()
        }
    }

}

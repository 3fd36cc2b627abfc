/*
 * Shows a ranked, paged list of units for one area and period, each with two share counts, under a
 * header that shows the area's totals. On create it reads the launching extras, then sends one
 * totals request and one list request together. Both replies arrive in onResponse, which tells
 * them apart by URL. The inherited pageNo is shared by both requests: pull-to-refresh sets it back
 * to 1, load-more increments it, and picking a new period in the dialog resets it and reloads
 * both. Tapping a row opens this screen again for a sub-area or opens the person screen, passing
 * the same period along.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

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

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.PersonshareDeptModel
import hmjh.zhanyaa.com.hmjh.model.PersonshareTotalModel
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class PersonShareUnitActivity : BaseActivity() , View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Sent as areaId in both requests and read from the "dataId" extra, which defaults to 0.
     */
    private var dataId =0
    private var areaType = 0
    /**
     * Picks the list endpoint in getInfo and decides whether row names can be tapped to drill
     * down.
     */
    private var isArea =false
    /**
     * Readable period label shown in the title; it is passed to the screens opened from a row.
     */
    private var tvTime =""
    /**
     * Raw period value from the extra or the dialog; the 年 and 月 characters are stripped before it
     * is sent as periodLabel.
     */
    private var chooseSeason:String? =null//时间
    /**
     * Backing list for the adapter: page 1 replaces it and later pages are appended to it.
     */
    private var listRank: MutableList<PersonshareDeptModel>?= ArrayList() //列表数据

    /**
     * Rows are ranked by adapter position, and the click handlers capture the period, label and
     * isArea as they are when the row is bound.
     */
    var adapter: BaseQuickAdapter<PersonshareDeptModel, BaseViewHolder> =object : BaseQuickAdapter<PersonshareDeptModel, BaseViewHolder>(R.layout.adapter_content_statistic,listRank) {
        override fun convert(helper: BaseViewHolder, item: PersonshareDeptModel?) {
            LogUtils.e("--",helper.adapterPosition.toString()+"-"+helper.layoutPosition)
            // Positions 0 to 2 show medal images instead of a number; any later row shows
            // position+1, so position 3 shows "4".
            when(helper.adapterPosition){
                0 ->{helper.setVisible(R.id.tv_detail_no, false)
                        .setVisible(R.id.imageView, true)
                        .setBackgroundRes(R.id.imageView, R.mipmap.no1)}
                1 ->{helper.setVisible(R.id.tv_detail_no, false)
                        .setVisible(R.id.imageView, true)
                        .setBackgroundRes(R.id.imageView, R.mipmap.no2)}
                2 ->{helper.setVisible(R.id.tv_detail_no, false)
                        .setVisible(R.id.imageView, true)
                        .setBackgroundRes(R.id.imageView, R.mipmap.no3)}
                else ->{helper.setVisible(R.id.tv_detail_no, true)
                        .setVisible(R.id.imageView, false)
                        .setText(R.id.tv_detail_no,""+(helper.adapterPosition+1).toString())}
            }
            //设置数据
            val tvNo = helper.getView<TextView>(2131232029)
            val tvSturct = helper.getView<LinearLayout>(R.id.ll_priseBtn)
            val tvDept = helper.getView<TextView>(R.id.tv_dept)
            tvSturct.visibility = View.VISIBLE
            tvNo.visibility = View.GONE
            // item!! throws if the adapter hands in a null item.
            helper.setText(R.id.tv_dept, item!!.name)
                    .setText(R.id.tv_type, Utils.toNum(item.choicenessShare))
                    .setText(R.id.tv_dep_struct, Utils.toNum(item.otherShare))

            // Only in area mode, and only when the item's areaType is not 5, does the name become
            // tappable and blue; otherwise it is disabled and gray.
            if (isArea && item.areaType !=5){
                tvDept.isEnabled = true
                tvDept.setTextColor(resources.getColor(R.color.text_blue))//查看设置可点击字体

            }else{
                tvDept.isEnabled = false
                tvDept.setTextColor(resources.getColor(R.color.text_gray))//查看设置字体
            }

            // The listener is set on every row, but a disabled view does not deliver clicks, so
            // only enabled names navigate.
            tvDept.setOnClickListener {
                // Drilling down reopens this activity for the tapped item with isArea forced to
                // true, so the child screen always uses the area-list endpoint.
                mContext.startActivity(Intent(mContext, PersonShareUnitActivity::class.java)
                        .putExtra("dataId", item.dataId)
                        .putExtra("areaName", item.name)
                        .putExtra("areaType", item.areaType)
                        .putExtra("time", chooseSeason)
                        .putExtra("isArea", true)
                        .putExtra("isCurrent", true)
                        .putExtra("tvTime", tvTime))
            }
            // Opens the person-level screen for this row and passes the current isArea unchanged.
            tvSturct.setOnClickListener {
                mContext.startActivity(Intent(mContext, PersonSharePersonActivity::class.java)
                        .putExtra("dataId", item.dataId)
                        .putExtra("name", item.name)
                        .putExtra("time", chooseSeason)
                        .putExtra("isArea", isArea)
                        .putExtra("tvTime", tvTime)
                        .putExtra("isCurrent", true))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_share_unit)
        // Set before initView so the first list and totals requests ask for page 1.
        pageNo = 1
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_area_Bar).text = "单位名称"
        isArea =intent.getBooleanExtra("isArea",false)
        chooseSeason =intent.getStringExtra("time")
        tvTime = intent.getStringExtra("tvTime")
        findViewById<TextView>(R.id.tv_citysta_timetitle).text = "$tvTime"
        findViewById<TextView>(R.id.tv_citysta_timetitle).setOnClickListener(this)
        dataId = intent.getIntExtra("dataId",0)
        areaType = intent.getIntExtra("areaType",0)
        var areaName =intent.getStringExtra("areaName")
        var deptId =intent.getIntExtra("deptId",0)
        // When no deptId extra is given, the default 0 hides the unit tab and its divider.
        if (deptId ==0||StringUtils.isEmpty(deptId.toString())){
            findViewById<TextView>(R.id.tv_city_unit).visibility = View.GONE
            findViewById<View>(R.id.view_cityunit).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.tv_city_unit).visibility = View.VISIBLE
            findViewById<View>(R.id.view_cityunit).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.title_back_iv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_unit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_article).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_areaname_city_area).text = areaName
        findViewById<RecyclerView>(R.id.rlv_cityarea).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rlv_cityarea).adapter =adapter
        // Both requests go out at once and may complete in either order; onResponse handles each
        // by its URL.
        getCountInfo()
        getInfo()
        findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).setOnRefreshListener {
            // Refresh reloads only the list; the header totals are not requested again.
            pageNo = 1

            getInfo()
        }

        adapter.setOnLoadMoreListener({
            // The page number is raised before the request, so getInfo asks for the next page.
            pageNo++

            getInfo()
        },findViewById<RecyclerView>(R.id.rlv_cityarea))//设置 加载更多

    }

    /**
     * Sends pageNo and dataId as numbers, while getInfo sends them as strings.
     */
    private fun getCountInfo() {
        var paramsMap = java.util.HashMap<String, Any>()
        paramsMap.put("count","20")
        paramsMap.put("needpath",true)
        paramsMap.put("pageNo",pageNo)
        paramsMap.put("areaId",dataId)

        paramsMap.put("currentArea",true)
        if (chooseSeason != null){
            // A null or empty period leaves periodLabel out of the request entirely.
            if (!chooseSeason!!.isNullOrEmpty()){
                // Removing 年 and 月 turns a label shaped like "X年Y月" into "XY".
                paramsMap.put("periodLabel", chooseSeason!!.replace("年","").replace("月",""))
            }
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETTOPSHARETOTAL,paramsMap,this)
    }

    private fun getInfo() {
        var paramsMap = java.util.HashMap<String, Any>()
        paramsMap.put("count","20")
        paramsMap.put("pageNo",pageNo.toString())
        paramsMap.put("areaId",dataId.toString())
        paramsMap.put("currentArea",true)
        if (chooseSeason != null){
            if (!chooseSeason!!.isNullOrEmpty()){
                paramsMap.put("periodLabel", chooseSeason!!.replace("年","").replace("月",""))
            }
        }
        // Area mode asks for the person-share list; otherwise it asks for the department list.
        if (isArea){
            MyOkHttpUtil(this).doPost(HttpUrl.GETPERSONSHARELIST,paramsMap,this)
        }else
        {
            MyOkHttpUtil(this).doPost(HttpUrl.GETDEPTLISTBUDEPT,paramsMap,this)
        }

    }

    override fun onResponse(json: String, url: String) {
        when{
            // The list branch is tested first; the totals branch only runs if the URL contains
            // neither list endpoint.
            url.contains(HttpUrl.GETDEPTLISTBUDEPT)||url.contains(HttpUrl.GETPERSONSHARELIST)->{
                // Stops the pull-to-refresh spinner on every list reply, whatever page it is for.
                findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing =false
                var baseModel = Gson().fromJson<BaseModel<List<PersonshareDeptModel>>>(json, object : TypeToken<BaseModel<List<PersonshareDeptModel>>>() {

                }.type)

                // On page 1 the server's list replaces listRank, and a null or empty result shows
                // the empty view.
                if(pageNo == 1){
                    listRank = baseModel.data as MutableList<PersonshareDeptModel>?
                    if (listRank!= null){
                        if (listRank!!.size == 0)adapter.setEmptyView(R.layout.view_my_article_list_empty,findViewById<RecyclerView>(R.id.rlv_cityarea))
                    }else
                        adapter.setEmptyView(R.layout.view_my_article_list_empty,findViewById<RecyclerView>(R.id.rlv_cityarea))

                }else{
                    // Later pages append to the existing list; this throws if the reply data or
                    // listRank is null.
                    listRank!!.addAll(baseModel.data!!)
                }

                // Binds the list again after either replacing or appending to it.
                adapter.setNewData(listRank)


                // Load-more stays on only while pages remain, for example totalPage 3 with pageNo
                // 2 enables it and pageNo 3 disables it.
                if (baseModel.totalPage> pageNo)
                    adapter.setEnableLoadMore(true)//还有下一页，开启加载更多
                else
                    adapter.setEnableLoadMore(false)//禁用加载更多
            }
            url.contains(HttpUrl.GETTOPSHARETOTAL)->{
                var model = Gson().fromJson<PersonshareTotalModel>(json, PersonshareTotalModel::class.java)
                // The header changes only when resultCode is "200" and data is present; the list
                // branch makes no such check.
                if (model.resultInfo!!.resultCode.equals("200")){
                    if (model.data !=null){
                        findViewById<TextView>(R.id.tv_areaname_city_area).text = model.data!!.name.toString()
                        findViewById<TextView>(R.id.tv_article_count_city_area).text = Utils.toNum(model.data!!.choicenessShare)
                        findViewById<TextView>(R.id.tv_sharecount).text = Utils.toNum(model.data!!.otherShare)
                    }

                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.title_back_iv_city_area -> {
                finish()
            }
            //选择事件
            R.id.tv_citysta_timetitle->{
                // The dialog reports a type code and a content string, and each type formats the
                // title differently.
                var chooseMouth = ChooseMouthDialog(this)
                chooseMouth.setTextView(findViewById<TextView>(R.id.tv_citysta_timetitle)).setOnClickListener(object :ChooseMouthDialog.DialogOnClickListener{ override fun onClickChoose(type: Int, content: String) {
                    if(type==0)
                    {
                        chooseSeason = content
                        // Type 0 stores content as the period and shows the fixed label 综合.
                        findViewById<TextView>(R.id.tv_citysta_timetitle).text = "综合"
                    }
                    else if(type==1)
                    {
                        chooseSeason = content
                        findViewById<TextView>(R.id.tv_citysta_timetitle).text = "$content"+"年"
                    }
                    else if(type==2)
                    {
                        chooseSeason = content
                        // Type 2 turns content shaped like "xxxxQn" into "xxxx年第n季度".
                        findViewById<TextView>(R.id.tv_citysta_timetitle).text = "${content.replace("Q","年第")}季度"
                    }
                    else if(type==3)
                    {
                        chooseSeason = content
                        // Type 3 treats the first four characters as the year and the rest as the
                        // month, so content shorter than four characters would throw.
                        findViewById<TextView>(R.id.tv_citysta_timetitle).text = "${content.substring(0 ,4)}"+"年${content.substring(4)}月"
                    }
                    else
                    {
                        // Any other type stores the period but returns before anything is
                        // reloaded.
                        chooseSeason = content
                        return
                    }

                    // For types 0 to 3 the title text becomes the label passed to child screens,
                    // and both requests are reissued from page 1.
                    chooseSeason = content
                    tvTime = findViewById<TextView>(R.id.tv_citysta_timetitle).text.toString()
                    pageNo = 1
                    getInfo()
                    getCountInfo()
                } }).show()
            }

        }
    }
    /**
     * Gives the first view white text, and gives the other two a transparent background with blue
     * text.
     */
    private fun getBackground(textBlue: TextView,text1: TextView,text2: TextView) {

        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(Color.TRANSPARENT)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(Color.TRANSPARENT)
        text2.setTextColor(Color.parseColor("#0596FF"))

    }
}

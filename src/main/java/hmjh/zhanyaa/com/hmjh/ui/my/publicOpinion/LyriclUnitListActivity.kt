/*
 * Shows a ranked, paged list of units for one area, with a header of totals for that area, and
 * lets the user change the period or drill further down. onCreate resets the page counter and
 * calls initView, which reads the intent extras and sends two requests: getCountInfo for the
 * header totals and getInfo for the list. Both post through MyOkHttpUtil with this activity as the
 * callback, and onResponse picks the handler by matching the reply URL. The page number kept by
 * BaseActivity is shared by pull-to-refresh, load-more and the period dialog; each sets it before
 * calling getInfo, because getInfo reads it.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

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
import hmjh.zhanyaa.com.hmjh.model.LyricAreaModel
import hmjh.zhanyaa.com.hmjh.model.LyricToalModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class LyriclUnitListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    /**
     * Area id read from the intent; both requests send it as areaId.
     */
    private var dataId: Int = 0
    /**
     * Combined with rankingType in convert to decide whether a row's name can be tapped to drill
     * down.
     */
    private var areaType: Int = 0
    private var rankingType: Int = 0
    /**
     * Period of the data; it is sent as periodLabel and forwarded to every screen opened from a
     * row.
     */
    private var chooseSeason: String? = null

    /**
     * Backing list for the adapter; the first page replaces it and later pages append to it.
     */
    private var listRank: MutableList<LyricAreaModel> = ArrayList()
    /**
     * Binds each row: a rank badge, the unit name and its consensus count, plus three tap targets
     * that open other screens. The click handlers read tvTime and chooseSeason when tapped, so a
     * period picked later in the dialog is passed on.
     */
    var adaprer: BaseQuickAdapter<LyricAreaModel, BaseViewHolder> = object : BaseQuickAdapter<LyricAreaModel, BaseViewHolder>(R.layout.adapter_content_statistic, listRank) {
        override fun convert(helper: BaseViewHolder, item: LyricAreaModel?) {
            LogUtils.e("--", helper.adapterPosition.toString() + "-" + helper.layoutPosition)
            // The top three positions show the no1–no3 images in place of the number; from
            // position 3 on the text is the position plus one, so adapterPosition 3 shows "4".
            when (helper.adapterPosition) {
                0 -> helper.setVisible(R.id.tv_ranking, false).setVisible(R.id.iv_bg_ranking, true).setBackgroundRes(R.id.iv_bg_ranking, R.mipmap.no1)
                1 -> helper.setVisible(R.id.tv_ranking, false).setVisible(R.id.iv_bg_ranking, true).setBackgroundRes(R.id.iv_bg_ranking, R.mipmap.no2)
                2 -> helper.setVisible(R.id.tv_ranking, false).setVisible(R.id.iv_bg_ranking, true).setBackgroundRes(R.id.iv_bg_ranking, R.mipmap.no3)
                else -> helper.setVisible(R.id.tv_ranking, true).setVisible(R.id.iv_bg_ranking, false).setText(R.id.tv_ranking, "" + (helper.adapterPosition + 1))
            }
            val is_query = helper.getView<TextView>(R.id.is_query)
            val single_num = helper.getView<TextView>(R.id.ll_single_num)
            val ll_person = helper.getView<LinearLayout>(R.id.ll_person)
            // Read and share counts are hidden in every row of this list.
            helper.getView<TextView>(R.id.tv_statistic_read_count).visibility = View.GONE
            helper.getView<TextView>(R.id.tv_statistic_share_count).visibility = View.GONE
            // The name acts as a link only when rankingType is 1 and areaType is 2 or 3; otherwise
            // it is disabled and grey.
            if (rankingType == 1 && (areaType == 2 || areaType == 3)) {
                is_query.isEnabled = true
                is_query.setTextColor(resources.getColor(R.color.text_blue))
            } else {
                is_query.isEnabled = false
                is_query.setTextColor(resources.getColor(R.color.text_gray))
            }
            ll_person.visibility = View.VISIBLE

            // The row item is assumed non-null here and in the click handlers below.
            helper.setText(R.id.is_query, item!!.itemName).setText(R.id.ll_single_num, item.consensusCount.toString() + "")
            single_num.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Opens the detail list for this unit with typeId 0 and the current period
                    // labels.
                    startActivity(Intent(this@LyriclUnitListActivity, LyricTotalDetailListActivity::class.java).putExtra("dataId", item.itemId).putExtra("name", item.itemName).putExtra("tvTime", tvTime).putExtra("time", chooseSeason)
                            .putExtra("isCurrent", true).putExtra("typeId", 0))
                }
            })
            is_query.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Opens another instance of this activity for the tapped item, passing the
                    // item's own type as areaType, so the enable rule above is checked again one
                    // level down.
                    startActivity(Intent(this@LyriclUnitListActivity, LyriclUnitListActivity::class.java).putExtra("dataId", item.itemId)
                            .putExtra("areaType", item.type).putExtra("rankingType", rankingType).putExtra("areaName", item.itemName)
                            .putExtra("tvTime", tvTime).putExtra("isCurrent", true).putExtra("time", chooseSeason))
                }
            })
            ll_person.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Opens the person list for the item, with isArea false.
                    startActivity(Intent(this@LyriclUnitListActivity, LyriclPersonListActivity::class.java).putExtra("dataId", item.itemId)
                            .putExtra("areaType", item.type).putExtra("isArea", false).putExtra("rankingType", rankingType).putExtra("areaName", item.itemName)
                            .putExtra("tvTime", tvTime).putExtra("isCurrent", true).putExtra("time", chooseSeason))
                }
            })

        }
    }
    /**
     * Period label shown in the title bar; it starts from the intent and is replaced by the
     * dialog's label after each choice.
     */
    private var tvTime = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lyric_area)
        // Page 1 must be set before initView, because initView sends the first requests and they
        // read the page number.
        setPageNo(1)
        initView()

    }

    private fun initView() {
        var tvTitle = findViewById<TextView>(R.id.tv_area_Bar)
        tvTitle.text = "单位名称"
        chooseSeason = intent.getStringExtra("time")
        // The caller must pass a "tvTime" extra; without it the non-null assertion throws.
        tvTime = intent.getStringExtra("tvTime")!!
        findViewById<TextView>(R.id.tv_citysta_timetitle).text = tvTime
        findViewById<TextView>(R.id.tv_citysta_timetitle).setOnClickListener(this)
        dataId = intent.getIntExtra("dataId", 0)
        areaType = intent.getIntExtra("areaType", 0)
        rankingType = intent.getIntExtra("rankingType", 0)
        val areaName = intent.getStringExtra("areaName")
        val deptId = intent.getIntExtra("deptId", 0)
        // The unit tab and its divider are shown only when a nonzero deptId was passed.
        if (deptId == 0 || StringUtils.isEmpty(deptId.toString())) {
            findViewById<TextView>(R.id.tv_city_unit).visibility = View.GONE
            findViewById<View>(R.id.view_cityunit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_city_unit).visibility = View.VISIBLE
            findViewById<View>(R.id.view_cityunit).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.title_back_iv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_area).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_unit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_city_article).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_areaname_city_area).text = areaName
        findViewById<RecyclerView>(R.id.rlv_cityarea).layoutManager = LinearLayoutManager(this)

        // The header request and the first list request are sent before the adapter is attached;
        // their replies arrive through onResponse.
        getCountInfo()
        getInfo(rankingType)
        findViewById<RecyclerView>(R.id.rlv_cityarea).adapter = adaprer
        // Pull-to-refresh goes back to page 1 and fetches the list again; the header totals are
        // not fetched again here.
        findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setPageNo(1)
                getInfo(rankingType)
            }

        })

        with(adaprer) {
            // Each load-more request advances the shared page number by one before fetching, so
            // onResponse appends the new rows.
            setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    setPageNo(getPageNo() + 1)
                    getInfo(rankingType)
                }

            }, findViewById<RecyclerView>(R.id.rlv_cityarea))
        }


    }

    /**
     * Posts for the area's header totals; the reply fills the name, consensus count and dispose
     * count.
     */
    private fun getCountInfo() {
        var map: MutableMap<String, Any> = HashMap()
        map.put("count", "20")
        map.put("pageNo", getPageNo())
        map.put("areaId", dataId.toString())
        map.put("currentArea", true)
        // The period is sent only when one is set; the year and month markers are removed, so a
        // value like "AAAA年BB月" is sent as "AAAABB".
        if (chooseSeason != null && chooseSeason!!.length != 0) {
            var chooseTime = chooseSeason!!
                    .replace("年", "")
                    .replace("月", "")
            map.put("periodLabel", chooseTime)
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETLYRICTOTAL, map, this)
    }

    /**
     * Posts for one page of 20 units of the area, using the current page number and the same
     * period rule as getCountInfo.
     */
    private fun getInfo(rankType: Int) {
        var map: MutableMap<String, Any> = HashMap()
        map.put("count", "20")
        map.put("pageNo", getPageNo().toString())
        map.put("areaId", dataId.toString())
        map.put("currentArea", true)
        if (chooseSeason != null && chooseSeason!!.length > 0) {
            var chooseTime = chooseSeason!!
                    .replace("年", "")
                    .replace("月", "")
            map.put("periodLabel", chooseTime)
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETUNITTOTALLIST, map, this)
    }

    /**
     * Every reply from both requests arrives here; the branch is picked by checking which endpoint
     * the URL contains.
     */
    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        when {
            url.contains(HttpUrl.GETUNITTOTALLIST) -> {

                // Stops the refresh spinner whether the reply is a first page or a later one.
                findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing = false
                val gson = Gson()
                val type = object : TypeToken<BaseModel<List<LyricAreaModel>>>() {}

                val data = gson.fromJson<BaseModel<List<LyricAreaModel>>>(json, type.type)
                // Page 1 replaces the list, so a refresh or a new period discards earlier rows;
                // later pages are added to the end.
                if (getPageNo() == 1) {
                    listRank = data.data as MutableList<LyricAreaModel>
                    if (listRank.isEmpty() || listRank.size == 0) {//空页面
                        adaprer.setEmptyView(R.layout.view_my_article_list_empty, findViewById(R.id.rlv_cityarea))
                    }
                } else {
                    listRank.addAll(data.data!!)
                }
                // The adapter is given the list again because the page-1 branch assigns a new list
                // object that the adapter does not yet hold.
                adaprer.setNewData(listRank)
                // Load-more stays on while pages remain: with totalPage 3, page 2 enables it and
                // page 3 turns it off.
                if (data.totalPage > getPageNo()) {
                    adaprer.setEnableLoadMore(true)
                } else {
                    adaprer.setEnableLoadMore(false)
                }

            }

            url.contains(HttpUrl.GETLYRICTOTAL) -> {

                findViewById<SwipeRefreshLayout>(R.id.swiper_cityarea).isRefreshing = false
                val gson = Gson()
                val data = gson.fromJson<LyricToalModel>(json, LyricToalModel::class.java)
                val resultInfo = data.resultInfo
                // The header changes only when resultCode is "200" and data is present; otherwise
                // it keeps the area name from the intent.
                if (resultInfo!!.resultCode == "200") {
                    if (data.data != null) {
                        findViewById<TextView>(R.id.tv_areaname_city_area).text = data.data!!.itemName
                        findViewById<TextView>(R.id.tv_article_count_city_area).text = data.data!!.consensusCount.toString() + ""
                        findViewById<TextView>(R.id.tv_sharecount).text = data.data!!.disposeCount.toString() + ""

                    }
                }


            }
        }

    }

    override fun onClick(v: View?) {

        if (v != null) {
            when (v.id) {
                R.id.title_back_iv_city_area -> finish()
                // Opens the period picker; the chosen type decides how the title label is built
                // from content.
                R.id.tv_citysta_timetitle -> {
                    var chooseDialog = ChooseMouthDialog(this)
                    chooseDialog.setTextView(findViewById(R.id.tv_citysta_timetitle)).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                        override fun onClickChoose(type: Int, content: String) {
                            if (0 == type) {
                                findViewById<TextView>(R.id.tv_citysta_timetitle).setText("综合")
                            } else if (1 == type) {
                                findViewById<TextView>(R.id.tv_citysta_timetitle).setText(content + "年")
                            } else if (2 == type) {
                                // For a quarter, "Q" becomes the year marker plus "第", and "季度" is
                                // added, so "AAAAQ2" shows as "AAAA年第2季度".
                                findViewById<TextView>(R.id.tv_citysta_timetitle).setText(content.replace("Q", "年第") + "季度")
                            } else if (3 == type) {
                                // For a month, the first four characters are the year and the rest
                                // the month, so a six-character "AAAABB" shows as "AAAA年BB月".
                                findViewById<TextView>(R.id.tv_citysta_timetitle).setText(content.substring(0, 4) + "年" + content.substring(4) + "月")

                            } else {
                                // Any other type leaves the period, page and data unchanged.
                                return
                            }
                            // The raw dialog value becomes the period sent to the server; the page
                            // goes back to 1 and both the list and the totals are fetched again.
                            chooseSeason = content
                            setPageNo(1)
                            tvTime = findViewById<TextView>(R.id.tv_citysta_timetitle).text.toString()
                            getInfo(rankingType)
                            getCountInfo()
                        }

                    }).show()
                }

            }
        }
    }

    /**
     * Makes the first view's text white and gives the other two a transparent background with blue
     * text.
     */
    private fun getBackground(txview: TextView, txview2: TextView, txview3: TextView) {
        txview.setTextColor(Color.parseColor("#ffffff"))

        txview2.setBackgroundColor(Color.TRANSPARENT)
        txview2.setTextColor(Color.parseColor("#0596FF"))

        txview3.setBackgroundColor(Color.TRANSPARENT)
        txview3.setTextColor(Color.parseColor("#0596FF"))
    }

}

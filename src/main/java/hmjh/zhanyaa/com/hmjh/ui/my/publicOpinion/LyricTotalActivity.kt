/*
 * Shows a public-opinion statistics screen: two summary counts on top and a paged, ranked list
 * below that can be switched between an area ranking (rankingType 1) and a unit ranking
 * (rankingType 2). initView reads the user's areaType, wires the listeners and fires the first
 * count and list requests. Tab switches, the period dialog, pull-to-refresh and load-more all
 * reset or advance the page number and then call getInfo, and some also call getCountInfo.
 * onResponse tells the two kinds of replies apart by URL and fills the header counts or the
 * adapter. The adapter reads the shared fields rankingType, areaType, chooseSeason, tvTime and
 * isCurrent both when it binds a row and when a row is tapped.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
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

import kotlinx.android.synthetic.main.activity_lyric_total.*

/**
 * 舆情统计
 */
class LyricTotalActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    // Handles the back button, the two ranking tabs and the period selector. Both tabs reload only
    // the list from page 1, while a period change also reloads the header counts.
    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.title_back_iv_city_area -> {
                finish()
            }
            R.id.tv_city_area -> {
                // isCurrent is false on the area tab and true on the unit tab. It is passed on to
                // the detail and person screens.
                isCurrent = false
                rankingType = 1
                // The read-key label is shown on the area tab only for areaType 2 or 3, which
                // matches the rule initView applies on first load.
                if (areaType == 2 || areaType == 3) {
                    tv_citysta_readkey.visibility = View.VISIBLE
                } else {
                    tv_citysta_readkey.visibility = View.GONE
                }
                tv_area_Bar.text = "区域名称"
                // The same adapter is set again. Its rows are re-bound, so they pick up the new
                // rankingType for their icons, visibility and click targets.
                rlv_cityarea.adapter = adaprer
                tv_city_area.setBackgroundResource(R.drawable.mix_blue_left)
                // getBackground styles only the colours, so the selected tab's rounded drawable
                // has to be set first, on the line above.
                getBackground(tv_city_area, tv_city_unit)
                // Resetting to page 1 makes onResponse replace the list instead of appending the
                // other tab's rows to it.
                setPageNo(1)
                getInfo(rankingType)
            }
            R.id.tv_city_unit -> {
                isCurrent = true
                rankingType = 2
                tv_citysta_readkey.visibility = View.GONE
                // userType is not set in this class. For userType 1 or 4 the unit tab keeps the
                // area heading.
                if (userType == 1 || userType == 4) {
                    tv_area_Bar.text = "区域名称"
                } else {
                    tv_area_Bar.text = "单位名称"
                }
                rlv_cityarea.adapter = adaprer
                tv_city_unit.setBackgroundResource(R.drawable.mix_blue_right)
                getBackground(tv_city_unit, tv_city_area)
                setPageNo(1)
                getInfo(rankingType)
            }
            R.id.tv_citysta_timetitle -> {
                // The dialog writes its choice into the title TextView, and the callback below
                // then rewrites that label in a readable form.
                var dialog = ChooseMouthDialog(this)
                var tvTimeTitle = findViewById<TextView>(R.id.tv_citysta_timetitle)
                dialog.setTextView(tvTimeTitle)
                        .setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                            override fun onClickChoose(type: Int, content: String) {
                                // Type 0 is the combined period, type 1 a year, type 2 a quarter
                                // where content looks like year + "Q" + quarter and becomes
                                // year年第quarter季度, and type 3 is six or more characters, with the
                                // first four taken as the year and the rest as the month.
                                when (type) {
                                    0 -> {

                                        tv_citysta_timetitle.text = "综合"
                                    }

                                    1 -> {
                                        tv_citysta_timetitle.text = content + "年"
                                    }

                                    2 -> {
                                        tv_citysta_timetitle.text = content.replace("Q", "年第") + "季度"
                                    }

                                    3 -> {
                                        var year = content.substring(0, 4)
                                        var month = content.substring(4)
                                        tv_citysta_timetitle.text = year + "年" + month + "月"
                                    }
                                    else -> {
                                        // An unknown type returns from the callback early, so
                                        // chooseSeason, tvTime and the data are left unchanged.
                                        return
                                    }
                                }
                                // The raw dialog value, not the formatted label, is what gets sent
                                // as periodLabel. The formatted text is kept in tvTime for the
                                // screens launched from rows.
                                chooseSeason = content
                                tvTime = tv_citysta_timetitle.text.toString()
                                setPageNo(1)
                                getInfo(rankingType)
                                getCountInfo()
                            }
                        })
                        .show()
            }
        }
    }

    // Parsed from the stored user info with toInt, which throws if the stored value is not
    // numeric.
    private var dataId = 0
    // The user's area level. The values 2, 3 and 4 change what the list shows and where rows lead.
    private var areaType = 0
    private var rankingType = 1// 1为区域  2为单位
    private var isArea = true
    private var isCurrent = false
    // The period sent to the server. It starts from HttpUrl.DEFAULT_TIME, and if it is null or
    // empty the periodLabel parameter is left out.
    private var chooseSeason: String? = HttpUrl.DEFAULT_TIME
    private var tvTime = HttpUrl.DEFAULT_TIME
    // Holds the rows currently shown. The adapter is built from this list, and onResponse either
    // replaces it (page 1) or appends to it.
    private var listRank: MutableList<LyricAreaModel> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lyric_total)
        // The page is set before initView because the first list request reads pageNo.
        setPageNo(1)
        initView()
    }

    private fun initView() {
        tv_citysta_timetitle.text = tvTime
        tv_citysta_timetitle.setOnClickListener(this)
        dataId = getUserInfo("areaId").toInt()
        areaType = getUserInfo("areaType").toInt()
        // Only areaType 2 or 3 shows the read-key label and the rank bar.
        if (areaType == 2 || areaType == 3) {
            tv_citysta_readkey.visibility = View.VISIBLE
            ll_rank_bar.visibility = View.VISIBLE
        } else {
            tv_citysta_readkey.visibility = View.GONE
            ll_rank_bar.visibility = View.GONE
        }
        title_back_iv_city_area.setOnClickListener(this)
        tv_city_area.setOnClickListener(this)
        tv_city_unit.setOnClickListener(this)

        rlv_cityarea.layoutManager = LinearLayoutManager(this)
        getCountInfo()
        getInfo(rankingType)
        rlv_cityarea.adapter = adaprer
        // Pull-to-refresh reloads both the counts and the current tab's list from page 1.
        swiper_cityarea.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                setPageNo(1)
                getCountInfo()
                getInfo(rankingType)
            }
        })
        // Load-more advances the page and fetches only the list. onResponse then appends the
        // result because pageNo is no longer 1.
        adaprer.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                setPageNo(pageNo + 1)
                getInfo(rankingType)
            }
        }, rlv_cityarea)
    }

    // Requests the summary counts for the chosen period. The reply is handled in the GETLYRICTOTAL
    // branch of onResponse.
    private fun getCountInfo() {
        var map = HashMap<String, Any>()
        map["count"] = "20"
        map["pageNo"] = pageNo
        if (!chooseSeason.isNullOrEmpty()) {
            var findTime = chooseSeason!!
            // The characters 年 and 月 are removed from the period before sending, so a formatted
            // label would reduce to its digits.
            findTime = findTime.replace("年", "")
            findTime = findTime.replace("月", "")
            map["periodLabel"] = findTime
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETLYRICTOTAL, map, this)
    }

    // Posts the list request for the given tab, with 20 rows per page: area rows for rankType 1
    // and unit rows for rankType 2. Any other value sends nothing.
    private fun getInfo(rankType: Int) {
        var map = HashMap<String, Any>()
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        if (!chooseSeason.isNullOrEmpty()) {
            var findTime = chooseSeason!!
            findTime = findTime.replace("年", "")
            findTime = findTime.replace("月", "")
            map["periodLabel"] = findTime
        }

        when (rankType) {
            1 -> {
                MyOkHttpUtil(this).doPost(HttpUrl.GETLYRICAREALIST, map, this)
            }
            2 -> {
                when (areaType) {
                    2 -> {

                    }
                    3 -> {

                    }
                }

                MyOkHttpUtil(this).doPost(HttpUrl.GETUNITTOTALLIST, map, this)
            }
        }
    }

    // Both list URLs are checked before the count URL, so a URL that matches both would be handled
    // as a list reply.
    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        if (url.contains(HttpUrl.GETLYRICAREALIST) || url.contains(HttpUrl.GETUNITTOTALLIST)) {
            swiper_cityarea.isRefreshing = false
            var typeToken = object : TypeToken<BaseModel<List<LyricAreaModel>>>() {

            }.type
            var cityAreaModel: BaseModel<List<LyricAreaModel>> = Gson().fromJson(json, typeToken)
            // Page 1 replaces the list and shows the empty layout when the server returns no rows.
            // Later pages are added to the end.
            if (pageNo == 1) {
                listRank = cityAreaModel.data as MutableList<LyricAreaModel>
                if (listRank.isEmpty()) {
                    adaprer.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            } else {
                listRank.addAll(cityAreaModel.data!!)
            }
            adaprer.setNewData(listRank)
            // More pages can be loaded while totalPage exceeds the page just loaded. For example,
            // totalPage 3 at pageNo 2 keeps load-more on, and at pageNo 3 it turns it off.
            if (cityAreaModel.totalPage > pageNo) {
                adaprer.setEnableLoadMore(true)
            } else {
                adaprer.setEnableLoadMore(false)
            }
        } else if (url.contains(HttpUrl.GETLYRICTOTAL)) {
            swiper_cityarea.isRefreshing = false
            // resultInfo is force-unwrapped, so a reply without it throws. The counts are updated
            // only for code "200" with non-null data.
            var cityCountModel = Gson().fromJson(json, LyricToalModel::class.java)
            var resultInfo = cityCountModel.resultInfo!!
            if (resultInfo.resultCode.equals("200") && cityCountModel.data != null) {
                tv_citysta_article_count.text = cityCountModel.data!!.consensusCount.toString()
                tv_citysta_share_count.text = cityCountModel.data!!.disposeCount.toString()
            }
        }
    }

    // Binds one ranked row. Its icons, visible sections and click targets depend on the adapter
    // position and on the current rankingType and areaType.
    var adaprer = object : BaseQuickAdapter<LyricAreaModel, BaseViewHolder>(R.layout.adapter_content_statistic, listRank) {
        override fun convert(helper: BaseViewHolder, item: LyricAreaModel?) {
            var tvName = helper.getView<TextView>(R.id.tv_adapcontstat_name)
            var tvCount = helper.getView<TextView>(R.id.tv_adapcontstat_count)
            var llLookPerson = helper.getView<LinearLayout>(R.id.ll_look_person)
            var tvTakeNum = helper.getView<TextView>(R.id.tv_takeNum)
            var llLookUnit = helper.getView<LinearLayout>(R.id.ll_look_unit)
            // In unit mode for areaType 2, rows show the unit link instead of the person link.
            // Position 0 gets the area_top image and positions 1 to 3 get no1 to no3, so the
            // medals shift down by one row.
            if (rankingType == 2 && areaType == 2) {
                llLookUnit.visibility = View.VISIBLE
                llLookPerson.visibility = View.GONE
                when (helper.adapterPosition) {
                    0 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.area_top)
                    }

                    1 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.no1)
                    }

                    2 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.no2)
                    }

                    3 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.no3)
                    }
                    else -> {
                        // From the fifth row on in this mode, the number shown is the position
                        // plus one; for example, position 4 shows "5".
                        helper.setVisible(R.id.tv_adapcontstat_idx, true)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, false)
                            .setText(R.id.tv_adapcontstat_idx, "" + (helper.adapterPosition + 1))
                    }
                }
            } else {
                llLookUnit.visibility = View.GONE
                llLookPerson.visibility = View.VISIBLE
                // In every other mode, positions 0 to 2 get the no1 to no3 images and later rows
                // show a number, so position 3 shows "4".
                when (helper.adapterPosition) {
                    0 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.no1)
                    }

                    1 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.no2)
                    }

                    2 -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, false)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, true)
                            .setBackgroundRes(R.id.iv_content_statistic_bottom_areaview, R.mipmap.no3)
                    }

                    else -> {
                        helper.setVisible(R.id.tv_adapcontstat_idx, true)
                            .setVisible(R.id.iv_content_statistic_bottom_areaview, false)
                            .setText(R.id.tv_adapcontstat_idx, "" + (helper.adapterPosition + 1))
                    }
                }
            }
            // The top divider appears only on the first row of the unit ranking when areaType is
            // 2.
            if (helper.adapterPosition == 0 && rankingType == 2 && areaType == 2) {
                helper.getView<TextView>(R.id.topLine).visibility = View.VISIBLE
            } else {
                helper.getView<TextView>(R.id.topLine).visibility = View.GONE
            }
            helper.getView<TextView>(R.id.tv_statistic_read_count).visibility = View.GONE
            // 区域 可以跳行政区
            if (rankingType == 1 && (areaType == 2 || areaType == 3)) {
                tvName.isEnabled = true
                tvName.setTextColor(resources.getColor(R.color.text_blue))
            } else {
                tvName.isEnabled = false
                tvName.setTextColor(resources.getColor(R.color.text_gray))
            }
            // The handled-count column is hidden on the unit tab and on the area tab when areaType
            // is 4.
            if (rankingType==2||(rankingType==1&&areaType==4)){
                tvTakeNum.visibility=View.GONE
            }else{
                tvTakeNum.visibility=View.VISIBLE
            }

            // item is force-unwrapped, so a null row throws during binding.
            helper.setText(R.id.tv_adapcontstat_name, item!!.itemName).setText(R.id.tv_adapcontstat_count, item.consensusCount.toString()).setText(R.id.tv_takeNum, item.disposeCount.toString())
            // Each listener captures this row's item but reads rankingType, chooseSeason, tvTime
            // and isCurrent at tap time, so it uses the values current when the row is tapped.
            llLookUnit.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    startActivity(
                        Intent(this@LyricTotalActivity, LyriclUnitListActivity::class.java)
                            .putExtra("dataId", item!!.itemId)
                            .putExtra("areaType", item!!.type)
                            .putExtra("rankingType", rankingType)
                            .putExtra("areaName", item!!.itemName)
                            .putExtra("time", chooseSeason)
                            .putExtra("tvTime", tvTime)
                    )
                }

            })
            tvCount.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // typeId is 0 only for the unit tab with areaType 3, and 1 in every other
                    // case.
                    var typeId=1
                    if (rankingType==2&&areaType==3){
                        typeId=0
                    }else{
                        typeId=1
                    }
                    startActivity(
                        Intent(this@LyricTotalActivity, LyricTotalDetailListActivity::class.java)
                            .putExtra("dataId", item!!.itemId)
                            .putExtra("name", item.itemName)
                            .putExtra("typeId", typeId)
                            .putExtra("time", chooseSeason)
                            .putExtra("isCurrent", isCurrent)
                            .putExtra("tvTime", tvTime)
                    )
                }

            })
            tvName.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    startActivity(
                        Intent(this@LyricTotalActivity, LyriclAreaListActivity::class.java)
                            .putExtra("dataId", item!!.itemId)
                            .putExtra("areaType", item!!.type)
                            .putExtra("rankingType", rankingType)
                            .putExtra("areaName", item!!.itemName)
                            .putExtra("time", chooseSeason)
                            .putExtra("tvTime", tvTime)
                    )
                }
            })
            llLookPerson.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: android.view.View?) {
                    // isArea is a shared field that is rewritten just before each launch. It is
                    // false only for the unit tab with areaType 3.
                    if (rankingType==2&&areaType==3){
                        isArea=false
                    }else{
                        isArea=true
                    }
                    startActivity(
                        Intent(this@LyricTotalActivity, LyriclPersonListActivity::class.java)
                            .putExtra("dataId", item!!.itemId)
                            .putExtra("areaType", item!!.type)
                            .putExtra("rankingType", rankingType)
                            .putExtra("areaName", item!!.itemName)
                            .putExtra("time", chooseSeason)
                            .putExtra("tvTime", tvTime)
                            .putExtra("isCurrent", isCurrent)
                            .putExtra("isArea", isArea)
                    )
                }

            })
        }
    }

    // Gives the selected tab white text and clears the other tab's background to transparent with
    // blue text. The caller must already have set the selected tab's drawable.
    private fun getBackground(textBlue: TextView, text1: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(0)
        text1.setTextColor(Color.parseColor("#0596FF"))
    }
}

/*
 * Shows a paged ranking of people and their scores, fetched by POST to GETPERSONTOTALLIST and
 * filtered by period, department, area and one of three ranking types. Starting values come from
 * intent extras, with stored user info used when extras are missing. Every fetch sends the page
 * number kept by BaseActivity, and onResponse uses that same number to decide whether to replace
 * or extend listRank before handing it to the adapter. The tab clicks, the period dialog and
 * pull-to-refresh all reset to page 1 before fetching again, while load-more moves one page
 * forward.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.jifen

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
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
import hmjh.zhanyaa.com.hmjh.model.PersonTotal
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_integral_total.*

class IntegralPersonTotalActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack{

    // Comes from the "areaType" string extra, or from user info when that extra is null or empty.
    private var areaType : Int = 0
    private var dataId: Int = 0
    // Set to true only while the second tab (rankingType 2) is selected.
    private var isCurrent: Boolean = false
    // The adapter receives this list when it is built, and onResponse passes it again through
    // setNewData after replacing or extending it.
    private var listRank = mutableListOf<PersonTotal>()
    private var rankingType : Int = 1
    // Raw period value sent to the server as periodLabel once 年 and 月 are stripped; null or empty
    // leaves periodLabel out.
    private var chooseSeason: String? = HttpUrl.DEFAULT_TIME
    // Label shown in the period title, kept apart from the raw value in chooseSeason.
    private var tvTime: String = HttpUrl.DEFAULT_TIME
    private var isArea : Boolean = true
    private var deptId :String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_total)
        setPageNo(1)
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        title_tv_city_area.text = "人员积分统计"
        tv_area_Bar.text = "姓名"
        tv_citysta_sharekey.text = "分数"
        tv_citysta_areaname.text = getUserInfo("areaName")
        // This local shadows the field, so the field changes only when the extra is non-empty.
        var tvTime = intent.getStringExtra("tvTime")
        if (!tvTime.isNullOrEmpty()) {
            this.tvTime = tvTime
            // With no "time" extra, the display label also becomes the request period.
            chooseSeason = intent.getStringExtra("time") ?: tvTime
        }
        tv_citysta_timetitle.text = this.tvTime
        tv_citysta_timetitle.setOnClickListener(this)
        deptId = intent.getStringExtra("deptId") ?:""
        // The fallback parses the stored areaId with toInt, which throws if that value is not
        // numeric.
        dataId = intent.getIntExtra("dataId", getUserInfo("areaId").toInt())
        var tempInt = intent.getStringExtra("areaType")
        if (tempInt.isNullOrEmpty()) {
            areaType = getUserInfo("areaType").toInt()
        } else {
            areaType = tempInt.toInt()
        }
        tv_citysta_readkey.visibility = View.GONE
        tv_citysta_readkey2.visibility = View.GONE
        title_back_iv_city_area.setOnClickListener(this)
        tv_city_area.setOnClickListener(this)
        tv_citysta_article.setOnClickListener(this)
        tv_city_unit.setOnClickListener(this)

        rlv_cityarea.layoutManager = LinearLayoutManager(this@IntegralPersonTotalActivity)
        // The reply arrives later through onResponse, so attaching the adapter after this call is
        // still in time.
        getInfo(rankingType)
        rlv_cityarea.adapter=adaprer
        swiper_cityarea.setOnRefreshListener{
            setPageNo(1)
            getInfo(rankingType)
        }
        // Load-more asks for the next page; onResponse appends it because pageNo is then above 1.
        adaprer.setOnLoadMoreListener({
            setPageNo(getPageNo()+1)
            getInfo(rankingType)
        },rlv_cityarea)



    }

    private fun getInfo(rankType: Int) {
        var map = HashMap<String, String>()
        // Page size is fixed at 20 rows.
        map["count"] = "20"
        map["pageNo"] = pageNo.toString()
        chooseSeason?.run {
            if (!this.isNullOrEmpty()) {
                // Removing the 年 and 月 characters leaves only the digits of a period label.
                map["periodLabel"] = this.replace("年", "").replace("月", "")
            }
        }

        map["deptId"] = deptId
        map["staticsType"] = rankType.toString()
        map["areaId"] = dataId.toString()
        MyOkHttpUtil(this@IntegralPersonTotalActivity).doPost(HttpUrl.GETPERSONTOTALLIST, map,this@IntegralPersonTotalActivity)
    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        if(url.contains(HttpUrl.GETPERSONTOTALLIST)) {
            // Stops the pull-to-refresh spinner for both refresh and load-more replies.
            swiper_cityarea.isRefreshing = false
            // The TypeToken is needed because the generic list type would otherwise be lost to
            // Gson.
            var model = Gson().fromJson<BaseModel<List<PersonTotal>>>(json, object : TypeToken<BaseModel<List<PersonTotal>>>() {}.type)
            if(pageNo==1) {
                // Page 1 replaces the list, and null data becomes an empty list so that the empty
                // view is shown.
                listRank = model.data as MutableList<PersonTotal>? ?: mutableListOf()
                if(listRank.isNullOrEmpty()){
                    adaprer.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            }else{
                // Later pages append, and this throws if the response carries null data.
                listRank.addAll(model.data!!)
            }
            adaprer.setNewData(listRank)
            // With totalPage 3, load-more stays on after page 2 and turns off once page 3 arrives.
            if(model.totalPage>pageNo){
                adaprer.setEnableLoadMore(true)
            }else{
                adaprer.setEnableLoadMore(false)
            }
        }
    }

    // Each row binds one PersonTotal and shows its rank from the adapter position, not from any
    // field of the item.
    var adaprer :BaseQuickAdapter<PersonTotal,BaseViewHolder> = object : BaseQuickAdapter<PersonTotal,BaseViewHolder>(R.layout.adapter_integral_total,listRank){
        override fun convert(helper: BaseViewHolder, item: PersonTotal?) {
            val imgFirst = helper.getView<TextView>(R.id.tv_adapt_global_ponit)
            val tv_adapt_integral_tophead = helper.getView<LinearLayout>(R.id.tv_adapt_integral_tophead)
            val tv_adapt_integral_topbottom = helper.getView<LinearLayout>(R.id.tv_adapt_integral_topbottom)
            // Both extra header and footer blocks are hidden on every row, because rows are
            // recycled.
            tv_adapt_integral_topbottom.visibility = View.GONE
            tv_adapt_integral_tophead.visibility = View.GONE
            // Positions 0 to 2 show the no1 to no3 medal images, and later rows show position plus
            // one as text, so position 3 shows "4".
            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.tv_adapt_global_top, false)
                            .setVisible(R.id.img_adapt_global_top, true)
                            .setBackgroundRes(R.id.img_adapt_global_top, R.mipmap.no1)
                }
                1 -> {
                    helper.setVisible(R.id.tv_adapt_global_top, false)
                            .setVisible(R.id.img_adapt_global_top, true)
                            .setBackgroundRes(R.id.img_adapt_global_top, R.mipmap.no2)
                }
                2 -> {
                    helper.setVisible(R.id.tv_adapt_global_top, false)
                            .setVisible(R.id.img_adapt_global_top, true)
                            .setBackgroundRes(R.id.img_adapt_global_top, R.mipmap.no3)
                }
                else -> {
                    helper.setVisible(R.id.tv_adapt_global_top, true)
                            .setVisible(R.id.img_adapt_global_top, false)
                            .setText(R.id.tv_adapt_global_top, "" + (helper.adapterPosition + 1).toString())
                }
            }
            // The name view is disabled and greyed for every row.
            imgFirst.isEnabled=false
            imgFirst.setTextColor(resources.getColor(R.color.text_gray))
            // Name goes into the point view and score into the name view; a null item throws here.
            helper.setText(R.id.tv_adapt_global_ponit, item!!.userName)
                    .setText(R.id.tv_adapt_global_name, item!!.score.toString())
        }

    }

    override fun onClick(v: View?) {
        v?.run {
            when (v.id) {
                R.id.title_back_iv_city_area -> finish()
                // Each tab sets its rankingType, highlights itself, restores the other two, and
                // refetches from page 1.
                R.id.tv_city_area -> {
                    isCurrent = false
                    rankingType = 1
                    tv_city_area.setBackgroundResource(R.drawable.mix_blue_left)
                    getBackground(tv_city_area, tv_city_unit, tv_citysta_article)
                    setPageNo(1)
                    getInfo(rankingType)
                }
                R.id.tv_city_unit -> {
                    isCurrent = true
                    rankingType = 2
                    tv_city_unit.setBackgroundResource(R.drawable.mix_blue_right)
                    getBackground(tv_city_unit, tv_city_area, tv_citysta_article)
                    setPageNo(1)
                    getInfo(rankingType)
                }
               R.id.tv_citysta_article -> {
                   isCurrent = false
                   rankingType = 3
                   // This tab is highlighted with a solid colour, while the other two use
                   // drawables.
                   tv_citysta_article.setBackgroundColor(resources.getColor(R.color.text_blue))
                   getBackground(tv_citysta_article, tv_city_area, tv_city_unit)
                   setPageNo(1)
                   getInfo(rankingType)
               }

                R.id.tv_citysta_timetitle ->{
                    var dialog = ChooseMouthDialog(this@IntegralPersonTotalActivity)
                    dialog
                        .setTextView(tv_citysta_timetitle)
                        .setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener{
                            // Types 0 to 3 set the title to overall, year, quarter or month; any
                            // other type returns and leaves the state unchanged.
                            override fun onClickChoose(type: Int, content: String) {
                                if (type == 0) {
                                    tv_citysta_timetitle.text = "综合"
                                } else if (type == 1) {
                                    tv_citysta_timetitle.text = content + "年"
                                } else if (type == 2) {
                                    // "Q" inside the content becomes 年第, and 季度 is appended.
                                    tv_citysta_timetitle.text = content.replace("Q", "年第") + "季度"
                                } else if (type == 3) {
                                    // The first four characters are treated as the year and the
                                    // rest as the month; content shorter than four characters
                                    // throws.
                                    tv_citysta_timetitle.text = content.substring(0, 4) + "年" + content.substring(4) + "月"
                                } else {
                                    return
                                }
                                // The raw content is stored, not the formatted title, so getInfo
                                // strips 年 and 月 only if they appear in it.
                                this@IntegralPersonTotalActivity.chooseSeason = content
                                tvTime = tv_citysta_timetitle.text.toString()
                                setPageNo(1)
                                getInfo(rankingType)
                            }
                        })
                        .show()
                }

            }
        }

    }

    // Only the first view's text colour is set here; the caller sets its background, and the other
    // two become transparent with blue text.
    private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(Color.TRANSPARENT)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(Color.TRANSPARENT)
        text2.setTextColor(Color.parseColor("#0596FF"))
    }
}

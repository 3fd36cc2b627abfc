/*
 * Shows a ranked list of people with their consensus counts for one area or department and a
 * chosen period, along with two summary counts. initView reads the launch extras, then posts two
 * requests: one for the totals and one for the first page of the list. onResponse tells the
 * replies apart by URL and fills either the header or the list. The inherited pageNo is shared by
 * refresh, load-more and period change, and each of them sets it before calling getInfo. Choosing
 * a period in the dialog rewrites the title, resets to page one and sends both requests again.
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
import hmjh.zhanyaa.com.hmjh.model.LyricPersonModel
import hmjh.zhanyaa.com.hmjh.model.LyricToalModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_lyric_person.*

class LyriclPersonListActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    // Id of the area or department being ranked; it is sent as areaId when isArea is true,
    // otherwise as deptId.
    private var dataId: Int = 0
    private var areaType: Int = 0
    private var isArea: Boolean = true
    private var isCurrent: Boolean = false
    // Rows shown so far; they are replaced on page one, appended to on later pages, then handed to
    // the adapter again.
    private var listRank = mutableListOf<LyricPersonModel>()
    // Raw period value sent to the server after the year and month characters are removed; null or
    // empty means no period filter.
    var chooseSeason: String? = ""
    // Period label as shown in the title, passed on to the detail screen.
    var tvTime: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lyric_person)
        // Set before initView because initView immediately requests the list using pageNo.
        pageNo = 1//页码从1开始
        this.initView()

    }

    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        // Both requests report through this one callback, so the URL decides which views to
        // update.
        if (url.contains(HttpUrl.GETLYRICPERSONLIST)) {
            swiper_cityarea.isRefreshing = false

            var model: BaseModel<List<LyricPersonModel>> = Gson().fromJson<BaseModel<List<LyricPersonModel>>>(json, object : TypeToken<BaseModel<List<LyricPersonModel>>>() {}.type)
            if (pageNo == 1) {
                // On page one the server list replaces the rows; an empty result shows the empty
                // layout inside the list.
                listRank = model.data as MutableList<LyricPersonModel>
                if (listRank.isEmpty() || listRank.size == 0) {
                    adaprer.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            } else {
                // Later pages are appended, so earlier rows stay in place while scrolling.
                listRank.addAll(model.data!!)
            }
            adaprer.setNewData(listRank)
            // Load-more stays on while pages remain; for example, totalPage 3 with pageNo 2
            // enables it, and pageNo 3 disables it.
            if (model.totalPage > pageNo) {
                adaprer.setEnableLoadMore(true)
            } else {
                adaprer.setEnableLoadMore(false)
            }

        } else if (url.contains(HttpUrl.GETLYRICTOTAL)) {
            swiper_cityarea.isRefreshing = false
            val model = Gson().fromJson(json, LyricToalModel::class.java)
            // Counts are shown only when the result code is "200" and data is present; otherwise
            // the header keeps its previous values.
            if (model.resultInfo!!.resultCode.equals("200") && model.data != null) {
                tv_article_count_city_area.text = model.data!!.consensusCount.toString()
                tv_sharecount.text = model.data!!.disposeCount.toString()
            }

        }
    }


    private fun initView() {
        chooseSeason = intent.getStringExtra("time")
        tvTime = intent.getStringExtra("tvTime")
        tv_citysta_timetitle.text = tvTime
        tv_citysta_timetitle.setOnClickListener(this)
        dataId = intent.getIntExtra("dataId", 0)
        areaType = intent.getIntExtra("areaType", 0)
        val areaName: String? = intent.getStringExtra("areaName")
        isArea = intent.getBooleanExtra("isArea", true)
        isCurrent = intent.getBooleanExtra("isCurrent", false)
        // A deptId extra of 0 hides the unit tab and its divider view.
        if (intent.getIntExtra("deptId", 0) == 0 || StringUtils.isEmpty(intent.getIntExtra("deptId", 0).toString())) {
            tv_city_unit.visibility = View.GONE
            view_cityunit.visibility = View.GONE
        } else {
            tv_city_unit.visibility = View.VISIBLE
            view_cityunit.visibility = View.VISIBLE
        }

        title_back_iv_city_area.setOnClickListener(this)
        tv_city_area.setOnClickListener(this)
        tv_city_unit.setOnClickListener(this)
        tv_city_article.setOnClickListener(this)
        tv_areaname_city_area.text = areaName
        // The adapter was built with the earlier list, so it shows this new list only after
        // onResponse calls setNewData.
        listRank = mutableListOf()
        rlv_cityarea.layoutManager = LinearLayoutManager(this)
        // Totals and the first page are requested together, and each reply arrives separately in
        // onResponse.
        getCountInfo()
        getInfo()
        rlv_cityarea.adapter = adaprer

        // Pull-to-refresh restarts at page one so that onResponse replaces the rows rather than
        // appending to them.
        swiper_cityarea.setOnRefreshListener {
            pageNo = 1
            getInfo()
        }
        // Load-more advances the page before fetching; the reply is appended in onResponse.
        adaprer.setOnLoadMoreListener({
            pageNo++
            getInfo()
        }, rlv_cityarea)

    }


    /**
     * 获取统计总数
     */
    private fun getCountInfo() {
        val map = HashMap<String, Any>()
        // Asks for twenty items per page.
        map.put("count", "20")
        map.put("pageNo", pageNo)
        if (!chooseSeason.isNullOrEmpty()) {
            // Removing the year and month characters turns a label such as "2019年05月" into
            // "201905".
            map.put("periodLabel", chooseSeason!!.replace("年", "").replace("月", ""))
        }
        if (isArea) {
            map.put("areaId", dataId)
        } else {
            // For a department the server gets the currentArea flag plus the id as deptId.
            map.put("currentArea", true)
            map.put("deptId", dataId)
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETLYRICTOTAL, map, this)
    }

    private fun getInfo() {
        val map = HashMap<String, Any>()
        map.put("count", "20")
        // Unlike the totals request, the page number and id are sent here as strings.
        map.put("pageNo", pageNo.toString())
        if (isArea) {
            map.put("areaId", dataId.toString())
        } else {
            map.put("currentArea", true)
            map.put("deptId", dataId.toString())
        }

        if (!chooseSeason.isNullOrEmpty()) {
            map.put("periodLabel", chooseSeason!!.replace("年", "").replace("月", ""))
        }
        MyOkHttpUtil(this).doPost(HttpUrl.GETLYRICPERSONLIST, map, this)
    }


    // Renders one ranked row; the rank comes from the row's adapter position, not from the data.
    var adaprer = object : BaseQuickAdapter<LyricPersonModel, BaseViewHolder>(R.layout.adapter_content_statistic, listRank) {
        override fun convert(helper: BaseViewHolder, item: LyricPersonModel?) {
            LogUtils.e("--", helper.adapterPosition.toString() + "-" + helper.layoutPosition)
            // Positions 0 to 2 show medal images in place of the number; any later position shows
            // the position plus one, so position 3 reads "4".
            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.tv_adapter_statisitc_ranking, false).setVisible(R.id.iv_adapter_statisitc_ranking, true)
                            .setBackgroundRes(R.id.iv_adapter_statisitc_ranking, R.mipmap.no1)
                }
                1 -> {
                    helper.setVisible(R.id.tv_adapter_statisitc_ranking, false).setVisible(R.id.iv_adapter_statisitc_ranking, true)
                            .setBackgroundRes(R.id.iv_adapter_statisitc_ranking, R.mipmap.no2)
                }
                2 -> {
                    helper.setVisible(R.id.tv_adapter_statisitc_ranking, false).setVisible(R.id.iv_adapter_statisitc_ranking, true)
                            .setBackgroundRes(R.id.iv_adapter_statisitc_ranking, R.mipmap.no3)

                }
                else -> {
                    helper.setVisible(R.id.tv_adapter_statisitc_ranking, true).setVisible(R.id.iv_adapter_statisitc_ranking, false)
                            .setText(R.id.tv_adapter_statisitc_ranking, "${(helper.adapterPosition + 1).toString()}")
                }
            }
            val tvName = helper.getView<TextView>(R.id.tv_adapter_statisitc_name)
            val tvConsensusCount = helper.getView<TextView>(R.id.tv_adapter_statisitc_area)
            val llLookPerson = helper.getView<LinearLayout>(R.id.ll_adapter_statisitc_findperson)
            val tvTakeNum = helper.getView<TextView>(R.id.tv_statistic_share_count)
            val tvTurnCount = helper.getView<TextView>(R.id.tv_statistic_read_count)
            // This screen reuses the statistics row layout but hides its share, read and
            // find-person parts, and shows the name as gray text that cannot be tapped.
            tvTurnCount.visibility = View.GONE
            tvTakeNum.visibility = View.GONE
            tvName.isEnabled = false
            tvName.setTextColor(resources.getColor(R.color.text_gray))
            tvTakeNum.visibility = View.GONE
            llLookPerson.visibility = View.GONE
            helper.apply {
                setText(R.id.tv_adapter_statisitc_name, item!!.name)
                        .setText(R.id.tv_adapter_statisitc_area, item.consensusCount.toString())
            }
            // Tapping the count opens the detail list for that person. It passes the user id as
            // both dataId and userId, and passes isCurrent as the inverse of isArea.
            tvConsensusCount.setOnClickListener {
                startActivity(Intent(this@LyriclPersonListActivity, LyricTotalDetailListActivity::class.java)
                        .putExtra("dataId", item!!.userId)
                        .putExtra("name", item.name)
                        .putExtra("userId", item.userId)
                        .putExtra("time", chooseSeason)
                        .putExtra("tvTime", tvTime)
                        .putExtra("isCurrent", isArea.not())
                )
            }

        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_citysta_timetitle -> {
                // The dialog is given the title view, and the callback below sets the label text
                // itself based on the period type.
                var choosedialog = ChooseMouthDialog(this)
                choosedialog.setTextView(tv_citysta_timetitle)
                        .setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                            override fun onClickChoose(position: Int, result: String) {
                                // Position picks the period type; for example, "2019Q2" becomes
                                // "2019年第2季度" and "201905" becomes "2019年05月". Any other position
                                // returns and leaves everything unchanged.
                                when (position) {
                                    0 -> {
                                        tv_citysta_timetitle.setText("综合")
                                    }
                                    1 -> {
                                        tv_citysta_timetitle.setText(result + "年")
                                    }
                                    2 -> {
                                        tv_citysta_timetitle.setText(result.replace("Q", "年第") + "季度")
                                    }
                                    3 -> {
                                        tv_citysta_timetitle.setText(result.substring(0, 4) + "年" + result.substring(4) + "月")
                                    }
                                    else -> return
                                }

                                // The raw result becomes the filter, and paging restarts so the
                                // new period's first page replaces the rows.
                                chooseSeason = result
                                pageNo = 1
                                // The label is re-read after it is rewritten above, so the detail
                                // screen receives the same text the title shows.
                                tvTime = tv_citysta_timetitle.text.toString()
                                getInfo()
                                getCountInfo()
                            }
                        })
                        .show()

            }
            R.id.title_back_iv_city_area -> {
                finish()
            }
        }
    }


    // Gives the first view white text and resets the other two to a transparent background with
    // blue text.
    private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
        textBlue.setTextColor(Color.parseColor("#ffffff"))
        text1.setBackgroundColor(0)
        text1.setTextColor(Color.parseColor("#0596FF"))
        text2.setBackgroundColor(0)
        text2.setTextColor(Color.parseColor("#0596FF"))
    }


}

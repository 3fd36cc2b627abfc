/*
 * Shows a ranked, paged list of people's share counts for one area or department, with a header of
 * totals above it. initView reads the intent extras, then getCountInfo posts to one of two totals
 * endpoints and getInfo posts for a page of the person list. Both replies come back through
 * onResponse, which routes them by URL. isArea, dataId, chooseSeason and the pageNo counter are
 * shared by both requests. Pull-to-refresh reloads page 1, load-more fetches the next page, and
 * picking a new period in the dialog resets to page 1 and refetches both the list and the totals.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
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
import kotlinx.android.synthetic.main.activity_person_share_person.*

class PersonSharePersonActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    // Sent as areaId when isArea is true, otherwise as deptId, in both requests.
    private var dataId = 0
    private var isArea = false

    private var areaType = 0
    // Raw period value from the intent or the dialog; when non-empty it is sent as periodLabel.
    private var chooseSeason: String? = null
    // Holds every page loaded so far and is handed to the adapter after each list reply.
    private var listRank: MutableList<PersonshareDeptModel>? = ArrayList()
    // Written only when a new period is picked in the dialog.
    private var tvTime: String = ""
    // Rows at positions 0 to 2 show medal images instead of a number; every later row shows its
    // 1-based rank as text, so position 3 shows "4".
    var adapter = object : BaseQuickAdapter<PersonshareDeptModel, BaseViewHolder>(R.layout.adapter_content_statistic) {
        override fun convert(helper: BaseViewHolder, item: PersonshareDeptModel?) {
            LogUtils.e("--", "${helper.adapterPosition}-${helper.layoutPosition}")
            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.tv_rank_citystasub, false)
                        .setVisible(R.id.iv_rank_citystasub, true)
                        .setBackgroundRes(R.id.iv_rank_citystasub, R.mipmap.no1)
                }
                1 -> {
                    helper.setVisible(R.id.tv_rank_citystasub, false)
                        .setVisible(R.id.iv_rank_citystasub, true)
                        .setBackgroundRes(R.id.iv_rank_citystasub, R.mipmap.no2)
                }
                2 -> {
                    helper.setVisible(R.id.tv_rank_citystasub, false)
                        .setVisible(R.id.iv_rank_citystasub, true)
                        .setBackgroundRes(R.id.iv_rank_citystasub, R.mipmap.no3)
                }
                else -> {
                    helper.setVisible(R.id.tv_rank_citystasub, true)
                        .setVisible(R.id.iv_rank_citystasub, false)
                        .setText(R.id.tv_rank_citystasub, "${helper.adapterPosition + 1}")
                }

            }
            // The view found by this numeric id is always hidden below.
            val articleCount = helper.getView<TextView>(2131232029)
            val linear_citystasub = helper.getView<View>(R.id.linear_citystasub) as LinearLayout
            val textView7 = helper.getView<TextView>(R.id.textView7)
            textView7.setTextColor(resources.getColor(R.color.text_gray))
            linear_citystasub.visibility = View.VISIBLE
            articleCount.visibility = View.GONE
            linear_citystasub.visibility = View.GONE
            // Throws if the adapter is given a null item.
            item!!
            helper.setText(R.id.textView7, item.name)
                .setText(R.id.tv_share_count, Utils.toNum(item.choicenessShare))
                .setText(R.id.tv_article_count, Utils.toNum(item.otherShare))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_share_person)
        // Start on the first page before initView issues the first requests.
        pageNo = 1
        initView()
    }



    private fun initView() {
        isArea = intent.getBooleanExtra("isArea", false)
        chooseSeason = intent.getStringExtra("time")
        val timeTitle = intent.getStringExtra("tvTime")
        tv_citysta_timetitle.text = timeTitle
        tv_citysta_timetitle.setOnClickListener(this)
        dataId = intent.getIntExtra("dataId", 0)
        areaType = intent.getIntExtra("areaType", 0)
        val areaName = intent.getStringExtra("name")
        val deptId = intent.getIntExtra("deptId", 0)
        // The unit tab and its view are shown only when the intent carries a non-zero deptId.
        if (deptId == 0 || StringUtils.isEmpty(deptId.toString() + "")) {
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
        rlv_cityarea.layoutManager = LinearLayoutManager(this)
        // Both requests are asynchronous, so the adapter can be attached after they are sent;
        // their replies arrive in onResponse.
        getCountInfo()
        getInfo()
        rlv_cityarea.adapter = adapter

        swiper_cityarea.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh reloads only the list, not the totals header.
                pageNo = 1
                getInfo()
            }

        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Moves to the next page; onResponse appends that page because pageNo is no longer
                // 1.
                pageNo++
                getInfo()
            }
        }, rlv_cityarea)
    }

    private fun getCountInfo() {
        val map = HashMap<String, Any>()
        map.put("count", "20")
        map.put("needpath", true)
        // Unlike getInfo, pageNo goes here as an Int, and needpath is also sent.
        map.put("pageNo", pageNo)
        map.put("currentArea", true)
        if (!(chooseSeason == null || chooseSeason!!.length == 0)) {
            // The period label is sent without the year/month suffixes
            map.put("periodLabel", chooseSeason!!.replace("年", "").replace("月", ""))
        }
        // The area endpoint takes areaId and the department endpoint takes deptId, both filled
        // from dataId.
        if (isArea) {
            map.put("areaId", dataId)
            MyOkHttpUtil(this).doPost(HttpUrl.GETTOPSHARETOTAL, map, this)
        }else{
            map.put("deptId", dataId)
            MyOkHttpUtil(this).doPost(HttpUrl.GETTOPSHARETOTALDEPT, map, this)
        }

    }

    private fun getInfo() {
        val map = HashMap<String, Any>()
        map.put("count", "20")
        map.put("pageNo", pageNo.toString() + "")
        map.put("currentArea", true)
        if (!(chooseSeason == null || chooseSeason!!.length == 0)) {
            // For example, a label of the form yyyy年MM月 is sent as yyyyMM.
            map.put("periodLabel", chooseSeason!!.replace("年", "").replace("月", ""))
        }

        if (isArea) {
            map.put("areaId", dataId.toString())
        } else {
            map.put("deptId",dataId.toString())
        }
        // The list endpoint is the same for areas and departments; only the id key differs.
        MyOkHttpUtil(this).doPost(HttpUrl.GETPERSONLIST, map, this)
    }


    override fun onResponse(json: String, url: String) {
        LogUtils.e("city area json ", json)
        // Replies are told apart by checking whether the request URL contains each endpoint
        // constant.
        if (url.contains(HttpUrl.GETPERSONLIST)) {
            // Stops the refresh spinner whichever request answered first.
            swiper_cityarea.isRefreshing = false
            val model = Gson().fromJson<BaseModel<List<PersonshareDeptModel>>>(json, object : TypeToken<BaseModel<List<PersonshareDeptModel>>>() {

            }.type)

            // Page 1 replaces the list, and null data becomes an empty list that shows the empty
            // view. Later pages are appended to it.
            if (pageNo == 1) {
                listRank = model.data as MutableList<PersonshareDeptModel>? ?: ArrayList()
                if (listRank!!.isEmpty() || listRank!!.size == 0) {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
                }
            } else {
                listRank!!.addAll(model.data!!)
            }
            adapter.setNewData(listRank)
            // Load-more stays on while pages remain: with totalPage 3 it is enabled after pages 1
            // and 2 and disabled after page 3.
            if (model.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        } else if (url.contains(HttpUrl.GETTOPSHARETOTAL)||url.contains(HttpUrl.GETTOPSHARETOTALDEPT)) {
            swiper_cityarea.isRefreshing = false
            val model = Gson().fromJson<PersonshareTotalModel>(json, PersonshareTotalModel::class.java)
            // The header is updated only when the result code is "200" and data is present.
            if (model.resultInfo!!.resultCode.equals("200") && model.data != null) {
                tv_areaname_city_area.text = model.data!!.name
                tv_article_count_city_area.text = Utils.toNum(model.data!!.choicenessShare)
                tv_sharecount.text = Utils.toNum(model.data!!.otherShare)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_back_iv_city_area -> {
                finish()
            }
            R.id.tv_citysta_timetitle -> {
                val dialog = ChooseMouthDialog(this)
                dialog.setTextView(tv_citysta_timetitle).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener{
                    override fun onClickChoose(type: Int, content: String) {
                        // The content is stored here even for an unknown type, which then returns
                        // without reloading.
                        chooseSeason = content
                        if (type == 0) {
                            // Type 0 shows a fixed label instead of the content.
                            tv_citysta_timetitle.text = "综合"
                        } else if (type == 1) {
                            tv_citysta_timetitle.text = content + "年"
                        } else if (type == 2) {
                            // Content of the form yyyyQn becomes yyyy年第n季度.
                            tv_citysta_timetitle.text =
                                    content.replace("Q", "年第") + "季度"
                        } else if (type == 3) {
                            // Month content is split after four characters, so yyyyMM becomes
                            // yyyy年MM月.
                            val year = content.substring(0, 4)
                            val month = content.substring(4)
                            tv_citysta_timetitle.text =  "${year}年${month}月"
                        } else {
                            return
                        }
                        chooseSeason = content

                        tvTime = tv_citysta_timetitle.text.toString()
                        // A new period restarts paging so the list reply replaces the old rows.
                        pageNo = 1

                        getInfo()
                        getCountInfo()
                    }

                }).show()
            }
        }
    }
}

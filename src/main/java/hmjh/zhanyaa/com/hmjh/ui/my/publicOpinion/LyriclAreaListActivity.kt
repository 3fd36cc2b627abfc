/*
 * Shows a paged ranking of areas by opinion count for one area and period, with a header of totals
 * for that area. initView reads the intent extras and fires getCountInfo and getInfo. Both post to
 * the server with this activity as the callback, and onResponse routes each reply by URL, filling
 * either the header or the list. Each row can open this same screen one level down, a detail list
 * or a person list, passing on the item id, the period and the shown time text. pageNo,
 * chooseSeason and tvTime are shared by the requests, the period dialog and the row clicks.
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

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_lyric_area.*

/**
 * 地区排行列表
 */
class LyriclAreaListActivity : BaseActivity(),View.OnClickListener, OkCallBack.MyCallBack{
  // The adapter gets this list at construction. onResponse replaces it on page 1, then hands it
  // back through setNewData so the adapter tracks the current list.
  private var listRank = mutableListOf<LyricAreaModel>()
  private var dataId = 0
  private var areaType =0
  // Read from the intent and defaulting to 0. Only the value 1 makes getInfo send a list request.
  private var rankingType = 0

  var chooseSeason: String? = null
  var tvTime = "" //传入本页面的时间

  var adaprer = object : BaseQuickAdapter<LyricAreaModel, BaseViewHolder>(R.layout.adapter_content_statistic, listRank) {
    override fun convert(helper: BaseViewHolder, item: LyricAreaModel?) {
      LogUtils.e("--", helper.adapterPosition.toString() + "-" + helper.layoutPosition)
      //显示序号
      when (helper.adapterPosition) {
        // Positions 0 to 2 show the no1 to no3 images and hide the number. Any later row shows
        // position + 1, so index 3 reads "4".
        0 -> helper.setVisible(R.id.fail_num, false).setVisible(R.id.no, true).setBackgroundRes(R.id.no, R.mipmap.no1)
        1 -> helper.setVisible(R.id.fail_num, false).setVisible(R.id.no, true).setBackgroundRes(R.id.no, R.mipmap.no2)
        2 -> helper.setVisible(R.id.fail_num, false).setVisible(R.id.no, true).setBackgroundRes(R.id.no, R.mipmap.no3)
        else -> helper.setVisible(R.id.fail_num, true).setVisible(R.id.no, false).setText(R.id.fail_num, "" + (helper.adapterPosition + 1))
      }
      val clickName: TextView = helper.getView(R.id.tv_clickname)
      val clickCount: TextView = helper.getView(R.id.tv_clickcount)
      val llOutItem: LinearLayout = helper.getView(R.id.ll_out_item)
      val tvReadCount = helper.getView<TextView>(R.id.tv_statistic_read_count)
      tvReadCount.visibility = View.GONE
      val tvShareCount = helper.getView<TextView>(R.id.tv_statistic_share_count)
      tvShareCount.visibility = View.GONE

      // Drill-down is offered only when rankingType is 1 and areaType is 2 or 3. Otherwise the
      // name is disabled and grey, so its click listener below does not run.
      if (rankingType == 1 && (areaType == 2 || areaType == 3)) {
        //有二级页面
        clickName.isEnabled = true
        clickName.setTextColor(resources.getColor(R.color.text_blue))
      } else {
        //无二级页面
        clickName.isEnabled = false
        clickName.setTextColor(resources.getColor(R.color.text_gray))
      }

      llOutItem.visibility = View.VISIBLE
      // The item must be non-null here; the !! throws otherwise.
      helper.setText(R.id.tv_clickname, item!!.itemName)
          .setText(R.id.tv_clickcount, item.consensusCount.toString())
      // Tapping the count opens the detail list for this item with typeId 1. isCurrent false
      // excludes the today, yesterday and week tags there.
      clickCount.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
          startActivity(Intent(this@LyriclAreaListActivity, LyricTotalDetailListActivity::class.java).putExtra("dataId", item.itemId)
              .putExtra("name", item.itemName)
              .putExtra("tvTime", tvTime)
              .putExtra("time", chooseSeason)
              .putExtra("isCurrent", false)//排除今、昨、周标签
              .putExtra("typeId", 1))
        }
      })
      // Tapping the name reopens this activity with the item's id as dataId and its type as
      // areaType, keeping rankingType and the chosen period.
      clickName.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
          startActivity(Intent(this@LyriclAreaListActivity, LyriclAreaListActivity::class.java).putExtra("dataId", item.itemId).putExtra("areaType", item.type)
              .putExtra("rankingType", rankingType)
              .putExtra("areaName", item.itemName)
              .putExtra("tvTime", tvTime)
              .putExtra("time", chooseSeason))
        }
      })
      // Tapping anywhere else on the row opens the person list for this area with the same period.
      llOutItem.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
          startActivity(Intent(this@LyriclAreaListActivity, LyriclPersonListActivity::class.java).putExtra("dataId", item.itemId).putExtra("areaType", item.type)
              .putExtra("rankingType", rankingType)
              .putExtra("areaName", item.itemName)
              .putExtra("tvTime", tvTime)
              .putExtra("isCurrent", false)
              .putExtra("time", chooseSeason))
        }
      })
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_lyric_area)
    // Starting at page 1 makes the first response replace the list rather than append to it.
    pageNo = 1
    initView()
  }

  private fun initView() {
    // May be null when no period was passed; the requests then omit periodLabel.
    chooseSeason = intent.getStringExtra("time")
    tvTime = intent.getStringExtra("tvTime")
    tv_citysta_timetitle.text = tvTime
    tv_citysta_timetitle.setOnClickListener(this@LyriclAreaListActivity)

    dataId = intent.getIntExtra("dataId", 0)
    areaType = intent.getIntExtra("areaType", 0)
    rankingType = intent.getIntExtra("rankingType", 0)

    val tvAreaName = intent.getStringExtra("areaName")
    val deptId = intent.getIntExtra("deptId", 0)
    // The unit tab and its divider show only when a non-zero deptId extra arrives.
    if (deptId == 0 || StringUtils.isEmpty(deptId.toString())) {
      tv_city_unit.visibility = View.GONE
      view_cityunit.visibility = View.GONE
    } else {
      tv_city_unit.visibility = View.VISIBLE
      view_cityunit.visibility = View.VISIBLE
    }

    title_back_iv_city_area.setOnClickListener(this@LyriclAreaListActivity)
    tv_city_area.setOnClickListener(this@LyriclAreaListActivity)
    tv_city_unit.setOnClickListener(this@LyriclAreaListActivity)
    tv_city_article.setOnClickListener(this@LyriclAreaListActivity)
    //区
    tv_areaname_city_area.text = tvAreaName

    // Both requests are asynchronous, so setting the adapter after issuing them still happens
    // before any reply is applied.
    rlv_cityarea.setLayoutManager(LinearLayoutManager(this@LyriclAreaListActivity));
    getCountInfo() //获取头部统计数据
    getInfo(rankingType)
    rlv_cityarea.setAdapter(adaprer)
    swiper_cityarea.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
      override fun onRefresh() {
        // Pull-to-refresh resets to page 1, so onResponse replaces the list instead of appending.
        pageNo = 1
        getInfo(rankingType)
      }
    })

    adaprer.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
      override fun onLoadMoreRequested() {
        // pageNo is advanced before fetching, so onResponse sees a page above 1 and appends the
        // new rows.
        pageNo++
        getInfo(rankingType)
      }
    }, rlv_cityarea)

  }

  // Posts the area id and period to the totals URL. The period label has 年 and 月 stripped, so
  // "2019年" becomes "2019". pageNo is sent as an Int here but as a String in getInfo.
  private fun getCountInfo() {
    var map = HashMap<String, Any>()
    map.put("count", "20")
    map.put("pageNo", pageNo)
    map.put("areaId", dataId.toString())
    if (!chooseSeason.isNullOrEmpty()) {
      map.put("periodLabel", chooseSeason!!.replace("年", "").replace("月", ""))
    }
    MyOkHttpUtil(this@LyriclAreaListActivity).doPost(HttpUrl.GETLYRICTOTAL, map, this@LyriclAreaListActivity)
  }


  // Builds the same parameters as getCountInfo. For any rankType other than 1, nothing is sent.
  private fun getInfo(rankType: Int) {
    var map = HashMap<String, Any>()
    map.put("count", "20")
    map.put("pageNo", pageNo.toString())
    map.put("areaId", dataId.toString())
    if (!chooseSeason.isNullOrEmpty()) {
      map.put("periodLabel", chooseSeason!!.replace("年", "").replace("月", ""))
    }
    if (rankType == 1) {
      MyOkHttpUtil(this@LyriclAreaListActivity)
          .doPost(HttpUrl.GETLYRICAREALIST, map, this@LyriclAreaListActivity)
    }
  }

  // Replies are told apart by checking whether the URL contains each endpoint, since both requests
  // share this callback.
  override fun onResponse(json: String, url: String) {
    LogUtils.e("city area json ", json)
    if (url.contains(HttpUrl.GETLYRICAREALIST)) {
      swiper_cityarea.isRefreshing = false
      var model: BaseModel<List<LyricAreaModel>> = Gson().fromJson<BaseModel<List<LyricAreaModel>>>(json, object : TypeToken<BaseModel<List<LyricAreaModel>>>() {}.type)
      // Page 1 takes the server list as the new backing list, and shows the empty view if it has
      // no rows. Later pages append to the list and require data to be non-null.
      if (pageNo == 1) {
        listRank = model.data as MutableList<LyricAreaModel>
        if (listRank.isEmpty() || listRank.size == 0) {
          adaprer.setEmptyView(R.layout.view_my_article_list_empty, rlv_cityarea)
        }
      } else {
        listRank.addAll(model.data!!)
      }
      //刷新
      adaprer.setNewData(listRank)
      // Load-more stays on while more pages remain. For example, with totalPage 3 it is on at page
      // 2 and off at page 3.
      if (model.totalPage > pageNo) {
        // 是否有下一页
        adaprer.setEnableLoadMore(true)
      } else {
        adaprer.setEnableLoadMore(false)
      }

    } else if (url.contains(HttpUrl.GETLYRICTOTAL)) {
      swiper_cityarea.isRefreshing = false
      //获取头部信息
      var model = Gson().fromJson(json, LyricToalModel::class.java)
      // The header changes only when resultCode is "200" and data is present; any other reply
      // leaves the old values.
      if (model.resultInfo!!.resultCode == "200") {
        if (model.data != null) {
          tv_areaname_city_area.text = model.data!!.itemName
          tv_article_count_city_area.text = model.data!!.consensusCount.toString()
          tv_sharecount.text = model.data!!.disposeCount.toString()
        }
      }
    }

  }

  // Handles the back arrow, which closes the screen, and the time title, which opens the month
  // chooser.
  override fun onClick(v: View?) {
    if (v != null) {
      when (v.id) {
        R.id.title_back_iv_city_area -> {
          this@LyriclAreaListActivity.finish()
        }
        //选择月份
        R.id.tv_citysta_timetitle -> {
          val dialog = ChooseMouthDialog(this@LyriclAreaListActivity)
          dialog.setTextView(tv_citysta_timetitle).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
            override fun onClickChoose(type: Int, content: String) {

              // Type 0 shows 综合 and type 1 shows the year. Type 2 turns "2019Q2" into "2019年第2季度",
              // and type 3 turns "201905" into "2019年05月". Any other type returns without changing
              // the period.
              when (type) {
                0 -> {
                  tv_citysta_timetitle.text = "综合"
                }
                1 -> {
                  tv_citysta_timetitle.text = "${content}年"
                }
                2 -> {
                  tv_citysta_timetitle.text = "${content.replace("Q", "年第")}季度"
                }
                3 -> {
                  val year = content.substring(0, 4)
                  val mouth = content.substring(4)
                  tv_citysta_timetitle.text = "${year}年${mouth}月"
                }
                else -> return
              }
              // The raw dialog content becomes the period sent to the server, and the display text
              // becomes tvTime for rows to pass on. The page is reset before both lists are
              // refetched.
              chooseSeason = content
              tvTime = tv_citysta_timetitle.text.toString()
              pageNo = 1
              getInfo(rankingType)
              getCountInfo()

            }
          }).show()
        }
      }
    }
  }

  // Makes the first view's text white. The other two get a transparent background and blue text.
  private fun getBackground(textBlue: TextView, text1: TextView, text2: TextView) {
    textBlue.setTextColor(Color.parseColor("#ffffff"))
    text1.setBackgroundColor(Color.TRANSPARENT)
    text1.setTextColor(Color.parseColor("#0596FF"))
    text2.setBackgroundColor(Color.TRANSPARENT)
    text2.setTextColor(Color.parseColor("#0596FF"))
  }

}

/*
 * Binds one ranked row per area of content statistics, adding a group-share percentage. Each row
 * gets a medal badge or a rank number, the area name and the share count. The badge layout and the
 * top line depend on whether the first entry of mylist, set by setMyList, has the user's own
 * areaId from BaseActivity. When areatype is 0, a percentage is shown on every row. Names of
 * lower-level areas also become links to ArticleDetailSharePercentActivity. Any other areatype
 * hides the percentage and disables every name. setMyList needs a non-empty list before the first
 * bind, because each bind reads its first element.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.ui.data.ArticleDetailSharePercentActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils

class ContentStatisticPercentAdapter( chooseSeason:String?,list: List<ContentStatisticsModel>,areaName:String,contentId:String): BaseQuickAdapter<ContentStatisticsModel, BaseViewHolder>(R.layout.adapter_content_statistic, list) {
    /**
     * Zero turns on both the percentage column and, for rows with item.areaType below 5, the
     * clickable names.
     */
    var areatype: Int = 0
    var areaName=areaName
    var contentId=contentId
    var chooseSeason=chooseSeason
    /**
     * Only index 0 is read, on every bind, to decide between the two badge layouts and the
     * top-line visibility.
     */
    var mylist:List<ContentStatisticsModel?>
    init {
        mylist=ArrayList()
    }


    /**
     * Sets the badge first, then the top line, then the percentage, and finally the name, its
     * clickability and the share count.
     */
    override fun convert(helper: BaseViewHolder, item: ContentStatisticsModel?){
        // When the first entry is the user's own area it gets its own badge and the ranking shifts by one
        if(mylist[0]!!.dataId.toString()==(mContext as BaseActivity).getUserInfo("areaId")) {
            // With the own area on top, positions 0 to 3 show area_top, no1, no2 and no3, and
            // position 4 shows "4". Both visibilities are set in every branch so a recycled holder
            // never keeps a stale badge.
            when (helper.adapterPosition) {
                0 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.area_top)
                1 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.no1)
                2 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.no2)
                3 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.no3)
                else -> helper.setVisible(R.id.text_item_content_num, true)
                        .setVisible(R.id.image_item_content_badge, false)
                        .setText(R.id.text_item_content_num, helper.adapterPosition.toString()+"")
            }
        }else{
            // Without the own area at the top, position 3 shows the text "4", computed as
            // adapterPosition + 1.
            when (helper.adapterPosition) {
                0 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.no1)
                1 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.no2)
                2 -> helper.setVisible(R.id.text_item_content_num, false)
                        .setVisible(R.id.image_item_content_badge, true)
                        .setBackgroundRes(R.id.image_item_content_badge, R.mipmap.no3)
                else -> helper.setVisible(R.id.text_item_content_num, true)
                        .setVisible(R.id.image_item_content_badge, false)
                        .setText(R.id.text_item_content_num, (helper.adapterPosition + 1).toString()+"")
            }
        }
        // The top line shows only on row 0 when that row is the own area. All other rows reset it
        // for recycled holders.
        if(helper.adapterPosition==0){
            if(mylist[0]!!.dataId.toString()==(mContext as BaseActivity).getUserInfo("areaId")){
                helper.getView<TextView>(R.id.topLine).visibility = View.VISIBLE
            }else{
                helper.getView<TextView>(R.id.topLine).visibility = View.GONE
            }
        }else{
            helper.getView<TextView>(R.id.topLine).visibility = View.GONE
        }

        val textCityContent = helper.getView<TextView>(R.id.textCityContent)
        val text_all_page = helper.getView<TextView>(R.id.text_item_all_page)
        val text_item_fenxrate = helper.getView<TextView>(R.id.text_item_fenxrate)

        // The percentage is massesGroupRate times 100, truncated by toInt. For example, 0.456
        // gives 45.6, which becomes "45%". It does not depend on item.areaType, so the own-area
        // row shows it too.
        if(areatype==0){
            var buffer= StringBuffer()
            text_item_fenxrate.text=buffer.append((item!!.massesGroupRate*100.0f).toInt().toString()).append("%").toString()
            text_item_fenxrate.visibility=View.VISIBLE
        }else{
            text_item_fenxrate.visibility = View.GONE
        }

        // The total count is still written below, but this view stays hidden on every bind.
        text_all_page.visibility = View.GONE
        textCityContent.text = item!!.name

        if(areatype==0&&item.areaType<5){
            // The own-area row at position 0 gets plain text and a disabled name. It returns
            // early, keeping the percentage already set above.
            if(helper.adapterPosition==0&&item.dataId.toString()==(mContext as BaseActivity).getUserInfo("areaId")){
                textCityContent!!.setTextColor(Color.parseColor("#2D2D2D"))
                // Disabling the view stops a listener left from an earlier bind of this holder
                // from firing.
                textCityContent!!.isEnabled=false
                text_all_page.text = Utils.toNum(item.totalCount)
                helper.setText(R.id.textCityContent, item.name)
                        .setText(R.id.text_item_content_zhuanum,Utils.toNum(item.shareCount))
                return
            }else{
                textCityContent!!.setTextColor(Color.parseColor("#0596FF"))
                textCityContent!!.isEnabled=true
                // A new listener is attached on each bind. The item is captured now, while
                // contentId, areaName and chooseSeason are read when the name is clicked.
                textCityContent.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                mContext.startActivity(
                                        Intent(mContext, ArticleDetailSharePercentActivity::class.java)
                                                .putExtra("areaId",item.dataId.toString())
                                                .putExtra("contentId",contentId)
                                                .putExtra("areaName",areaName)
                                                .putExtra("time",chooseSeason)
                                )
                            }
                        }
                )
            }

        }else{
            // Rows outside the clickable case get no listener, and the disabled state blocks any
            // stale one.
            textCityContent!!.setTextColor(Color.parseColor("#2D2D2D"))
            textCityContent!!.isEnabled=false
        }
        // Shared tail for every row except the own-area row that returned above. Unlike
        // ContentStatisticAdapter1, it writes no read count.
        text_all_page.text = Utils.toNum(item.totalCount)
        helper.setText(R.id.textCityContent, item.name)
                .setText(R.id.text_item_content_zhuanum,Utils.toNum(item.shareCount))
    }
    fun setAreaType(areatype:Int){
        this.areatype=areatype
    }
    /**
     * Replaces the reference without notifying the adapter, so rows update only when they are
     * rebound.
     */
    fun setMyList(list:List<ContentStatisticsModel>) {
        mylist= list
    }

}

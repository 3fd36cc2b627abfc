/*
 * Binds each daily-report row: title, author and time, a level badge, and up to three attachment
 * images. convert reads the owning activity's mList to decide whether a row is the last one, so
 * that list must be the one the adapter is showing. Tapping a row opens the detail screen with the
 * row's auditId and consensusId.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.dailyreport

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.PublicListModel1
import hmjh.zhanyaa.com.hmjh.utils.Utils

class DailyListAdapter(
    private val activity: DailyListActivity,
    i: Int
) : BaseQuickAdapter<PublicListModel1, BaseViewHolder>(i) {

    override fun convert(helper: BaseViewHolder?, item: PublicListModel1?) {
        if (helper == null) {
            throw NullPointerException()
        }
        val tv: TextView = helper.getView(R.id.tvTitle)
        val imgsLL: LinearLayout = helper.getView(R.id.imgsLL)
        val tvDetail: TextView = helper.getView(R.id.tvDetail)

        val treeImgLL: LinearLayout = helper.getView(R.id.treeImgLL)
        val oneImg: ImageView = helper.getView(R.id.one_img)
        val twoImg: ImageView = helper.getView(R.id.two_img)
        val threeImg: ImageView = helper.getView(R.id.three_img)
        val onlyOneImg: ImageView = helper.getView(R.id.only_one_img)
        val tvBaoGu:TextView = helper.getView(R.id.tvBaoGu)
        val tvShangBao:TextView = helper.getView(R.id.tvShangBao)
        val line:TextView= helper.getView(R.id.line)
        // The divider under the row is hidden only for the last position; for example, with 5
        // items it is hidden on the row at position 4.
        if (helper.adapterPosition == activity.mList.size-1){
            line.visibility = View.INVISIBLE
        }else{
            line.visibility = View.VISIBLE
        }
        if (item == null) {
            throw NullPointerException()
        }

        /**判断是否有图片   如果有的话就找到相应的控件显示出来
         *      一张图  两张图  三张图的样式需要相应的控件显示出来*/
        val attachment = item.attachment
        if (attachment != null&&attachment.isNotEmpty()) {
            // attachment is a comma-separated list of image addresses. One entry uses the single
            // large image; two or more use the row of three.
            val split = attachment.split(",")
            imgsLL.visibility = View.VISIBLE
            if (split.size == 1) {
                onlyOneImg.visibility = View.VISIBLE
                treeImgLL.visibility = View.GONE
                Utils.glideLoadImg(mContext, R.mipmap.pictures_no, split[0], onlyOneImg)
            } else {
                onlyOneImg.visibility = View.GONE//3张一排的显示
                treeImgLL.visibility = View.VISIBLE
                Utils.glideLoadImg(mContext, R.mipmap.pictures_no, split[0], oneImg)

                Utils.glideLoadImg(mContext, R.mipmap.pictures_no, split[1], twoImg)

                // With two images the third slot is INVISIBLE rather than GONE, so the first two
                // keep their width in the row. Entries past the third are not shown.
                if (split.size == 2) {
                    threeImg.visibility = View.INVISIBLE
                } else {
                    Utils.glideLoadImg(mContext, R.mipmap.pictures_no, split[2], threeImg)
                    threeImg.visibility = View.VISIBLE
                }
                treeImgLL.visibility = View.VISIBLE
                onlyOneImg.visibility = View.GONE
            }
        } else {
            imgsLL.visibility = View.GONE
            onlyOneImg.visibility = View.GONE
        }

        // level 1 gets the ordinary badge in orange; any other value, including 0, gets the urgent
        // badge in red.
        if (item.level==1) {
            tvBaoGu.text = "普通信息"
            tvBaoGu.setTextColor(Color.parseColor("#FA8804"))
        } else {
            tvBaoGu.text = "紧急信息"
            tvBaoGu.setTextColor(Color.parseColor("#FA0404"))
        }
        tv.text = item.title
        /**判断作者信息是否为空  空的话只显示时间  有数据就把作者和时间一起显示*/
        val authorName = item.authorName
        if (authorName == null || authorName.isEmpty()) {
            tvDetail.text = item.addTime
        } else {
            // The author and time are joined with four spaces.
            tvDetail.text = item.authorName + "    " + item.addTime
        }

        /**     点击item查看详情
         *      去详情的时候带上 auditId 和 consensusId
         */
        helper.itemView.setOnClickListener {
            // The listener is set on the row view at every bind, so a recycled row always opens
            // the report it currently shows.
            activity.startActivity(Intent(mContext, DailyReportDetailActivity::class.java).putExtra("auditId", item.auditId).putExtra("consensusId", item.consensusId))

        }
    }
}

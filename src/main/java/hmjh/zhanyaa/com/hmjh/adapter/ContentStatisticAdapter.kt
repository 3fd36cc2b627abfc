/*
 * Renders a ranked statistics list. The first three positions show a medal image, later ones show
 * their 1-based rank, and each row shows a name and counts formatted by Utils.toNum. Tapping the
 * content count opens CityArticleListActivity with the row's dataId and name plus the adapter's
 * time, tvTime, isCurrent and typeId. The setters let the host change typeId and the time labels
 * without rebuilding the adapter; the click listener reads those fields at click time, so clicks
 * see new values at once.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.graphics.Color
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.ui.data.CityArticleListActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils

class ContentStatisticAdapter(
    private var isCurrent: Boolean,
    private val tvTime1: String,
    private val time1: String,
    private val areaType: Int,
    private var typeId: Int,
    private val deptId: Int,
    list: List<ContentStatisticsModel>
) : BaseQuickAdapter<ContentStatisticsModel, BaseViewHolder>(R.layout.adapter_content_statistic, list) {
    /**
     * Start as the constructor values and are replaced only through setTime and setTvTime.
     */
    var time2: String = time1
    var tvTime2: String = tvTime1

    override fun convert(holder: BaseViewHolder, item: ContentStatisticsModel?) {
        LogUtils.e("--", "${holder.adapterPosition}-${holder.layoutPosition}")
        // Rank comes from adapterPosition. For example, position 3 hides the image and shows "4".
        when (holder.adapterPosition) {
            0 -> {
                holder.setVisible(R.id.tvNo,false).setVisible(R.id.ivNo,true).setBackgroundRes(R.id.ivNo,R.mipmap.no1)
            }
            1 -> {
                holder.setVisible(R.id.tvNo,false).setVisible(R.id.ivNo,true).setBackgroundRes(R.id.ivNo,R.mipmap.no2)
            }
            2 -> {
                holder.setVisible(R.id.tvNo,false).setVisible(R.id.ivNo,true).setBackgroundRes(R.id.ivNo,R.mipmap.no3)
            }
            else -> {
                holder.setVisible(R.id.tvNo,true).setVisible(R.id.ivNo,false).setText(R.id.tvNo,"${holder.adapterPosition + 1}")
            }
        }

        val tvName = holder.getView<TextView>(R.id.tvName)
        val tvContent = holder.getView<TextView>(R.id.tvContent)
        tvContent.text = Utils.toNum(item!!.totalCount)
        // With typeId 1 and areaType 2 every name is blue. With typeId 2 only the row whose dataId
        // equals deptId is blue.
        if ((typeId == 1 && areaType == 2) || (typeId == 2 && deptId == item.dataId)) {
            tvName.setTextColor(Color.parseColor("#0596FF"))
        } else {
            tvName.setTextColor(Color.parseColor("#2D2D2D"))
        }
        holder.setText(R.id.tvName, item.name)
        holder.setText(R.id.tvLike, Utils.toNum(item.shareCount))
        holder.setText(R.id.tvRead, Utils.toNum(item.totalReadCount))
        tvContent.setOnClickListener {
            mContext.startActivity(Intent(mContext, CityArticleListActivity::class.java)
                .putExtra("dataId", item.dataId)
                .putExtra("name", item.name)
                .putExtra("time", time2)
                .putExtra("tvTime", tvTime2)
                .putExtra("isCurrent", isCurrent)
                .putExtra("typeId", typeId)

            )
        }

    }

    /**
     * No refresh is triggered, so name colors change only when rows are bound again, while clicks
     * use the new value at once.
     */
    fun setTypeId(typeId: Int) {
        this.typeId = typeId
    }

    fun setTime(time: String) {
        time2 = time
    }

    fun setTvTime(tvtime: String) {
        tvTime2 = tvtime
    }
}

/*
 * Binds each ContentBaseInfoModel into one ranked row of an article list shown in
 * CityStatisticFragment. convert picks a rank badge from the row's position, hides tvName, and
 * fills the title, share count and read count. It also turns the share count into a blue link that
 * opens ArticleDetailShareActivity. That link reads the host BaseActivity's stored areaId and the
 * fragment's chooseSeason when it is tapped, so the fragment must still be attached to an activity
 * at that moment.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.ui.data.ArticleDetailShareActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils

class ArticleRankAdapter(val fragment: CityStatisticFragment, layoutResId: Int, data: List<ContentBaseInfoModel>) :
    BaseQuickAdapter<ContentBaseInfoModel, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: ContentBaseInfoModel?) {
        LogUtils.e("--",""+ helper.adapterPosition+"-"+helper.layoutPosition)
        // The rank comes from the row's position, not from any field of item, so the order of data
        // is the ranking; for example, position 5 shows "6".
        when(helper.adapterPosition){
            0 -> {
                helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                    .setBackgroundRes(R.id.ivMedal, R.mipmap.no1)
            }
            1 -> {
                helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                    .setBackgroundRes(R.id.ivMedal, R.mipmap.no2)
            }
            2 -> {
                helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                    .setBackgroundRes(R.id.ivMedal, R.mipmap.no3)
            }
            else -> {
                helper.setVisible(R.id.tvRank, true).setVisible(R.id.ivMedal, false)
                    .setText(R.id.tvRank, "" + (helper.adapterPosition + 1))
            }
        }
        val tvArticleShare = helper.getView<TextView>(R.id.tvShare)
        val tvArticleCount = helper.getView<TextView>(R.id.tvName)
        // This row layout has no use for tvName, so it stays hidden on every bind.
        tvArticleCount.visibility = View.GONE

        // item!! throws if the list holds a null entry.
        tvArticleShare.text = Utils.toNum(item!!.shareCount)
        tvArticleShare.setTextColor(Color.parseColor("#ff0596ff"))
        helper.setText(R.id.tvArea, item.title)
            .setText(R.id.tvDepartment, Utils.toNum(item.readCount))
            // A new listener is set on every bind so that a recycled row never opens the contentId
            // or title of the item it showed before.
            tvArticleShare.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragment.activity!!.startActivity(
                        Intent(
                            (fragment.activity!! as Context), ArticleDetailShareActivity::class.java
                        ).putExtra("areaId", (fragment.activity as BaseActivity)!!.getUserInfo("areaId"))
                            .putExtra("contentId", item.contentId.toString())
                            .putExtra("time", fragment.chooseSeason).putExtra("areaName", item.title)
                    )
                }
            })
    }
}

/*
 * Renders a ranked content list. The first three rows show the no1 to no3 images instead of a
 * number, and later rows show their 1-based rank. Every row shows the title and the formatted
 * share and read counts.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.utils.Utils

class ArticleRankAdapter(list: List<ContentBaseInfoModel>) :
    BaseQuickAdapter<ContentBaseInfoModel, BaseViewHolder>(R.layout.adapter_content_statistic,list) {

    override fun convert(helper: BaseViewHolder, item: ContentBaseInfoModel?) {
        LogUtils.e("--",helper.adapterPosition.toString()+"-"+helper.layoutPosition)
        // Rank comes from the adapter position, and both rank views are toggled on every bind
        // because a recycled row can move between medal and number positions.
        when (helper.adapterPosition) {
            0 -> {
                helper.setVisible(R.id.level, false)
                helper.setVisible(R.id.level_iv, true)
                helper.setBackgroundRes(R.id.level_iv, R.mipmap.no1)
            }
            1 -> {
                helper.setVisible(R.id.level, false)
                helper.setVisible(R.id.level_iv, true)
                helper.setBackgroundRes(R.id.level_iv, R.mipmap.no2)
            }
            2 -> {
                helper.setVisible(R.id.level, false)
                helper.setVisible(R.id.level_iv, true)
                helper.setBackgroundRes(R.id.level_iv, R.mipmap.no3)
            }
            else -> {
                helper.setVisible(R.id.level, true)
                helper.setVisible(R.id.level_iv, false)
                // Position 3 shows "4".
                helper.setText(R.id.level, "${helper.adapterPosition + 1}")
            }
        }
        val articleCount = helper.getView<TextView>(R.id.article_count)
        articleCount.visibility = View.GONE
        // A null item throws here, after the rank views are already set.
        val info = item ?: throw NullPointerException()
        // The share count is written into the view with the comment-count id.
        helper.setText(R.id.article_title, info.title)
            .setText(R.id.article_publish_comment_count, Utils.toNum(info.shareCount))
            .setText(R.id.article_publish_read_count, Utils.toNum(info.readCount))
    }
}

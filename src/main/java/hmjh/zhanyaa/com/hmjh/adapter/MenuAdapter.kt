/*
 * Binds each MenuModel to a menu row that shows its name, its icon and a count badge, and turns a
 * tap on the row into an activity launch chosen by the item's numeric type. Both the badge and the
 * type 1 choice read from the hosting context, which must be a BaseActivity. The badge value comes
 * from its getUserInfoInt("readStatus"), and type 1 branches on its userType. Every launch goes
 * through ActivityUtils.startActivity with a plain Intent, and only the type 5 intent carries an
 * extra.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.MenuModel
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleChoiceActivity
import hmjh.zhanyaa.com.hmjh.ui.article.ManuscriptReviewActivity
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleListActivity
import hmjh.zhanyaa.com.hmjh.ui.article.llPublicDailyReportActivity
import hmjh.zhanyaa.com.hmjh.ui.data.WeChatDataActivity
import hmjh.zhanyaa.com.hmjh.ui.my.SettingActivity
import hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao.TongZhiGongGaoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.columnmanager.MySelectionActivity
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.IntegralTotalActivity
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.MyIntegralActivity
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedListActivity
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedSpecailListActivity
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.PersonManagerListActivity
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalActivity
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewActivity
import hmjh.zhanyaa.com.hmjh.ui.my.training.TrainingListActivity
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.GroupDataManagerActivity
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.GroupDataReportActivity
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.VillageDataUpActivity

/**
 * BaseQuickAdapter inflates adpter_mine_menu for each row and calls convert every time a row is
 * bound, including when a recycled row is rebound to a different item.
 */
class MenuAdapter : BaseQuickAdapter<MenuModel, BaseViewHolder>(R.layout.adpter_mine_menu) {
    override fun convert(helper: BaseViewHolder, item: MenuModel) {
        val menuTv: TextView = helper.getView(R.id.menuTv)
        val menuIv: ImageView = helper.getView(R.id.menuIv)
        val tvValueNum: TextView = helper.getView(R.id.tvValueNum)

        menuTv.text = item.name
        // The icon is set as the view's background, so srcId must be a drawable resource id; with
        // 0 the background is removed and the row shows no icon.
        menuIv.setBackgroundResource(item.srcId)

        // The badge does not depend on the item: every row reads the same "readStatus" value,
        // hides the badge when it is 0 and otherwise prints it, so 3 shows "3" on all rows. Both
        // branches set the visibility because a recycled row keeps whatever state it had last. The
        // cast throws ClassCastException if the adapter's context is not a BaseActivity.
        if ((mContext as BaseActivity).getUserInfoInt("readStatus") == 0) {
            tvValueNum.visibility = View.GONE
        } else {
            tvValueNum.visibility = View.VISIBLE
            tvValueNum.text = (mContext as BaseActivity).getUserInfoInt("readStatus").toString()
        }

        // The listener is replaced on each bind, so a recycled row always captures the item it is
        // currently showing.
        helper.itemView.setOnClickListener {
            //跳转页面
            when {
                // The branches match types 1 to 19 in order. Any other type matches nothing, so
                // tapping it does nothing. For type 1, userType 10 opens VillageDataUpActivity and
                // any other userType opens WeChatDataActivity.
                item.type == 1 -> {
                    if ((mContext as BaseActivity).userType == 10) {
                        ActivityUtils.startActivity(Intent(mContext, VillageDataUpActivity::class.java))
                    } else {
                        ActivityUtils.startActivity(Intent(mContext, WeChatDataActivity::class.java))
                    }
                }
                item.type == 2 -> {
                    ActivityUtils.startActivity(Intent(mContext, GroupDataReportActivity::class.java))
                }
                item.type == 3 -> {
                    ActivityUtils.startActivity(Intent(mContext, GroupDataManagerActivity::class.java))
                }
                item.type == 4 -> {
                    ActivityUtils.startActivity(Intent(mContext, TrainingListActivity::class.java))
                }
                item.type == 5 -> {
                    // This is the only launch that adds an extra; "isMine" is set to true for
                    // MySelectionActivity.
                    ActivityUtils.startActivity(Intent(mContext, MySelectionActivity::class.java).putExtra("isMine", true))
                }
                item.type == 6 -> {
                    ActivityUtils.startActivity(Intent(mContext, MyNeedListActivity::class.java))
                }
                item.type == 7 -> {
                    ActivityUtils.startActivity(Intent(mContext, MyNeedSpecailListActivity::class.java))
                }
                item.type == 8 -> {
                    ActivityUtils.startActivity(Intent(mContext, MyArticleListActivity::class.java))
                }
                item.type == 9 -> {
                    ActivityUtils.startActivity(Intent(mContext, ManuscriptReviewActivity::class.java))
                }
                item.type == 10 -> {
                    ActivityUtils.startActivity(Intent(mContext, ArticleChoiceActivity::class.java))
                }
                item.type == 11 -> {//舆情报告总览
                    ActivityUtils.startActivity(Intent(mContext, LyricTotalActivity::class.java))
                }
                item.type == 12 -> {//舆情日报
                    ActivityUtils.startActivity(Intent(mContext, LyricReportActivity::class.java))
                }
                item.type == 13 -> {//舆情报告审核
                    ActivityUtils.startActivity(Intent(mContext, PublicOpinionReviewActivity::class.java))
                }
                item.type == 14 -> {//陇e通舆情日报
                    ActivityUtils.startActivity(Intent(mContext, llPublicDailyReportActivity::class.java))
                }
                item.type == 15 -> {//我的积分
                    ActivityUtils.startActivity(Intent(mContext, MyIntegralActivity::class.java))
                }
                item.type == 16 -> {//积分统计
                    ActivityUtils.startActivity(Intent(mContext, IntegralTotalActivity::class.java))
                }

                item.type == 17 -> {//人员管理
                    ActivityUtils.startActivity(Intent(mContext, PersonManagerListActivity::class.java))
                }
                item.type == 18 -> {//通知公告
                    ActivityUtils.startActivity(Intent(mContext, TongZhiGongGaoActivity::class.java))
                }
                item.type == 19 -> {//设置
                    ActivityUtils.startActivity(Intent(mContext, SettingActivity::class.java))
                }
            }
        }
    }
}

/*
 * Binds each ContentStatisticsModel into one row of the ranking table in CityStatisticFragment.
 * Every bind reads the fragment's rankingType, areaId, deptId, areaType, chooseSeason and tvTime,
 * plus the host BaseActivity's user type. convert first picks the rank badge and shows or hides
 * both the row's llarea link and the fragment-level tvLookUnit and tvLookPerson labels. It then
 * decides whether the name (tvArea) and the total count (tvName) are blue and enabled or gray and
 * disabled. Three click targets open CityAreaActivity, CityDeptActivity and
 * CityArticleListActivity with the item's dataId and the fragment's current period; convert needs
 * the fragment attached with a live view.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.ui.data.CityAreaActivity
import hmjh.zhanyaa.com.hmjh.ui.data.CityArticleListActivity
import hmjh.zhanyaa.com.hmjh.ui.data.CityDeptActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils

class StatisticAdapter(val fragment: CityStatisticFragment, layoutResId: Int, data: List<ContentStatisticsModel>) :
    BaseQuickAdapter<ContentStatisticsModel, BaseViewHolder>(layoutResId, data){

    override fun convert(helper: BaseViewHolder, item: ContentStatisticsModel?) {
        val tvName = helper.getView<TextView>(R.id.tvName)
        val tvArea = helper.getView<TextView>(R.id.tvArea)
        val llarea = helper.getView<LinearLayout>(R.id.llarea)
        val llDepartment = helper.getView<LinearLayout>(R.id.llDepartment)
        // In this mode the medals shift down one place. Position 0 gets area_top, positions 1–3
        // get no1–no3, and position 4 shows "4".
        if (fragment.rankingType == 2 && (fragment.activity as BaseActivity)!!.getUserType() == 1) {//医院时，是否展示二级部门
            // The hospital case is rankingType 2 with user type 1, and only then are the row's
            // llarea link and the fragment's tvLookUnit label shown.
            llarea.visibility = View.VISIBLE
            // tvLookUnit lives in the fragment's layout, not in the row. view!! throws if
            // the fragment has no view.
            val tvLookUnit = fragment.view!!.findViewById<TextView>(R.id.tvLookUnit)
            tvLookUnit.visibility = View.VISIBLE
            when(helper.adapterPosition){
                0 -> {
                    helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                        .setBackgroundRes(R.id.ivMedal, R.mipmap.area_top)
                }
                1 -> {
                    helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                        .setBackgroundRes(R.id.ivMedal, R.mipmap.no1)
                }
                2 -> {
                    helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                        .setBackgroundRes(R.id.ivMedal, R.mipmap.no2)
                }
                3 -> {
                    helper.setVisible(R.id.tvRank, false).setVisible(R.id.ivMedal, true)
                        .setBackgroundRes(R.id.ivMedal, R.mipmap.no3)
                }
                else -> {
                    helper.setVisible(R.id.tvRank, true).setVisible(R.id.ivMedal, false)
                        .setText(R.id.tvRank, "" + helper.adapterPosition)
                }
            }
        }else{ //不是医院，通用
            // Here llarea is hidden, so the CityDeptActivity link below cannot be reached in this
            // mode.
            llarea.visibility = View.GONE
            val tvLookUnit = fragment.view!!.findViewById<TextView>(R.id.tvLookUnit)
            tvLookUnit.visibility = View.GONE
            // In this mode medals go to positions 0–2 and numbers are 1-based, so position 3 shows
            // "4".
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
        }
        // The separator shows only above the first row in the hospital case, the row that carries
        // the area_top badge.
        if (helper.adapterPosition == 0 &&  fragment.rankingType == 2 && (fragment.activity as BaseActivity)!!.getUserType() === 1)
            helper.getView<TextView>(R.id.topLine).visibility = View.VISIBLE
        else
            helper.getView<TextView>(R.id.topLine).visibility = View.GONE
        // llDepartment and the fragment's tvLookPerson label are hidden on every bind, whatever
        // the mode.
        llDepartment.visibility = View.GONE
        val tvSeeSub = fragment.view!!.findViewById<TextView>(R.id.tvLookPerson)
        tvSeeSub.visibility = View.GONE
        // In this layout tvName holds the total count, not a name; item!! throws on a null entry.
        tvName.text = Utils.toNum(item!!.totalCount)
        //初始化 名称点击条件
        val hasP3 = ((fragment.activity as BaseActivity)!!.getUserType() === 3 && fragment.areaId == item.dataId.toString())
        // When the fragment's areaType is "2", every user type except 7 and 8 may open the name.
        val hasP4 = fragment.areaType == "2"
                && ((fragment.activity as BaseActivity)!!.getUserType() !== 7 && (fragment.activity as BaseActivity)!!.getUserType() !== 8)
        //审计看全市
        val hasP5 = ((fragment.activity as BaseActivity)!!.getUserType() === 2 && fragment.areaId == item.dataId.toString())
        ////区域
        if (fragment.rankingType == 1) {
            // Only rankingType 1 can enable the name link; for example, a type 3 user on the row
            // whose dataId equals its areaId gets a blue, enabled name, while every other
            // rankingType leaves all names gray.
            if (hasP3 || hasP4 || hasP5 || (fragment.activity as BaseActivity)!!.getUserType() === 5) {
                // Disabling the view stops taps from reaching the tvArea listener set below, so
                // the enabled state, not the listener, decides which rows navigate.
                tvArea.isEnabled = true
                tvArea.setTextColor(fragment.resources.getColor(R.color.text_blue))
            } else {
                tvArea.isEnabled = false
                tvArea.setTextColor(fragment.resources.getColor(R.color.text_gray))
            }
        } else {
            tvArea.isEnabled = false
            tvArea.setTextColor(fragment.resources.getColor(R.color.text_gray))
        }
        //判断数量是否可点击（蓝色）
        if (
            fragment.rankingType == 1
            && (
                    (fragment.activity as BaseActivity).getUserType() === 1
                            || (((fragment.activity as BaseActivity).getUserType() === 7 || (fragment.activity as BaseActivity)!!.getUserType() === 8)
                            && fragment.areaId == item.dataId.toString()/*区域医保*/ || (fragment.activity as BaseActivity)!!.getUserType() === 2
                            && fragment.areaId == item.dataId.toString() || (fragment.activity as BaseActivity)!!.getUserType() === 3
                            && fragment.areaId == item.dataId.toString())
                    )
            || fragment.rankingType == 2
            && (
                    ((fragment.activity as BaseActivity)!!.getUserType() === 4 && fragment.deptId == item.dataId) //院内
                            || (fragment.activity as BaseActivity)!!.getUserType() === 2 /*审计*/
                            || (fragment.activity as BaseActivity)!!.getUserType() === 5 && fragment.deptId == item.dataId/*文秘人员*/
                    )
            || fragment.rankingType == 2 && fragment.deptId == item.dataId && ((fragment.activity as BaseActivity)!!.getUserType() === 7/*区域医保*/
                    || (fragment.activity as BaseActivity).getUserType() === 8)
        ) {
            // Blue count when rankingType is 1 and the user is type 1 on any row, or type 7, 8, 2
            // or 3 on its own area row; or when rankingType is 2 and the user is type 2 on any
            // row, or type 4, 5, 7 or 8 on the row whose dataId equals deptId.
            tvName.setTextColor(fragment.resources.getColor(R.color.text_blue))
            // As with tvArea, the enabled flag alone decides whether the CityArticleListActivity
            // listener below can fire.
            tvName.isEnabled = true
        } else {
            tvName.setTextColor(fragment.resources.getColor(R.color.text_gray))
            tvName.isEnabled = false
        }
        // The listener is attached on every bind and is rebuilt so it captures the current item;
        // it passes rankingType, deptId and both period values so the next screen keeps the same
        // filter.
        tvArea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //点击部门名称
                fragment.context!!.startActivity(
                    Intent(fragment.context, CityAreaActivity::class.java).putExtra("dataId", item.dataId).putExtra("areaType", item.areaType)
                        .putExtra("rankingType", fragment.rankingType).putExtra("areaName", item.name).putExtra("deptId", fragment.deptId)
                        .putExtra("time", fragment.chooseSeason).putExtra("tvTime", fragment.tvTime))
            }
        })

        // Opens the department statistics for this item with the same period values.
        llarea.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //查看部门统计
                mContext.startActivity(
                    Intent(mContext, CityDeptActivity::class.java).putExtra("dataId", item.dataId)
                        .putExtra("areaName", item.name).putExtra("areaType", item.areaType)
                        .putExtra("rankingType", fragment.rankingType).putExtra("time", fragment.chooseSeason).putExtra("tvTime", fragment.tvTime)
                )
            }
        })

        // The name text is set after the listeners, which read item.name only when tapped; share
        // and total read counts go through Utils.toNum before display.
        helper.setText(R.id.tvArea, item.name)
            .setText(R.id.tvShare, Utils.toNum(item!!.shareCount))
            .setText(R.id.tvDepartment, Utils.toNum(item!!.totalReadCount))

        tvName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                    // isCurrent is true only when rankingType is 2, and typeId carries rankingType
                    // itself, so the article list gets the ranking mode twice in two forms.
                    val showShareDepart = fragment.rankingType == 2
                mContext.startActivity( Intent(mContext, CityArticleListActivity::class.java).putExtra("dataId", item.dataId)
                    .putExtra("name", item.name).putExtra("time", fragment.chooseSeason).putExtra("time", fragment.chooseSeason)
                    .putExtra("tvTime", fragment.tvTime).putExtra("isCurrent", showShareDepart ).putExtra("typeId", fragment.rankingType))
            }
        })

    }
}

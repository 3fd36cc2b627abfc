/*
 * Binds each PersonshareDeptModel row of a regional sharing ranking list, reading the host
 * CityStatisticFragment's areaType, areaId, rankingType, chooseSeason and tvTime on every bind.
 * The row's position, areaType and the hosting BaseActivity's userType decide the rank badge, the
 * top line, which buttons are enabled and the name colour. Clicks on the name, unit button, person
 * button or share count open detail screens, passing the row's dataId and name plus the fragment's
 * current filters as intent extras. Because these fields are read at bind time, a change to them
 * shows only after rows are rebound.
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
import hmjh.zhanyaa.com.hmjh.model.PersonshareDeptModel
import hmjh.zhanyaa.com.hmjh.ui.data.CityArticleListActivity
import hmjh.zhanyaa.com.hmjh.ui.data.PersonSharePersonActivity
import hmjh.zhanyaa.com.hmjh.ui.data.PersonShareUnitActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils

/**
 * Takes the fragment rather than a plain context because convert reads its filter fields, its
 * resources and its activity's userType.
 */
class CityStatisticShareAdapter(activity: CityStatisticFragment, layoutId: Int, data: MutableList<PersonshareDeptModel>?)
    : BaseQuickAdapter<PersonshareDeptModel, BaseViewHolder>(layoutId, data) {


    private val fragment = activity

    /**
     * Each view state here is set in both branches of its condition, so a recycled row never keeps
     * the badge, visibility, enabled state or colour of the row it showed before; item is treated
     * as non-null throughout.
     */
    override fun convert(helper: BaseViewHolder, item: PersonshareDeptModel?) {
        val textView = helper.getView<TextView>(R.id.rankingName)
        val rankingShare = helper.getView<TextView>(R.id.rankingShare)
        val rankingShareUnitLl = helper.getView<LinearLayout>(R.id.rankingShareUnitLl)
        val rankingShareLl = helper.getView<LinearLayout>(R.id.rankingShareLl)
        val rankingShareUnitTv = helper.getView<TextView>(R.id.rankingShareUnitTv)
        val rankingShareTv = helper.getView<TextView>(R.id.rankingShareTv)
        // For area type "2" the first row is a top entry, so the medals start at the second row
        if(fragment.areaType=="2") {
            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.area_top)
                }
                1 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.no1)
                }
                2 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.no2)
                }
                3 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.no3)
                }
                else -> {
                    // The top entry takes position 0, so position 4 displays "4".
                    helper.setVisible(R.id.index, true).setVisible(R.id.imgIndex, false).setText(R.id.index, helper.adapterPosition.toString() + "")
                }
            }
        }else{

            // Other area types have no top entry, so positions 0 to 2 get medals and later rows
            // show position plus one, e.g. position 3 shows "4".
            when (helper.adapterPosition) {
                0 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.no1)
                }
                1 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.no2)
                }
                2 -> {
                    helper.setVisible(R.id.index, false).setVisible(R.id.imgIndex, true).setBackgroundRes(R.id.imgIndex, R.mipmap.no3)
                }
                else -> {
                    helper.setVisible(R.id.index, true).setVisible(R.id.imgIndex, false).setText(R.id.index, (helper.adapterPosition + 1).toString())
                }
            }
        }
        // The divider shows only under the area-type "2" top entry at position 0.
        if(helper.adapterPosition==0&&fragment.areaType=="2"){
            helper.getView<TextView>(R.id.topLine).visibility=View.VISIBLE
        }else{
            helper.getView<TextView>(R.id.topLine).visibility=View.GONE
        }
        // Area types "4" and "5" hide the unit button; the person button's final visibility is set
        // again below from rankingType.
        if(fragment.areaType=="4"||fragment.areaType=="5") {
            rankingShareUnitLl.visibility = View.GONE
            rankingShareLl.visibility = View.VISIBLE
        }else{
            rankingShareUnitLl.visibility = View.VISIBLE
            rankingShareLl.visibility = View.VISIBLE
        }
        // Outside area type "2", only the row whose dataId string equals the fragment's areaId
        // gets enabled buttons with blue icons, and every other row gets disabled, gray ones;
        // under area type "2" all rows are enabled.
        if(fragment.areaType!="2"){
        if(item!!.dataId.toString()==fragment.areaId)
        {
                rankingShareUnitLl.isEnabled = true
                rankingShareLl.isEnabled = true
                rankingShareUnitTv.setBackgroundResource(R.mipmap.unit_blue)
                rankingShareTv.setBackgroundResource(R.mipmap.person_blue)
        } else {
            rankingShareUnitLl.isEnabled = false
            rankingShareLl.isEnabled = false
            rankingShareUnitTv.setBackgroundResource(R.mipmap.unit_gray)
            rankingShareTv.setBackgroundResource(R.mipmap.person_gray)
        }
        }else{
            rankingShareUnitLl.isEnabled = true
            rankingShareLl.isEnabled = true
            rankingShareUnitTv.setBackgroundResource(R.mipmap.unit_blue)
            rankingShareTv.setBackgroundResource(R.mipmap.person_blue)
        }

        // The name is clickable under area type "2", for userType 5 or 6, or for userType 2 or 3
        // on the row matching areaId; the area-type "2" top entry at position 0 stays gray and
        // disabled even so.
        if(fragment.areaType=="2"
                ||((fragment.activity as BaseActivity).userType==2&&fragment.areaId==item!!.dataId.toString())
                ||(fragment.activity as BaseActivity).userType==5
                ||((fragment.activity as BaseActivity).userType==3&&fragment.areaId==item!!.dataId.toString())
                ||(fragment.activity as BaseActivity).userType==6) {
            if(fragment.areaType=="2"&&helper.adapterPosition==0){
                textView.isEnabled=false
                textView.setTextColor(fragment.resources.getColor(R.color.text_gray))
            }else{
                textView.isEnabled = true
                textView.setTextColor(fragment.resources.getColor(R.color.text_blue))
            }
        } else {
            textView.isEnabled = false
            textView.setTextColor(fragment.resources.getColor(R.color.text_gray))
        }
        // A disabled view does not deliver the click, so these listeners act only where the checks
        // above enabled the view; the name passes isArea true, the unit button false.
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mContext.startActivity(Intent(mContext, PersonShareUnitActivity::class.java).putExtra("dataId", item!!.dataId).putExtra("areaName", item.name).putExtra("areaType", item.areaType).putExtra("rankingType", fragment.rankingType).putExtra("time", fragment.chooseSeason).putExtra("isArea", true).putExtra("tvTime",fragment.tvTime))
            }
        })
        rankingShareUnitLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mContext.startActivity(Intent(mContext, PersonShareUnitActivity::class.java).putExtra("dataId", item!!.dataId).putExtra("areaName", item.name).putExtra("areaType", item.areaType).putExtra("rankingType", fragment.rankingType).putExtra("time", fragment.chooseSeason).putExtra("isArea", false).putExtra("tvTime",fragment.tvTime))
            }
        })
        // Ranking type 4 swaps the plain share count for the person button, which opens the
        // per-person screen.
        if(fragment.rankingType==4) {
            rankingShareLl.visibility = View.VISIBLE
            rankingShare.visibility = View.GONE
            rankingShareLl.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mContext.startActivity(Intent(mContext, PersonSharePersonActivity::class.java).putExtra("dataId", item!!.dataId).putExtra("name", item.name).putExtra("typeId", fragment.rankingType).putExtra("time",fragment.chooseSeason).putExtra("isArea",true).putExtra("tvTime",fragment.tvTime))
                }
            })
        }else{
            rankingShareLl.visibility = View.GONE
            rankingShare.visibility = View.VISIBLE
        }
       // Fills in the name and the two share counts, choicenessShare and otherShare, each
       // formatted through Utils.toNum.
       helper.setText(R.id.rankingName, item!!.name)
                .setText(R.id.chysNum, Utils.toNum(item.choicenessShare))
                .setText(R.id.qtNum, Utils.toNum(item.otherShare))
        // The share count opens the article list for this row with isCurrent true and the
        // fragment's rankingType passed as typeId.
        rankingShare.setOnClickListener(View.OnClickListener {
            mContext.startActivity(Intent(mContext, CityArticleListActivity::class.java).putExtra("dataId",item.dataId).putExtra("name",item.name).putExtra("time",fragment.chooseSeason).putExtra("tvTime",fragment.tvTime).putExtra("isCurrent",true).putExtra("typeId",fragment.rankingType))
        })
    }


}

/*
 * Shows each button model as a label that can be toggled, red when selected and gray otherwise,
 * and applies each click to the shared button list held by the detail activity. A click first
 * flips the clicked entry, then settles conflicts by type: types 1 and 2 may stay selected
 * together while every other type is cleared, type 4 opens the department picker, and any other
 * type grays the rest and empties the department selection. The adapter is refreshed before the
 * activity clears its background, so the redraw reads the updated flags.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.BottonModle

class ButtonAdapter(
    val activity: PublicOpinionReviewDetailActivity
    , layoutResId: Int
) : BaseQuickAdapter<BottonModle, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: BottonModle?) {
        val tvButtonName = helper.getView(R.id.tvButtonName) as TextView
        tvButtonName.text = item!!.bottonName
        if (item.isSelect) {
            tvButtonName.setBackgroundResource(R.drawable.radius_rect_red)
        } else {
            tvButtonName.setBackgroundResource(R.drawable.radius_tv_bg_gray)
        }
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggle the clicked button
                for (i in 0 until activity.listButton.size) {
                    if (i == helper.adapterPosition) {
                        if (activity.listButton[i].isSelect) {
                            activity.listButton[i].isSelect = false
                        } else {
                            activity.listButton[i].isSelect = true
                        }
                    }
                }
                // Types 1 and 2 may be combined; every other type is deselected
                if(item?.bottonType==1){
                    for (i in 0 until activity.listButton.size) {
                        // Example: with types 2 and 3 selected, clicking type 1 selects it, keeps
                        // type 2 and clears type 3.
                        if ((activity.listButton[i].bottonType != 2)&&(activity.listButton[i].bottonType != 1)) {
                            activity.listButton[i].isSelect = false
                        }
                    }
                }else if(item?.bottonType==2){
                    for (i in 0 until activity.listButton.size) {
                        if ((activity.listButton[i].bottonType != 2)&&(activity.listButton[i].bottonType != 1)) {
                            activity.listButton[i].isSelect = false
                        }
                    }
                }else if (item?.bottonType==4){
                    // Type 4 opens the department picker with the current selection
                    if(activity.selectedList.size>0){
                        // The current departments go as JSON onto the activity's own intent, which
                        // is then retargeted to the picker.
                        activity.intent.putExtra("selectedList", GsonUtils.toJson(activity.selectedList))
                    }
                    if(activity.selectedListArea!=null&&activity.selectedListArea?.length!!>0){
                        activity.intent.putExtra("selectedListArea",activity.selectedListArea)
                    }
                    // Because setClass reuses the activity's intent, the extras above travel with
                    // it, and the result comes back under request code 444.
                    activity.startActivityForResult(activity.intent.setClass(mContext, ChangePartmentListActivity::class.java),444)
                    activity.makeOtherGray(item?.bottonType!!)
                }else{
                    activity.makeOtherGray(item?.bottonType!!)
                    // Types other than 1, 2 and 4 drop any department already chosen.
                    activity.selectedList.clear()
                }
                notifyDataSetChanged()
                activity.clearBackground()
            }

        })

    }
}

/*
 * Lists the chosen departments, each as its name followed by its area names in parentheses.
 * Tapping a row removes that entry from the activity's selected list and redraws the list.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.ChangeDepartmentModel

class ChangeDeptAdapter(
    val activity: PublicOpinionReviewDetailActivity
    , layoutResId: Int
) : BaseQuickAdapter<ChangeDepartmentModel, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: ChangeDepartmentModel?) {

        if (item != null) {
            helper.getView<TextView>(R.id.deptName).text = item.name + "(" + item.areaNames + ")"
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Removal uses the current adapter position, so the rows must match
                    // selectedList index for index.
                    activity.selectedList.removeAt(helper.adapterPosition)
                    notifyDataSetChanged()
                }

            })
        }
    }
}

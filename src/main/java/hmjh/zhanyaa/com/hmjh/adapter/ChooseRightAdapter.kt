/*
 * Shows each ChooseRightModel as a text chip styled by its isChoosed flag: a red background with
 * white text when chosen, and a gray background otherwise.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.ChooseRightModel

class ChooseRightAdapter : BaseQuickAdapter<ChooseRightModel, BaseViewHolder>(R.layout.adapter_choose_item){
    override fun convert(helper: BaseViewHolder, item: ChooseRightModel) {
        val tvCustom = helper.getView<TextView>(R.id.tvCustom)
        tvCustom.text = item.name
        // Both branches set background and text color, so a recycled chip never keeps the previous
        // item's style.
        if (item.isChoosed){
            tvCustom.setBackgroundResource(R.drawable.bg_all_red)
            tvCustom.setTextColor(mContext.resources.getColor(R.color.white))
        }else{
            tvCustom.setBackgroundResource(R.drawable.bg_choose_button_gray)
            tvCustom.setTextColor(mContext.resources.getColor(R.color.textcolor_1))
        }
    }
}

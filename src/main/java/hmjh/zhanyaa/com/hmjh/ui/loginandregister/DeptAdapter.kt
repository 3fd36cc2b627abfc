/*
 * Binds each department row: it shows the name and marks the selected row with red text and a
 * visible disclosure icon, while other rows stay gray.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.DeptListAreaIdModel

class DeptAdapter(layoutResId: Int) :BaseQuickAdapter<DeptListAreaIdModel,BaseViewHolder>(layoutResId){
    override fun convert(helper: BaseViewHolder, item: DeptListAreaIdModel?) {
        if (item!=null){
            var gray = Color.parseColor("#999999")
            var red = Color.parseColor("#FF3A3C")

            // Color and icon both follow item.selected, so a full list refresh redraws the old and
            // the new selection correctly.
            helper.setText(R.id.tvDeptName,item?.name)
                .setTextColor(R.id.tvDeptName,if (item.selected) red else gray)
                .setVisible(R.id.ivDisclosure,item.selected)
        }
    }

}

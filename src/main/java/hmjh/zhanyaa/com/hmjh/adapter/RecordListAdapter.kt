/*
 * Binds each audit-record row. It builds a title from the record's area level and audit status,
 * picks a status icon, and shows or hides the reviewer, opinion and time lines. The title is built
 * in one StringBuilder in two passes: a level prefix, then status text. The status pass either
 * rewrites or extends what the first pass produced.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.RecordListModel

/**
 * Every row uses the item_audit_record layout, and all binding happens in convert.
 */
class RecordListAdapter : BaseQuickAdapter<RecordListModel, BaseViewHolder>(R.layout.item_audit_record) {

    override fun convert(helper: BaseViewHolder, item: RecordListModel?) {
        // A null item binds nothing.
        if (null != item) {
            // The holder's position is used to look at the neighbouring rows in data.
            val position = helper.adapterPosition
            var status = StringBuilder()
            var areAuditStatus = item.areaType

            // The prefix comes from the area level: 2 gives 市级, 3 gives 区县 and 4 gives 乡镇. Any
            // other value leaves the buffer empty, so the title starts with 审核.
            when (areAuditStatus) {
                2 -> {
                    //市级
                    status.append("市级")
                }

                3 -> {
                    //区县
                    status.append("区县")
                }

                4 -> {
                    //乡镇
                    status.append("乡镇")
                }

            }
            // Every branch appends 审核, so areaType 3 yields 区县审核 whether or not the row above has
            // the same level.
            if (position != 0) {
                if (data[position - 1].areaType == item.areaType) {
                    status.append("审核")
                } else {
                    status.append("审核")
                }
            } else {
                status.append("审核")
            }


            var statusTitle = ""
            var drawable = R.drawable.copy_ok
            var show = true
            // Status 1 hides the detail lines and keeps copy_ok. Statuses 2 and 3 append 通过 or 拒绝
            // and swap the icon. Any other value keeps the level title, copy_ok and visible
            // details.
            when (item.auditStatus) {
                1 -> {
                    //待审核
                    statusTitle = "" + status.toString()
                    // statusTitle holds the whole buffer text, so this delete empties the buffer
                    // before the 等待 prefix is added; for example 区县审核 becomes 等待区县审核.
                    status.delete(0, statusTitle.length)
                    status.append("等待" + statusTitle)
                    show = false
                }

                2 -> {
                    //同意
                    statusTitle = "通过"
                    status.append(statusTitle)
                    show = true
                    drawable = R.drawable.audit_complete
                }

                3 -> {
                    //拒绝
                    statusTitle = "拒绝"
                    status.append(statusTitle)
                    show = true
                    drawable = R.mipmap.pic_del
                }

            }
            val reviewer = helper.getView<TextView>(R.id.audit_record_tv_reviewer)
            val auditOpinion = helper.getView<TextView>(R.id.audit_record_tv_audit_opinion)
            val auditTime = helper.getView<TextView>(R.id.audit_record_tv_audit_time)
            if (show) {
                reviewer.visibility = View.VISIBLE
                auditOpinion.visibility = View.VISIBLE
                auditTime.visibility = View.VISIBLE
            } else {
                reviewer.visibility = View.GONE
                auditOpinion.visibility = View.GONE
                auditTime.visibility = View.GONE
            }


            // These chained setters all act on this row's holder. A null remark leaves just the
            // 审核意见: label.
            helper.setText(R.id.audit_record_tv_title, status)
                    .setImageResource(R.id.audit_record_iv_status, drawable)
                    .setText(R.id.audit_record_tv_reviewer, "审核人:" + item.auditorUser)
                    .setText(R.id.audit_record_tv_audit_opinion, "审核意见:" + if (item.remark != null) item.remark.toString() else "")

                    .setText(R.id.audit_record_tv_audit_time, "审核时间:" + item.auditTime)


            if (data.size > 1 && position < data.size - 1 && data[position + 1].auditStatus != 2) {
            }

        }
    }


}

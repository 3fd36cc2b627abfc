/*
 * Lists the audit records of an item with a title, status icon, handler, opinion and time.
 * Rejected records also get a supplement button and a nested list of earlier supplements rendered
 * by AppendAdapter. Status 1 means waiting, 2 approved, 3 rejected and anything else reported, and
 * recordType 2 relabels the handler, opinion and time as a reply. Every bind first clears the
 * rejection-only button, its listener and the nested adapter, since recycled rows move between
 * statuses.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.AuditListModel
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.audit_bohui_fujia

/**
 * A rejected record opens the supplement screen with the record's auditId as its "itemId".
 */
class AuditRecordAdapter(var consensusId:String) :
    BaseQuickAdapter<AuditListModel, BaseViewHolder>(R.layout.item_audit_record) {
    override fun convert(helper: BaseViewHolder, item: AuditListModel?) {
        val mFujian = helper.getView<TextView>(R.id.audit_record_fujian)
        var mBoHuiRecyclerView = helper.getView<RecyclerView>(R.id.audit_record_tv_bohui_fujian)
        item?.let {
            val position = helper.adapterPosition
            val builder = StringBuilder()
            // areaType 2 gives city level, 3 gives district or county, and any other value falls
            // back to township.
            var area = "乡镇"
            when (it.areaType) {
                2 -> area = "市级"
                3 -> area = "区县"
            }
            var status = ""
            var image = R.drawable.copy_ok
            var isInvisible = false
            mFujian.visibility = View.GONE
            mFujian.setOnClickListener(null)
            mBoHuiRecyclerView.adapter = null
            // Status 1 hides the time, and because isInvisible stays false the reviewer and
            // opinion rows are hidden too.
            if (it.status == 1) {
                builder.append("等待").append(area).append("处理")
                helper.setVisible(R.id.audit_record_tv_audit_time, false)
            } else {
                helper.setVisible(R.id.audit_record_tv_audit_time, true)
                if (it.status == 2) {
                    status = "已通过"
                    image = R.drawable.audit_complete
                } else if(it.status == 3) {
                    status = "驳回"
                    image = R.mipmap.pic_del
                    mFujian.visibility = View.VISIBLE
                    // The listener captures the record bound now; a later bind replaces or clears
                    // it.
                    mFujian.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            val intent = Intent(mContext, audit_bohui_fujia::class.java)
                            intent.putExtra("itemId",it.auditId.toString())
                            ActivityUtils.startActivity(intent)
                        }
                    })
                    // Only rejected records get a nested adapter, laid out as a vertical list.
                    var adapter = AppendAdapter()
                    mBoHuiRecyclerView.layoutManager = LinearLayoutManager(mContext)
                    mBoHuiRecyclerView.adapter = adapter
                    adapter.setNewData(it.itemInfos)
                } else {
                    status = "已上报"
                    image = R.drawable.audit_complete
                }
                isInvisible = true
                builder.append(area).append(status)
            }
            helper.setVisible(R.id.audit_record_tv_reviewer, isInvisible)
                .setVisible(R.id.audit_record_tv_audit_opinion, isInvisible)

            // A null remark becomes an empty string, so the opinion ends in "处理意见:" rather than
            // "null"; auditName and approveTime get no such guard.
            var show = it.remark?.toString()?:""
            var reviewer = "处理人:" + it.auditName
            var opinions = "处理意见:$show"
            var auditTime = "处理时间:" + it.approveTime
            // Only the labels change for replies; the same auditName, remark and approveTime fill
            // them.
            if (it.recordType == 2) {
                reviewer = "回复人:${it.auditName}"
                opinions = "回复内容:$show"
                auditTime = "回复时间:${it.approveTime}"
            }
            helper.setText(R.id.audit_record_tv_title, it.showTitle)
                .setImageResource(R.id.audit_record_iv_status, image)
                .setText(R.id.audit_record_tv_reviewer, reviewer)
                .setText(R.id.audit_record_tv_audit_opinion, opinions)
                .setText(R.id.audit_record_tv_audit_time, auditTime)
            if (this.data.size > 1 && position == this.data.size - 2) {
                data.get(position + 1).auditStatus
            }
        }
    }
}

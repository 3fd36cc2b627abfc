/*
 * Binds each audit record in a list. The record's status picks a status icon and a status word,
 * and areaType picks a level word that goes in front of it. The recordType picks either reply
 * captions or handling captions for the reviewer, opinion and time lines. Rejected records (status
 * 3) get an attachment link that opens audit_bohui_fujia with the adapter's consensusId, plus a
 * nested AppendAdapter list filled from item.itemInfos. When status1 is 5 and a record has no
 * score, a button opens AddScoreDialog, whose value is posted to HttpUrl.SCORE; dialogScore is
 * shared between the dialog opener and the network callback that closes it.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.AuditListModel
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.audit_bohui_fujia
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.dialog.AddScoreDialog

class AuditRecordManagerAdapter(
    var status1: Int,
    var consensusId: String,
    var canScore:Int?
) : BaseQuickAdapter<AuditListModel, BaseViewHolder>(R.layout.item_audit_record) {


    /**
     * Rows are recycled, so the attachment link is hidden and the nested adapter cleared first.
     * Only status 3 turns them back on, which keeps a reused row from showing another record's
     * rejection attachments.
     */
    override fun convert(helper: BaseViewHolder, item: AuditListModel?) {
        val tv_bohui_fujian = helper.getView<TextView>(R.id.audit_record_fujian)
        val recyclerview =  helper.getView<RecyclerView>(R.id.audit_record_tv_bohui_fujian)
        tv_bohui_fujian.visibility = View.GONE
        recyclerview.adapter = null
        if (item != null) {
            var position=helper.adapterPosition
            val builder = StringBuilder()
            var auditType=""
            // areaType 2 and 3 each map to their own level word, and any other value, including 0,
            // falls to the third word.
            when(item.areaType){
                2->{
                    auditType="市级"
                }

                3->{
                    auditType="区县"
                }

                else->{
                    auditType="乡镇"
                }

            }
            var imageID: Int = R.drawable.copy_ok
            var visiable: Boolean
            // Status 1 counts as pending: reviewer, opinion and time stay hidden and the label
            // wraps the level word. Every other status shows those lines, and its label is the
            // level word followed by the status word.
            if (item.status == 1) {
                visiable = false
                builder.append("等待").append(auditType).append("处理")
                helper.setVisible(R.id.audit_record_tv_audit_time, false)
            } else {
                var strText: String
                visiable = true
                if (item.status == 2) {
                    imageID = R.drawable.audit_complete
                    strText = "已通过"
                } else if (item.status == 3) {
                    imageID = R.mipmap.pic_del
                    strText = "驳回"

                    tv_bohui_fujian.visibility = View.VISIBLE
                    tv_bohui_fujian.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            //审核--驳回详情
                            val intent = Intent(mContext, audit_bohui_fujia::class.java)
                            intent.putExtra("consensusId", consensusId)
                            ActivityUtils.startActivity(intent)
                        }

                    })
                    var adapter = AppendAdapter()
                    recyclerview.layoutManager= LinearLayoutManager(mContext)
                    recyclerview!!.adapter = adapter

                    adapter.setNewData(item.itemInfos)
                } else {
                    // Any status other than 1, 2 or 3 gets the completed icon with the reported
                    // word.
                    imageID = R.drawable.audit_complete
                    strText = "已上报"
                }
                builder.append(auditType)
                builder.append(strText)
            }
            helper.setVisible(R.id.audit_record_tv_reviewer, visiable)
                .setVisible(R.id.audit_record_tv_audit_opinion, visiable)
                .setVisible(R.id.audit_record_tv_audit_time, visiable)
            // A null remark becomes empty so the opinion line shows only its caption.
            var remark: String = if(item.remark==null){""

            }else{
                item.remark.toString()
            }
            // recordType 2 uses reply captions and every other value uses handling captions;
            // approveTime is appended as it arrives.
            if(item.recordType==2){
                helper.setText(R.id.audit_record_tv_title, item.showTitle).setImageResource(R.id.audit_record_iv_status, imageID)
                    .setText(R.id.audit_record_tv_reviewer, "回复人:" + item.auditName)
                    .setText(R.id.audit_record_tv_audit_opinion, "回复内容:" + remark)
                    .setText(R.id.audit_record_tv_audit_time, "回复时间:" + item.approveTime)
            }else{
                helper.setText(R.id.audit_record_tv_title, item.showTitle).setImageResource(R.id.audit_record_iv_status, imageID)
                    .setText(R.id.audit_record_tv_reviewer, "处理人:" + item.auditName)
                    .setText(R.id.audit_record_tv_audit_opinion, "处理意见:" + remark)
                    .setText(R.id.audit_record_tv_audit_time, "处理时间:" + item.approveTime)
            }
            if(data.size>1){
                if(position==data.size-2){
                  var lastAuditStatus=data.get(position+1).auditStatus
                }
            }

            val scoreButton: TextView = helper.getView(R.id.score_buttom)
            // The check uses the adapter-wide status1 together with the item's own score. The else
            // branch hides the button so a recycled row does not keep it.
            if (status1==5&&item.score == null){
                scoreButton.visibility= View.VISIBLE
                scoreButton.setOnClickListener(View.OnClickListener {
                    showScoreDialog(item.auditId.toString(),scoreButton)
                })
            }else{
                scoreButton.visibility= View.GONE
            }


        }


    }


    /**
     * Holds the most recently opened dialog; the score callback dismisses whatever this points to
     * when the response arrives.
     */
    var dialogScore: AddScoreDialog?=null

    /**
     * Each tap builds a new dialog and replaces dialogScore. The entered value is passed as a
     * string, unchanged, to postScore with the captured button.
     */
    private fun showScoreDialog(auditId: String,scoreButton: TextView) {
        dialogScore = AddScoreDialog(mContext).setOnClickListener(object : AddScoreDialog.DialogOnClickListener {
            override fun onClickContinue(Num: String) {
                postScore(auditId,Num,scoreButton)
            }
        })
        dialogScore!!.show()

    }

    //评分
    private fun postScore(auditId: String, score: String, scoreButton: TextView){
        val params = mutableMapOf<String, String>()
        // The record's auditId is sent under the key recordId.
        params["recordId"] = auditId
        params["score"] = score
        MyOkHttpUtil(mContext).doPost(HttpUrl.SCORE,
            params,
            object : OkCallBack.MyCallBack {
                override fun onResponse(json: String, url: String) {
                    var jsonModel = GsonUtils.fromJson<BaseModel<Any>>(
                        json,
                        object : TypeToken<BaseModel<Any>>() {}.type
                    )

                    // Only a resultCode of exactly "200" counts as success. Otherwise the server's
                    // message is toasted and the dialog stays open for another try.
                    if (jsonModel!!.resultInfo!!.resultCode == "200") {
                        scoreButton.visibility=View.GONE
                        ToastUtils.showShort("评分成功")
                        dialogScore!!.dismiss()
                    }else{
                        ToastUtils.showShort(jsonModel!!.resultInfo!!.resultMsg)

                    }

                }

            })

    }
}

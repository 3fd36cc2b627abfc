/*
 * Renders a vertical timeline of review records. Each row shows a status icon chosen from the
 * record's status, a connector colour, a nested list of handling entries drawn by
 * LyricRecordItemAdapter, and an optional score button. Tapping an enabled score button opens
 * AddScoreDialog, and the number entered there is posted to the scoring endpoint. On a 200 result
 * the button shows the new score and the record's auditId goes into scoredAudits, so later rebinds
 * keep that button disabled. type, status1 and consensusId are passed unchanged to every nested
 * item adapter.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.LyricRecordModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.dialog.AddScoreDialog

@SuppressLint("SetTextI18n")
class LyricRecordAdapter(var type1: Int, var status1: Int, var consensusId: String) :
    BaseQuickAdapter<LyricRecordModel, BaseViewHolder>(R.layout.lyric_record) {
    /**
     * Holds the most recently opened score dialog; postScore dismisses whatever dialog is stored
     * here when a post succeeds, so opening another dialog replaces the one that will be closed.
     */
    var dialogScore: AddScoreDialog? = null
    /**
     * Copied from type1 at construction and passed to each nested adapter; reassigning type1
     * afterwards does not change it.
     */
    var type = type1
    /**
     * Scores submitted through this adapter, keyed by auditId as a string; convert reads it so a
     * rebound row shows the submitted score instead of the server value and cannot be scored
     * again.
     */
    private val scoredAudits = mutableMapOf<String, String>()

    override fun convert(helper: BaseViewHolder, item: LyricRecordModel?) {
        val chuliRecycler = helper.getView<RecyclerView>(R.id.chuliRecycler)

        if (item != null) {
            val position1 = helper.adapterPosition
            //处理状态
            val strBuild = StringBuilder()
            // areaType 2 gives the city-level label, 3 the district/county label, and any other
            // value falls back to the township label.
            val title = when (item.areaType) {
                2 -> "市级"
                3 -> "区县"
                else -> "乡镇"
            }
            var imgchuli = R.drawable.copy_ok
            // The last row hides the linking strip below it, since no record follows.
            if (data.size - 1 == position1) {
                helper.setVisible(R.id.audit_record_ll_color, false)
            }
            // Status picks the icon: 1 keeps copy_ok, 3 uses pic_del, and 2 or any other value
            // uses audit_complete.
            when (item.status) {
                1 -> strBuild.append("等待").append(title).append("处理")
                2 -> {
                    strBuild.append(title).append("已通过")
                    imgchuli = R.drawable.audit_complete
                }
                3 -> {
                    //没通过
                    strBuild.append(title).append("驳回")
                    imgchuli = R.mipmap.pic_del
                }
                else -> {
                    strBuild.append(title).append("已上报")
                    imgchuli = R.drawable.audit_complete
                }
            }

            // A new nested adapter and layout manager are built on each bind, so the inner list
            // always reflects this record's itemInfos and recordType.
            val lyricAdapter = LyricRecordItemAdapter(type, item.recordType,status1,consensusId)
            chuliRecycler.layoutManager = LinearLayoutManager(mContext)
            chuliRecycler.adapter = lyricAdapter
            lyricAdapter.setNewData(item.itemInfos)
            helper.setText(R.id.audit_record_tv_title, item.showTitle).setImageResource(R.id.audit_record_iv_status, imgchuli)
            // The bottom connector turns grey only on the second-to-last row while that row is
            // still waiting (status 1); e.g. with 4 records, index 2 with status 1 gets
            // color_gray_4 and every other row stays blue.
            val viewBottomColor: Int = if (data.size > 1 && position1 == data.size - 2 && item.status == 1) {
                R.color.color_gray_4
            } else {
                R.color.color_blue_3
            }
            helper.setBackgroundColor(
                R.id.audit_record_view_top,
                ContextCompat.getColor(mContext, R.color.color_blue_3)
            )
                .setBackgroundColor(R.id.audit_record_view_bottom, ContextCompat.getColor(mContext, viewBottomColor))

            val scoreButton = helper.getView<TextView>(R.id.score_buttom)
            if (item.btnScore == 1) {
                // A null or 0 score counts as not yet scored.
                if (item.score == null || item.score == 0) {
                    scoreButton.text = "打分"
                } else {
                    scoreButton.text = "${item.score}分"
                }
                // A locally stored score overrides the server text and disables the button; rows
                // with no local entry are re-enabled, which matters because row views are
                // recycled.
                val scoredNow = scoredAudits[item.auditId.toString()]
                if (scoredNow != null) scoreButton.text = scoredNow
                scoreButton.isEnabled = scoredNow == null

                scoreButton.visibility = View.VISIBLE
                scoreButton.setOnClickListener {
                    showScoreDialog(item.auditId.toString(),scoreButton)
                }
            } else {
                // Removing the listener stops a recycled view from opening a dialog for a previous
                // row.
                scoreButton.setOnClickListener(null)
                // Without scoring rights a non-zero score is still shown read-only; otherwise the
                // button is hidden.
                if (item.score != null && item.score != 0) {
                    scoreButton.text = "${item.score}分"
                    scoreButton.visibility = View.VISIBLE
                }else{
                    scoreButton.visibility = View.GONE
                }
            }
        }

    }

    /**
     * 打分显示对话框
     */
    private fun showScoreDialog(auditId:String,scoreButton:TextView) {
        // The dialog's confirm callback receives the entered number and posts it for this auditId.
        dialogScore = AddScoreDialog(mContext).setOnClickListener(object : AddScoreDialog.DialogOnClickListener {
            override fun onClickContinue(num: String) {
                postScore(auditId,num,scoreButton)
            }
        })
        dialogScore!!.show()
    }

    /**
     * 提交评分
     */
    private fun postScore(auditId:String,score: String,scoreButton: TextView) {
        // Sends recordId (the auditId) and score; on resultCode "200" the button shows the raw
        // score string, the score is remembered and the dialog closes, while any other code only
        // toasts resultMsg and leaves the dialog open for another try.
        val map = mutableMapOf<String, String>()
        map["recordId"]=auditId
        map["score"]=score
        MyOkHttpUtil(mContext).doPost(HttpUrl.SCORE, map, object : OkCallBack.MyCallBack {
            override fun onResponse(json: String, url: String) {
                val model = GsonUtils.fromJson<BaseModel<Any>>(json, object : TypeToken<BaseModel<Any>>() {}.type)
                if (model.resultInfo!!.resultCode == "200") {
                    //成功
                    scoreButton.text=score
                    scoredAudits[auditId] = score
                    scoreButton.isEnabled=false
                    ToastUtils.showShort("评分成功")
                    dialogScore!!.dismiss()
                }else{
                    ToastUtils.showShort(model.resultInfo!!.resultMsg)
                }
            }
        })
    }

}

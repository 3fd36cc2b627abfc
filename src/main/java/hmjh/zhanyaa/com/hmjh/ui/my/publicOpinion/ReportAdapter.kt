/*
 * Binds each PublicListModel row of the report list: title, report time, status text, a level
 * badge whose color and label follow the item's level, and delete and edit actions shown only for
 * items with consensusStatus 0. It keeps the owning LyricReportActivity to read its badge labels,
 * write its reported field, open the delete dialog and start the edit screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.PublicListModel

class ReportAdapter(private val activity: LyricReportActivity,
                    layoutId: Int
) : BaseQuickAdapter<PublicListModel, BaseViewHolder>(layoutId) {

    override fun convert(helper: BaseViewHolder?, item: PublicListModel?) {
        // Views are fetched before the item check; a null item returns early and leaves the row as
        // it was.
        if (helper == null) throw NullPointerException()
        val lyricNoReport = helper.getView<TextView>(R.id.tv_lyric_noReport)
        val lyricReported = helper.getView<TextView>(R.id.tv_lyric_reported)
        val lyricState = helper.getView<TextView>(R.id.tv_lyric_state)
        val delet = helper.getView<TextView>(R.id.tvDelete)
        val edit = helper.getView<TextView>(R.id.tvEdit)
        if (item == null) return
        val mNormoal: Int = Color.parseColor("#FF943E")
        val mVeryColor: Int = Color.parseColor("#FA4B5A")

        // Level 1 gets the orange background and #FF943E text; every other level gets the red
        // background and #FA4B5A.
        helper.setText(R.id.tv_lyric_title, item.title.toString())
                .setBackgroundRes(
                        R.id.tv_lyric_state,
                        if (item.level == 1) R.drawable.radius_tv_bg_orange else R.drawable.radius_tv_bg_red
                )
                .setTextColor(
                        R.id.tv_lyric_state,
                        if (item.level == 1) mNormoal else mVeryColor
                )
                .setText(R.id.tv_lyric_time, "上报时间：${item.addTime}")
                .setText(R.id.tv_lyric_reported, item.reportStatusName)
                .setText(R.id.tv_lyric_noReport, item.reportStatusName)

        activity.reported = item.reportStatus
        // The label is set only for levels 1 and 2; for other levels this code does not change the
        // badge text.
        if (item.level == 1) {
            lyricState.text = activity.normalState
        } else if (item.level == 2) {
            lyricState.text = activity.veryState
        }

        // Status 0 shows the not-reported text plus delete and edit; any other value shows the
        // reported text and hides both actions.
        if (item.consensusStatus == 0) {
            lyricNoReport.visibility = View.VISIBLE
            lyricReported.visibility = View.GONE
            delet.visibility = View.VISIBLE
            edit.visibility = View.VISIBLE
        } else {
            lyricNoReport.visibility = View.GONE
            lyricReported.visibility = View.VISIBLE
            delet.visibility = View.GONE
            edit.visibility = View.GONE
        }
        // The position is read when clicked, not at bind time, and the activity uses it as an
        // index into its own list.
        delet.setOnClickListener { activity.showDeletDialog(helper.adapterPosition) }
        edit.setOnClickListener {
            val intent = Intent(activity, NewLyricReportActivity::class.java)
            // The id is sent as a string, and isEdit true opens the new-report screen in edit
            // mode.
            intent.putExtra("consensusId", item.consensusId.toString())
            intent.putExtra("isEdit", true)
            Log.e("test", mData.toString())
            activity.startActivity(intent)
        }
    }
}

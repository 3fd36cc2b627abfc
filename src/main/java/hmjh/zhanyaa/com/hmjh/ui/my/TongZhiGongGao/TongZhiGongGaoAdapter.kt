package hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.TongZhiGongGaoListModel

class TongZhiGongGaoAdapter : BaseQuickAdapter<TongZhiGongGaoListModel, BaseViewHolder>(R.layout.adapter_tongzhigonggao_item) {


    /**
     * Set by the activity before the adapter is attached. When true, each row shows the
     * read_qingkuang section.
     */
    var readStates = false
    override fun convert(helper: BaseViewHolder?, item: TongZhiGongGaoListModel?) {
        if (helper != null && item != null) {
            val title = helper.getView<TextView>(R.id.title)
            val areaName = helper.getView<TextView>(R.id.areaName)
            val time = helper.getView<TextView>(R.id.time)
            val readQingkuang = helper.getView<LinearLayout>(R.id.read_qingkuang)
            val llcontents = helper.getView<LinearLayout>(R.id.llcontents)
            val tishixinxi = helper.getView<View>(R.id.tishixinxi)

            title.text = item.title
            // The unread hint is hidden for readStatus 1. Tapping a row also hides it locally
            // before the detail opens.
            if (item.readStatus == 1) {
                tishixinxi.visibility = View.GONE
            }

//            点击进入详情
            llcontents.setOnClickListener {
                tishixinxi.visibility = View.GONE
                // The detail screen reads this id back from the "noticeId" extra.
                mContext.startActivity(Intent(mContext, TongZhiGongGaoDetailActivity::class.java).putExtra("noticeId", item.noticeId))
            }

//            查看读取人员
            readQingkuang.setOnClickListener {

            }

            areaName.text = item.deptName
            time.text = item.addTime
            if (readStates) {
                readQingkuang.visibility = View.VISIBLE
            }

        }
    }

    fun setReadState(readState: Boolean) {
        this.readStates = readState
    }
}

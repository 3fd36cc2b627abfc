/*
 * Binds one handling entry inside a review record. It shows handler, opinion and time, with labels
 * that switch to reply wording when recordType is 2. It also fills a nested list of appended notes
 * through AppendAdapter2 and a three-column grid of attachments split from a comma-separated files
 * string. When type is 0 and the entry allows appending, it shows a link that opens
 * BuChongActivity with the itemId. Tapping an attachment plays .mp4 entries in VideoActivity and
 * opens any other entry in MyImagePreviewActivity, positioned within the non-empty attachment
 * list.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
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
import com.lzy.imagepicker.bean.ImageItem
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ItemInfo2
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.BuChongActivity
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.dialog.AddScoreDialog
import java.io.Serializable

/**
 * 主要内容
 */
@SuppressLint("SetTextI18n")
class LyricRecordItemAdapter(var type1: Int, var recordType1: Int,var status1: Int,var consensusId: String) :
    BaseQuickAdapter<ItemInfo2, BaseViewHolder>(R.layout.lyric_record_item) {
    /**
     * Kept so postScore can dismiss the dialog that sent the score.
     */
    var dialogScore: AddScoreDialog? = null
    /**
     * Copied from the constructor; recordType 2 selects reply wording and any other value selects
     * handling wording.
     */
    var recordType = recordType1
    var type = type1

    override fun convert(helper: BaseViewHolder, item: ItemInfo2?) {
        val audit_record_fujian = helper.getView<TextView>(R.id.audit_record_fujian)//补充
        val chuliyijianRecycler = helper.getView<RecyclerView>(R.id.audit_record_tv_bohui_fujian)//批注

        val recyclerView = helper.getView<RecyclerView>(R.id.audit_recycler)
        if (item != null) {
            var position1 = helper.adapterPosition

            // The last entry hides the linking strip below it.
            if (data.size - 1 == position1) {
                helper.setVisible(R.id.audit_record_ll_color, false)
            }
            // Reset to hidden first so a recycled view never keeps a previous entry's supplement
            // link; only type 0 together with canAppend shows it again.
            audit_record_fujian.visibility = View.GONE
            if(type==0){
                if(item.canAppend){
                    audit_record_fujian.visibility = View.VISIBLE
                    audit_record_fujian.setOnClickListener {
                        val intent = Intent(mContext, BuChongActivity::class.java)
                        // The itemId is passed as a string under the "itemId" key.
                        intent.putExtra("itemId", item.itemId.toString())
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
            //批注
            var notesAdapter2 = AppendAdapter2()
            // A new notes adapter is set on each bind so appendInfos from a previous entry never
            // linger.
            chuliyijianRecycler.layoutManager = LinearLayoutManager(mContext)
            chuliyijianRecycler.adapter = notesAdapter2
            notesAdapter2.setNewData(item.appendInfos)
            // A null remark becomes an empty string so the opinion line ends after its label.
            var remark :String = ""
            if(item.remark!=null){
                remark = item.remark.toString()
            }
            var chuliRen: String? = null
            var chuliYijian: String? = null
            var chuliShijian: String? = null
            if (recordType == 2) {
                chuliRen = "回复人:" + item.name
                chuliYijian = "回复内容:" + remark
                chuliShijian = "回复时间:" + item.approveTime
            } else {
                chuliRen = "处理人:" + item.name
                chuliYijian = "处理意见:" + remark
                chuliShijian = "处理时间:" + item.approveTime
            }
            helper.setText(R.id.audit_record_tv_reviewer, chuliRen).setText(R.id.audit_record_tv_audit_opinion, chuliYijian).setText(R.id.audit_record_tv_audit_time, chuliShijian)

            /**
             * 条目内图片布局
             */

            var files = item.files
            var adapterImg = ImageAdapter()
            recyclerView?.layoutManager = GridLayoutManager(mContext, 3)
            // The spacing decoration is added only once per RecyclerView, marked by a tag stored
            // under the audit_recycler id; without the tag each rebind of a recycled view would
            // stack another SpaceItemDecoration.
            if (recyclerView?.getTag(R.id.audit_recycler) == null) {
                recyclerView?.addItemDecoration(SpaceItemDecoration(3, 8))
                recyclerView?.setTag(R.id.audit_recycler, true)
            }
            recyclerView?.adapter = adapterImg
            if (files != null && files.isNotEmpty()) {
                // split keeps empty pieces; e.g. "a.jpg,,b.jpg" yields three entries, and the grid
                // receives all three while the preview list below skips the empty one.
                val fujianURL = files.split(",")
                if (fujianURL.isNotEmpty()) {
                    adapterImg.setNewData(fujianURL.toList())
                    val mSelectBitmap = ArrayList<ImageItem>()
                    for (a in fujianURL) {
                        if (a == "") continue
                        val imageItem = ImageItem()
                        imageItem.path = a
                        mSelectBitmap.add(imageItem)
                    }

                    // position indexes fujianURL, which is the same list the grid was given.
                    adapterImg .setOnItemClickListener { adapter, view, position ->

                        if (fujianURL[position].contains(".mp4")) {

                            val intent = Intent(mContext, VideoActivity::class.java)
                            intent.putExtra("URL",fujianURL[position])
                            ActivityUtils.startActivity(intent)
                        } else {
                            val intent = Intent(mContext, MyImagePreviewActivity::class.java)
                            intent.putExtra("extra_image_items",mSelectBitmap as Serializable)
                            // The preview index counts non-empty URLs before the tapped one; e.g.
                            // for ["a.jpg", "", "b.jpg"] tapping position 2 gives 1, matching
                            // mSelectBitmap, which skipped the empty entry.
                            intent.putExtra("selected_image_position", fujianURL.subList(0, position).count { it != "" })
                            intent.putExtra("extra_from_items", true)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }
                // The grid is visible only when files is non-null and non-empty.
                recyclerView.visibility = View.VISIBLE
            } else {
                recyclerView.visibility = View.GONE
            }
        }

    }

    /**
     * 打分显示对话框
     */
private fun showScoreDialog(auditId:String,scoreButton:TextView) {
    // Each call stores a new dialog whose confirm callback posts the entered number for auditId.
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
    // Sends recordId and score; on resultCode "200" the score button is hidden and the dialog
    // dismissed, otherwise resultMsg is toasted and the dialog stays open.
    val map = mutableMapOf<String, String>()
    map["recordId"]=auditId
    map["score"]=score
    MyOkHttpUtil(mContext).doPost(HttpUrl.SCORE, map, object : OkCallBack.MyCallBack {
        override fun onResponse(json: String, url: String) {
            val model = GsonUtils.fromJson<BaseModel<Any>>(json, object : TypeToken<BaseModel<Any>>() {}.type)
            if (model.resultInfo!!.resultCode == "200") {
                //成功
                scoreButton.visibility=View.GONE
                ToastUtils.showShort("评分成功")
                dialogScore!!.dismiss()
            }else{
                ToastUtils.showShort(model.resultInfo!!.resultMsg)
            }
        }
    })
}
}

/*
 * Binds each upload record to a list row and sends row taps back to the owning list activity. A
 * row shows the title, the uploaded and total size, a progress bar, and a status label with a
 * matching control icon. In edit mode the control icon is swapped for a selection icon, and
 * tapping it toggles the record in the activity's checkedList. The adapter reads and writes the
 * activity's isEdit, mList, checkedList and isAll directly, so it works only with that activity
 * instance.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle

class MyVedioUploadAdapter(var activity: MyVedioUploadListActivity, layoutResId: Int) : BaseQuickAdapter<VedioArtificle, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: VedioArtificle) {
        val vedioName = helper.getView<TextView>(R.id.vedio_name)
        val vedioStaus = helper.getView<TextView>(R.id.vedio_staus)
        val vedioSize = helper.getView<TextView>(R.id.vedio_size)
        val img_control = helper.getView<ImageView>(R.id.img_control)
        val progress = helper.getView<ProgressBar>(R.id.progress)
        val img_control_select = helper.getView<ImageView>(R.id.img_control_select)

        helper.setText(R.id.vedio_name, item.title)
        // prosess is treated as a percentage, so the uploaded amount is prosess * size / 100. For
        // example, prosess 40 and size 250 give 100, which FormetFileSize turns into 100.0, so the
        // row reads "100.0M/250M".
        helper.setText(R.id.vedio_size, activity.FormetFileSize((item.prosess * item.size / 100)).toString() + "M/" + item.size + "M")

        // The bar takes an Int, so any fractional part of the percentage is dropped.
        progress.setProgress(item.prosess.toInt())

        // Status codes: 1 means not started and 3 means paused, and both show the resume icon; 2
        // means uploading and shows the stop icon; 100 shows the error icon. Any other value
        // changes neither the label nor the icon.
        if (item.status == 1) {
            helper.setText(R.id.vedio_staus, "未开始")
            Glide.with(activity).load(R.mipmap.continue_upload).into(helper.getView<ImageView>(R.id.img_control))
        } else if (item.status == 2) {
            helper.setText(R.id.vedio_staus, "正在上传")
            Glide.with(activity).load(R.mipmap.stop_upload).into(helper.getView<ImageView>(R.id.img_control))
        } else if (item.status == 3) {
            helper.setText(R.id.vedio_staus, "已暂停")
            Glide.with(activity).load(R.mipmap.continue_upload).into(helper.getView<ImageView>(R.id.img_control))
        } else if (item.status == 100) {
            // Status 100 shares the paused label and differs only in its icon.
            helper.setText(R.id.vedio_staus, "已暂停")
            Glide.with(activity).load(R.mipmap.meet_error).into(helper.getView<ImageView>(R.id.img_control))
        }


        // Both icons get an explicit visibility in each branch because row views are reused for
        // other records.
        if (activity.isEdit) {
            helper.getView<ImageView>(R.id.img_control_select).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.img_control).visibility = View.GONE
            if (item.isChecked) {
                Glide.with(activity).load(R.mipmap.chooseed).into(img_control_select)

            } else {
                Glide.with(activity).load(R.mipmap.circle_choose).into(img_control_select)
            }

        } else {
            helper.getView<ImageView>(R.id.img_control_select).visibility = View.GONE
            helper.getView<ImageView>(R.id.img_control).visibility = View.VISIBLE
        }

        // Statuses 1 and 3 start at once on Wi-Fi and otherwise ask for confirmation to use mobile
        // data. Status 2 calls startUpload, which only launches the service if it is not already
        // running. Status 100 opens the error dialog.
        img_control.setOnClickListener {
            if (item.status == 1 || item.status == 3) {//未开始 继续上传
                if (NetworkUtils.isWifiConnected()) {
                    activity.startUpload(item)
                } else {
                    activity.is4GDialog(item)
                }
            } else if (item.status == 2) {

                activity.startUpload(item)
            } else if (item.status == 100) {
                activity.showErrorDialog(item, helper.adapterPosition, progress, vedioSize, img_control, vedioStaus)
            }
        }

        img_control_select.setOnClickListener(View.OnClickListener {
            if (item.isChecked) {
                // Indexing mList by adapterPosition relies on the adapter's data being mList
                // itself, which the activity sets through setNewData(mList).
                activity.mList.get(helper.adapterPosition).isChecked = false
                Glide.with(activity).load(R.mipmap.circle_choose).into(img_control_select)
                activity.checkedList.remove(item)
                // Unchecking any single row clears the select-all flag and resets its icon in the
                // activity's bottom bar.
                activity.isAll = false
                Glide.with(activity).load(R.mipmap.circle_choose).into(activity.findViewById<ImageView>(R.id.is_all))
            } else {
                activity.mList.get(helper.adapterPosition).isChecked = true
                Glide.with(activity).load(R.mipmap.chooseed).into(img_control_select)
                activity.checkedList.add(item)
            }
            // The whole list is refreshed, and then the title is updated to show the new selection
            // count.
            this@MyVedioUploadAdapter.notifyDataSetChanged()
            activity.setTitle()
        })


    }
}

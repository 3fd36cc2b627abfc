/*
 * Fills a row with the handler's name and time, the handling text and a three-column grid built
 * from a comma-separated attachment string. A row whose attachment is null or empty hides the
 * grid's container.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.HandleFinishSendList
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration

class MiddleAdapter : BaseQuickAdapter<HandleFinishSendList, BaseViewHolder>(R.layout.layout_middle_item) {

    /**
     * The item!! dereference throws NullPointerException when the item is null, so the list must
     * hold only non-null entries.
     */
    override fun convert(helper: BaseViewHolder, item: HandleFinishSendList?) {
        val tvName = helper.getView<TextView>(R.id.tvName)
        val tvContent = helper.getView<TextView>(R.id.tvContent)

        val llListImage = helper.getView<LinearLayout>(R.id.llListImage)
        val rvImages = helper.getView<RecyclerView>(R.id.rvImages)

        // The name and time are joined by four spaces, so "A" and "10:00" display as "A    10:00".
        tvName.text = item!!.handleUserName + "    " + item!!.handleTime
        tvContent.text = item!!.handleContent

        //设置图片展示
        rvImages.layoutManager = GridLayoutManager(mContext, 3)
        // Rows are recycled, so adding the decoration on every bind would stack another
        // SpaceItemDecoration(3, 8) and widen the gaps each time. The layout manager, by contrast,
        // is simply replaced on each bind.
        if (rvImages.itemDecorationCount == 0) {
            rvImages.addItemDecoration(SpaceItemDecoration(3, 8))
        }
        if (item.attachment != null && !item.attachment.isNullOrEmpty()) {
            val adpter = ImageAdapter()
            llListImage.visibility = View.VISIBLE
            // The split keeps empty and video entries, so "a.jpg,,b.mp4" gives three entries, and
            // all three go to ImageAdapter.
            val imageArray = item.attachment!!.split(",")
            if (imageArray.isNotEmpty()) {
                adpter.setNewData(imageArray.toList())
                llListImage.visibility = View.VISIBLE

                // 跳过空地址和视频，只收集图片
                val photos = ArrayList<ImageItem>()
                for (url in imageArray) {
                    if (url == "" || url.contains(".mp4")) {
                        continue
                    }
                    val image = ImageItem()
                    image.path = url
                    photos.add(image)
                }

            }
            // A fresh ImageAdapter is attached on each bind, and this adapter sets no item click
            // handler on it.
            rvImages.adapter = adpter
        } else {
            llListImage.visibility = View.GONE
        }
    }
}

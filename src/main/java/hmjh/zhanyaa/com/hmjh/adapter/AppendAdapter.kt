/*
 * Binds each supplement record to a row with its time, author, content and a three-column
 * attachment grid, and opens a video player or image preview when an attachment is tapped. Because
 * rows are recycled, every bind resets visibility and installs a new ImageAdapter. The
 * comma-separated file string goes to the grid unchanged, while a parallel ImageItem list drops
 * blank entries. The click handler maps a grid position into that shorter list.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.ItemInfosModel
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration

class AppendAdapter : BaseQuickAdapter<ItemInfosModel, BaseViewHolder>(R.layout.audit_record_tv_bohui_fujian_item) {

    override fun convert(helper: BaseViewHolder, item: ItemInfosModel?) {
        if (item != null) {
            val people = item.appendUserName
            val content = item.appendContent
            val files = item.appendFiles
            val time = item.appendTime
            // 图片列表
            val mPhotoRecycler = helper.getView<RecyclerView>(R.id.audit_record_tv_bohui_fujian_RecyclerView)
            val mPeople = helper.getView<TextView>(R.id.audit_record_tv_bohui_fujian_people)
            val mContent = helper.getView<TextView>(R.id.audit_record_tv_bohui_fujian_content)
            val mTime = helper.getView<TextView>(R.id.audit_record_tv_bohui_fujian_time)

            // The time is filled for every record, even when the other rows are hidden; a null
            // time prints as "null".
            mTime.text = "补充时间：$time"
            // A null author hides content, author and grid, and nothing later sets the grid back
            // to VISIBLE, so such records never show attachments even when files exist.
            if (people == null ){
                mContent?.visibility = View.GONE
                mPeople?.visibility = View.GONE
                mPhotoRecycler?.visibility = View.GONE
            }else{
                mContent.text = "补充内容：$content"
                mPeople.text = "补充人：$people"
                mContent.visibility = View.VISIBLE
                mPeople.visibility = View.VISIBLE
                mPhotoRecycler.visibility = View.VISIBLE

            }
            if (files == null ){
                mPhotoRecycler.visibility = View.GONE
            }

            val imageadapter = ImageAdapter()
            mPhotoRecycler?.layoutManager = GridLayoutManager(mContext, 3)
            // Decorations pile up on a recycled RecyclerView, so the spacing is added only on the
            // view's first bind.
            if (mPhotoRecycler.itemDecorationCount == 0) {
                mPhotoRecycler.addItemDecoration(
                    SpaceItemDecoration(
                        3, 8
                    )
                )
            }
            mPhotoRecycler?.adapter = imageadapter
            // 显示图片
            files?.let {
                if (files.isNotEmpty()) {
                    val list = files.split(",")
                    // split always returns at least one element, so this holds whenever the string
                    // is non-empty; "a.jpg,,b.jpg" gives ["a.jpg", "", "b.jpg"].
                    if (list.isNotEmpty()) {
                        imageadapter.setNewData(list.toList())
                        val imgs: ArrayList<ImageItem> = ArrayList()
                        list.forEach {
                            if (it == "")
                                return@forEach
                            val imageItem = ImageItem()
                            imageItem.path = it
                            imgs.add(imageItem)
                        }
                        imageadapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
                            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                                // Any entry containing ".mp4" anywhere in its URL opens the video
                                // screen; such entries are still in imgs, so the preview index
                                // below stays consistent.
                                if(list[position].contains(".mp4")) {
                                    val intent = Intent(mContext, VideoActivity::class.java)
                                    intent.putExtra("URL", list[position])
                                    ActivityUtils.startActivity(intent)
                                }else{
                                    val intent = Intent(mContext, MyImagePreviewActivity::class.java)
                                    intent.putExtra("extra_image_items", imgs)
                                    // Counting non-blank entries before the tapped one maps a grid
                                    // position to an imgs index: for "a.jpg,,b.jpg", tapping
                                    // position 2 counts one entry and selects b.jpg.
                                    intent.putExtra("selected_image_position", list.subList(0, position).count { it != "" })
                                    intent.putExtra("extra_from_items", true)
                                    ActivityUtils.startActivity(intent)
                                }
                            }
                        })
                    }

                }
            }
        }
    }
}

/*
 * Binds AppendInfos2 supplement records into the row layout AppendAdapter uses: time, author,
 * content and a three-column attachment grid whose taps open a video player or image preview.
 * Unlike in AppendAdapter, the grid's visibility depends only on the file string and is settled at
 * the end of convert. There, a non-empty string shows the grid and returns early, and anything
 * else hides it. The author check toggles only the content and author rows, so a record with a
 * null author still shows its attachments.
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
import hmjh.zhanyaa.com.hmjh.model.AppendInfos2
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration

class AppendAdapter2 : BaseQuickAdapter<AppendInfos2, BaseViewHolder>(R.layout.audit_record_tv_bohui_fujian_item) {

    override fun convert(helper: BaseViewHolder, item: AppendInfos2?) {
        if (item != null) {
            val people = item.name
            val content = item.content
            val files = item.files
            val time = item.addTime
            // 图片列表
            val mPhotoRecycler = helper.getView<RecyclerView>(
                R.id.audit_record_tv_bohui_fujian_RecyclerView
            )
            val mPeople = helper.getView<TextView>(R.id.audit_record_tv_bohui_fujian_people)
            val mContent = helper.getView<TextView>(R.id.audit_record_tv_bohui_fujian_content)
            val mTime = helper.getView<TextView>(R.id.audit_record_tv_bohui_fujian_time)

            // Both branches write the time, so it is always shown; a null time prints as "null".
            if (people == null) {
                mContent?.visibility = View.GONE
                mPeople?.visibility = View.GONE
                // This is overridden when the file string is non-empty, because the grid is set
                // VISIBLE after its data is loaded.
                mPhotoRecycler?.visibility = View.GONE
                mTime.text = "补充时间：$time"
            } else {
                // These rows are shown again explicitly because a recycled row may have been
                // hidden by an earlier record with no author.
                mContent?.visibility = View.VISIBLE
                mPeople?.visibility = View.VISIBLE
                mContent.text = "补充内容：$content"
                mPeople.text = "补充人：$people"
                mTime.text = "补充时间：$time"

            }

            val imageadapter = ImageAdapter()
            mPhotoRecycler?.layoutManager = GridLayoutManager(mContext, 3)
            // Decorations pile up on a recycled RecyclerView, so the spacing is added only once
            // per view.
            if (mPhotoRecycler?.itemDecorationCount == 0) {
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
                    if (list.isNotEmpty()) {
                        imageadapter.setNewData(list.toList())
                        val imgs: ArrayList<ImageItem> = ArrayList()
                        // imgs skips blank entries, so after each blank its indices fall one
                        // behind list positions.
                        list.forEach {
                            if (it == "")
                                return@forEach
                            val imageItem = ImageItem()
                            imageItem.path = it
                            imgs.add(imageItem)
                        }
                        imageadapter.setOnItemClickListener(object :
                            BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                                view: View,
                                position: Int
                            ) {
                                if (list[position].contains(".mp4")) {
                                    val intent = Intent(mContext, VideoActivity::class.java)
                                    intent.putExtra("URL", list[position])
                                    ActivityUtils.startActivity(intent)
                                } else {
                                    val intent = Intent(mContext, MyImagePreviewActivity::class.java)
                                    intent.putExtra("extra_image_items", imgs)
                                    intent.putExtra(
                                        "selected_image_position",
                                        list.subList(0, position).count { it != "" }
                                    )
                                    intent.putExtra("extra_from_items", true)
                                    ActivityUtils.startActivity(intent)
                                }
                            }
                        })
                    }
                    // Any non-empty string reaches this line, even ",", which splits into two
                    // blanks and leaves a visible grid of blank cells with an empty imgs.
                    mPhotoRecycler.visibility = View.VISIBLE
                    // Returning here skips the final hide.
                    return

                }
            }
            // Reached only when the file string is null or empty.
            mPhotoRecycler.visibility = View.GONE
        }
    }
}

/*
 * Shows media paths as rows, loading each through Utils.glideLoadImg with a default placeholder,
 * and opens a viewer when a row is tapped. Paths containing ".mp4" open VideoActivity. Any other
 * path is wrapped as a single ImageItem and opened in MyImagePreviewActivity.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils

import java.io.Serializable

class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image) {
    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null or empty path is neither loaded nor given a click listener.
        if (item != null && item.isNotEmpty()){
            Utils.glideLoadImg(mContext,R.mipmap.music_default,item,helper.getView<ImageView>(R.id.item_iv_image))
            helper.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // This is a substring test, so a path such as "clip.mp4?t=1" is treated as
                    // video as well.
                    if (item.contains(".mp4")){
                        val intent = Intent(mContext, VideoActivity::class.java)
                        intent.putExtra("URL", item)
                        ActivityUtils.startActivity(intent)
                    }else{
                        val images = ArrayList<ImageItem>()
                        val imageItem = ImageItem()
                        imageItem.path = item
                        images.add(imageItem)
                        val intent = Intent(mContext, MyImagePreviewActivity::class.java)
                        // The ArrayList is cast to Serializable so that putExtra stores the whole
                        // list as one extra.
                        intent.putExtra("extra_image_items", images as Serializable)
                        intent.putExtra("extra_from_items", true)
                        ActivityUtils.startActivity(intent)
                    }
                }
            })
        }
    }
}

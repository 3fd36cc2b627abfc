/*
 * Loads each non-empty image URL string into the item's image view, with a default placeholder
 * resource.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.utils.Utils

class ImageAdapter(
    layoutResId: Int
) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        // A null or empty entry skips loading and leaves the image view as it was.
        if (item != null && item.length > 0) {
            Utils.glideLoadImg(
                mContext,
                R.mipmap.music_default,
                item,
                helper.getView<ImageView>(R.id.item_iv_image)
            )
        }
    }
}

/*
 * The banner calls displayImage for each page, and Glide chooses how to fetch path from its
 * runtime type, such as a URL string or a resource id.
 */
package hmjh.zhanyaa.com.hmjh.view

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 * Loads banner images with Glide.
 */
class GlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        Glide.with(context).load(path).into(imageView)
    }
}

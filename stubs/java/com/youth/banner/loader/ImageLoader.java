// Stand-in for youth Banner 1.4.x (com.youth.banner.loader.ImageLoader), written from the app's calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** The app's loader (view.GlideImageLoader) extends this and loads one banner image into the page's ImageView. */
public abstract class ImageLoader {
    /**
     * Youth's ImageLoader can also make the page view through createImageView, but here every page
     * is a plain ImageView.
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

// Stand-in for Umeng share's UMImage (com.umeng.socialize), written from the app's calls: a share
// thumbnail, either an app resource or an image URL.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * There are only resource and URL constructors, where Umeng's class also takes files, bitmaps and
 * bytes.
 */
public class UMImage {
    private final Uri uri;

    public UMImage(Context context, int resId) {
        uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(resId)).build();
    }

    public UMImage(Context context, String url) {
        uri = url == null ? null : Uri.parse(url);
    }

    /** The image's Uri (android.resource://... for a resource, else the URL as given). */
    public Uri asUri() {
        return uri;
    }
}

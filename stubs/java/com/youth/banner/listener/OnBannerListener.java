// Stand-in for youth Banner 1.4.x (com.youth.banner.listener.OnBannerListener), written from the app's calls.
package com.youth.banner.listener;

/** Told the 0-based index, in the list given to setImages, of the banner image that was clicked. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}

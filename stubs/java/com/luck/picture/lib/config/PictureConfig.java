// Stand-in for PictureSelector 2.x's PictureConfig (com.luck.picture.lib), written from the app's calls:
// the request codes the app's onActivityResult handlers expect and the result extra's key.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Request code of an album pick (images). */
    public static final int CHOOSE_REQUEST = 188;
    /** Request code of a camera shot (images). */
    public static final int REQUEST_CAMERA = 909;
    /** Result Intent extra: ArrayList<LocalMedia> (Parcelable). */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}

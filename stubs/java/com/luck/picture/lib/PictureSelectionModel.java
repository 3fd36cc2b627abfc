// Stand-in for PictureSelector 2.x's PictureSelectionModel (com.luck.picture.lib), written from the
// app's calls: the options of one pick, then forResult(requestCode) starts the picker stand-in. Its
// result comes back to the activity's onActivityResult; read it with PictureSelector.obtainMultipleResult.
package com.luck.picture.lib;

import android.content.Intent;

public final class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector, boolean camera, int mimeType) {
        this.selector = selector;
        this.intent = new Intent(selector.activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_CAMERA, camera)
                .putExtra(PictureSelectorActivity.EXTRA_MIME, mimeType);
    }

    /** Most items the gallery returns (default 1). */
    public PictureSelectionModel maxSelectNum(int max) {
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, max);
        return this;
    }

    /** With true, images are cut to the cropWH size; off by default. */
    public PictureSelectionModel enableCrop(boolean enable) {
        intent.putExtra(PictureSelectorActivity.EXTRA_CROP, enable);
        return this;
    }

    /** With enableCrop, images are centre-cropped to width:height and scaled to width x height (compressPath). */
    public PictureSelectionModel cropWH(int width, int height) {
        intent.putExtra(PictureSelectorActivity.EXTRA_CROP_W, width).putExtra(PictureSelectorActivity.EXTRA_CROP_H, height);
        return this;
    }

    /** Images get a compressed JPEG copy (compressPath); otherwise compressPath is the path itself. */
    public PictureSelectionModel compress(boolean compress) {
        intent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress);
        return this;
    }

    /** Longest video the camera records, in seconds (0: no limit). */
    public PictureSelectionModel recordVideoSecond(int seconds) {
        intent.putExtra(PictureSelectorActivity.EXTRA_RECORD_SECONDS, seconds);
        return this;
    }

    public void forResult(int requestCode) {
        selector.activity.startActivityForResult(intent, requestCode);
    }
}

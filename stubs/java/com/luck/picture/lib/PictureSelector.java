// Stand-in for PictureSelector 2.x (com.luck.picture.lib), written from the app's calls: starts the
// picker stand-in (PictureSelectorActivity, which uses the system picker or camera), reads its result
// back, and opens the full-screen preview of a list of images.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    final Activity activity;
    private int themeStyle;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Pick from the gallery; mimeType is PictureMimeType.ofImage() or ofVideo(). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false, mimeType);
    }

    /** Take a picture or record a video with the camera. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true, mimeType);
    }

    /** Theme of the preview screen. */
    public PictureSelector themeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
        return this;
    }

    /** Shows the images' paths full screen, starting at position. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        Intent intent = new Intent(activity, PictureExternalPreviewActivity.class)
                .putExtra(PictureExternalPreviewActivity.EXTRA_POSITION, position)
                .putExtra(PictureExternalPreviewActivity.EXTRA_THEME, themeStyle)
                .putParcelableArrayListExtra(PictureExternalPreviewActivity.EXTRA_MEDIAS,
                        new ArrayList<>(medias == null ? new ArrayList<LocalMedia>() : medias));
        activity.startActivity(intent);
    }

    /** The picked items from an onActivityResult Intent; empty (never null) when there are none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> list = data == null ? null
                : data.<LocalMedia>getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        return list == null ? new ArrayList<LocalMedia>() : list;
    }
}

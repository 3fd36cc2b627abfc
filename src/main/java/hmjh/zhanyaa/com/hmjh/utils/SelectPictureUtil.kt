/*
 * Each method builds a PictureSelector request and starts it for a result. Image requests always
 * compress, and the crop variants add a width × height crop. Video requests neither compress nor
 * crop.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Opens the picture/video picker. Results come back to the activity's onActivityResult: images on
 * 909 (camera) and 188 (album), read through compressPath; videos on 1 (camera) and 2 (album), read
 * through path.
 */
object SelectPictureUtil {
    /**
     * The video requests use their own request codes, so onActivityResult can tell video results
     * from the library's image codes.
     */
    const val VIDEO_CAMERA = 1
    const val VIDEO_ALBUM = 2

    fun pictureCamera(activity: Activity) {
        PictureSelector.create(activity).openCamera(PictureMimeType.ofImage())
                .compress(true).forResult(PictureConfig.REQUEST_CAMERA)
    }

    fun pictureAlbum(activity: Activity, maxNum: Int) {
        // maxNum caps how many images can be picked at once.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum).compress(true).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun pictureCameraCrop(activity: Activity, width: Int, height: Int) {
        // Cropped and plain requests share the same image request codes, so the result handler
        // treats cropped and uncropped images alike.
        PictureSelector.create(activity).openCamera(PictureMimeType.ofImage())
                .enableCrop(true).cropWH(width, height).compress(true).forResult(PictureConfig.REQUEST_CAMERA)
    }

    fun pictureAlbumCrop(activity: Activity, maxNum: Int, width: Int, height: Int) {
        PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum).enableCrop(true).cropWH(width, height).compress(true).forResult(PictureConfig.CHOOSE_REQUEST)
    }

    fun vedioAlbum(activity: Activity, maxNum: Int) {
        // Video picks use the same maxNum limit but come back uncompressed on VIDEO_ALBUM.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(maxNum).forResult(VIDEO_ALBUM)
    }

    /** Records a video of at most [seconds] seconds. */
    fun vedioCamera(activity: Activity, seconds: Int) {
        PictureSelector.create(activity).openCamera(PictureMimeType.ofVideo())
                .recordVideoSecond(seconds).forResult(VIDEO_CAMERA)
    }
}

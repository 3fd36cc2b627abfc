/*
 * Static helpers that show image paths full screen through PictureSelector, open a URL in an
 * external viewer, and shorten counts with k and w suffixes. They also turn bitmaps into PNG
 * Base64 text, turn any Drawable into a bitmap, decode resources, and load images with Glide using
 * one default image, optionally with rounded corners. None of the helpers keep state, and only
 * toNum calls another member, saveOne.
 */
package hmjh.zhanyaa.com.hmjh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import hmjh.zhanyaa.com.hmjh.R;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public final class Utils {

    /**
     * The constructor throws, so even a reflective call can't create an instance; every member is
     * static.
     */
    private Utils() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }


    /**
     * 查看大图 PictureSelector预览大图
     *
     * @param mContext
     * @param pathStr  图片路径
     */
    public static void gotoBigImage(Context mContext, ArrayList<String> pathStr, int position) {
        // Each path is wrapped in a LocalMedia in the same order, so position points at the same
        // image in the preview.
        List<LocalMedia> selectList = new ArrayList<>();
        for (int i = 0; i < pathStr.size(); i++) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(pathStr.get(i));
            selectList.add(localMedia);
        }
        // The context is cast to Activity, so the caller must pass an Activity or a
        // ClassCastException is thrown.
        PictureSelector.create((Activity) mContext)
                .themeStyle(R.style.picture_default_style) // xml设置主题
                .openExternalPreview(position, selectList);
    }

    /**
     * 访问网址
     *
     * @param activity
     * @param url
     */
    public static void goToUrl(Activity activity, String url) {
        // Any exception from parsing the URL or from startActivity, such as when no app handles
        // the view intent, is caught and shown as a long toast.
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");

            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showLong("此网络地址无效");
        }
    }

    /**
     * 数字单位转换
     *
     * @param str 要转换的数字
     * @return
     */

    public static String toNum(int str) {
        // Both comparisons are strict. Values up to 1000 stay plain digits, and exactly 10000
        // becomes 10.0k. For example 12345 gives 1.2345, rounded to 1.2w, and 2000 gives 2.0k
        // because the Double prints its .0.
        String s = str + "";
        if (str > 10000) {
            s = saveOne((float) str / 10000f) + "w";
        } else if (str > 1000) {
            s = saveOne((float) str / 1000f) + "k";
        }
        return s;
    }

    /**
     * 四舍五入到一位小数
     *
     * @param n
     * @return
     */
    private static Double saveOne(Float n) {
        // Locale.US fixes the dot as the decimal separator, so Double.valueOf can parse the
        // formatted text whatever the device locale.
        DecimalFormat decimalFormat = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
        String p = decimalFormat.format(n);//format re: string
        return Double.valueOf(p);
    }

    public static String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect, and NO_WRAP keeps the Base64 text
        // on one line.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);//参数100表示不压缩
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        final int width = drawable.getIntrinsicWidth();

        final int height = drawable.getIntrinsicHeight();

        // A drawable with no intrinsic size reports zero or less, for example -1. That dimension
        // becomes 1 pixel because createBitmap rejects sizes that are not positive.
        final Bitmap bitmap = Bitmap.createBitmap(width <= 0 ? 1 : width, height <= 0 ? 1 : height,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable paints into its old bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeResource(Context context, int res) {
        return BitmapFactory.decodeResource(context.getResources(), res);
    }

    /**
     * 获取系统时间
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @param defaultImg 默认图片
     * @param imgUrl     图片url
     * @param img        加载到的view
     */
    public static void glideLoadImg(Context context, int defaultImg, String imgUrl, ImageView img) {
        RequestOptions requestOptions = new RequestOptions().error(defaultImg).placeholder(defaultImg).fallback(defaultImg).centerCrop();
        Glide.with(context).load(imgUrl).apply(requestOptions).into(img);

    }

    /**
     * @param defaultImg 默认图片
     * @param imgUrl     图片url
     * @param img        加载到的view
     * @param radius     圆角半径
     */
    public static void glideLoadImgRound(Context context, int defaultImg, String imgUrl, ImageView img, int radius) {
        RequestOptions requestOptions = new RequestOptions().error(defaultImg).placeholder(defaultImg).fallback(defaultImg).centerCrop();
        RoundedCorners roundedCorners = new RoundedCorners(radius);
        // transform replaces the centerCrop set above, so CenterCrop runs first and RoundedCorners
        // second, which rounds the cropped result.
        Glide.with(context).load(imgUrl).apply(requestOptions.transform(new MultiTransformation<Bitmap>(new CenterCrop(), roundedCorners))).into(img);

    }
}

// Stand-in for PictureSelector 2.x's picker screens (com.luck.picture.lib), written from the app's calls:
// a screen with no UI of its own that opens the system gallery (ACTION_GET_CONTENT) or camera
// (ACTION_IMAGE_CAPTURE / ACTION_VIDEO_CAPTURE), copies what was picked into the app's cache so each item
// has a file path, makes the compressed/cropped JPEG of images, reads video durations, and returns
// ArrayList<LocalMedia> under PictureConfig.EXTRA_RESULT_SELECTION. The camera writes through the
// FileProvider "<package>.picture.fileprovider" (res/xml/picture_file_paths.xml).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_CAMERA = "picture_camera";
    static final String EXTRA_MIME = "picture_mime";
    static final String EXTRA_MAX = "picture_max";
    static final String EXTRA_CROP_W = "picture_crop_w";
    static final String EXTRA_CROP_H = "picture_crop_h";
    static final String EXTRA_CROP = "picture_crop";
    static final String EXTRA_COMPRESS = "picture_compress";
    static final String EXTRA_RECORD_SECONDS = "picture_record_seconds";
    private static final String STATE_OUTPUT = "picture_output";
    private static final int REQUEST_SYSTEM = 1;
    private static final int MAX_SIDE = 1920;
    private static int fileCounter;

    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String p = savedInstanceState.getString(STATE_OUTPUT);
            output = p == null ? null : new File(p);
            return;
        }
        boolean video = isVideo();
        Intent pick;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            output = newFile(video ? "mp4" : "jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".picture.fileprovider", output);
            pick = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            int seconds = getIntent().getIntExtra(EXTRA_RECORD_SECONDS, 0);
            if (video && seconds > 0) pick.putExtra(MediaStore.EXTRA_DURATION_LIMIT, seconds);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(video ? "video/*" : "image/*");
            if (max() > 1) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            startActivityForResult(pick, REQUEST_SYSTEM);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, video ? "没有可用的视频应用" : "没有可用的相册或相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) outState.putString(STATE_OUTPUT, output.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM) return;
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final List<Object> sources = new ArrayList<>(); // File (camera output) or Uri (picked content)
        if (output != null && output.length() > 0) {
            sources.add(output);
        } else if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            // Items past max are dropped without telling the user, because the system picker sets
            // no count limit; the library's own album grid instead stops the selection at the
            // maximum.
            for (int i = 0; i < clip.getItemCount() && sources.size() < max(); i++) sources.add(clip.getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            sources.add(data.getData());
        }
        FrameLayout busy = new FrameLayout(this);
        busy.addView(new ProgressBar(this), new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(busy);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMedia> result = new ArrayList<>();
                for (Object source : sources) {
                    try {
                        File file = source instanceof File ? (File) source : copy((Uri) source);
                        LocalMedia media = new LocalMedia();
                        media.setPath(file.getAbsolutePath());
                        if (isVideo()) {
                            media.setDuration(duration(file));
                            media.setCompressPath(file.getAbsolutePath());
                        } else {
                            media.setCompressPath(compress(file));
                        }
                        result.add(media);
                    } catch (Exception e) {
                        Log.w("PictureSelector", "left out " + source, e); // an item that can't be read
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
                        finish();
                    }
                });
            }
        }).start();
    }

    private boolean isVideo() {
        return getIntent().getIntExtra(EXTRA_MIME, PictureMimeType.ofImage()) == PictureMimeType.ofVideo();
    }

    private int max() {
        return Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
    }

    private File newFile(String ext) {
        File dir = new File(getCacheDir(), "picture");
        dir.mkdirs();
        synchronized (PictureSelectorActivity.class) {
            return new File(dir, System.currentTimeMillis() + "_" + (fileCounter++) + "." + ext);
        }
    }

    private File copy(Uri uri) throws IOException {
        String type = null;
        try {
            type = getContentResolver().getType(uri);
        } catch (RuntimeException ignored) {
            // no type: the extension falls back to jpg/mp4
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File file = newFile(ext != null ? ext : isVideo() ? "mp4" : "jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("cannot open " + uri);
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }

    /** JPEG copy of an image, upright, centre-cropped to the crop size if one was asked for; else the path. */
    private String compress(File src) {
        // No crop screen is shown here: the centre of the image is cut to the crop size on its
        // own, whereas the library lets the user frame the crop on its crop screen.
        int cropW = getIntent().getIntExtra(EXTRA_CROP_W, 0), cropH = getIntent().getIntExtra(EXTRA_CROP_H, 0);
        boolean crop = getIntent().getBooleanExtra(EXTRA_CROP, false) && cropW > 0 && cropH > 0;
        // With neither crop nor compression asked for, the original path is returned and stored as
        // compressPath, whereas the library leaves compressPath null for an item it did not
        // compress.
        if (!crop && !getIntent().getBooleanExtra(EXTRA_COMPRESS, false)) return src.getAbsolutePath();
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getAbsolutePath(), o);
            if (o.outWidth <= 0 || o.outHeight <= 0) return src.getAbsolutePath();
            int sample = 1;
            while (crop ? o.outWidth / (sample * 2) >= cropW && o.outHeight / (sample * 2) >= cropH
                    : Math.max(o.outWidth, o.outHeight) / sample > MAX_SIDE) sample *= 2;
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            Bitmap bm = BitmapFactory.decodeFile(src.getAbsolutePath(), o);
            if (bm == null) return src.getAbsolutePath();
            int degrees = 0;
            switch (new ExifInterface(src.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
            }
            if (crop) {
                int w = bm.getWidth(), h = bm.getHeight();
                int cw = Math.min(w, Math.round(h * (float) cropW / cropH)), ch = Math.min(h, Math.round(w * (float) cropH / cropW));
                bm = Bitmap.createBitmap(bm, (w - cw) / 2, (h - ch) / 2, cw, ch);
                bm = Bitmap.createScaledBitmap(bm, cropW, cropH, true);
            }
            String name = src.getName();
            File out = new File(src.getParentFile(), name.substring(0, Math.max(0, name.lastIndexOf('.'))) + "_c.jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return out.length() > 0 ? out.getAbsolutePath() : src.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            return src.getAbsolutePath();
        }
    }

    private static long duration(File file) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(file.getAbsolutePath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}

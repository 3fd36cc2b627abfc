/*
 * Passes upload and download events from any thread to the main thread, and for a finished upload
 * runs the server calls for a locally stored video record. Each public notifier sends a Message to
 * a Handler on the main Looper, so handleMessage runs on the UI thread in the order the messages
 * were sent. On UPLOAD_OK the record is looked up by key and uploadFile posts its cover. If that
 * works, saveContent submits the content and deletes the local record. After failures and on
 * completion, getList reloads unfinished records into the adapter and refresh posts an EventBus
 * event.
 */
package hmjh.zhanyaa.com.hmjh.utils.aliyunupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.FileModel;
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent;
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackWithTag;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * UI回调类，用于处理UI线程的显示操作，具体逻辑处理主要在handleMessage()方法
 */
public class UIDisplayer {
    /**
     * Codes for msg.what; they only need to differ from one another.
     */
    private final static int DOWNLOAD_OK = 1;
    private final static int DOWNLOAD_FAIL = 2;
    private final static int UPLOAD_OK = 3;
    private final static int UPLOAD_FAIL = 4;
    private final static int UPDATE_PROGRESS = 5;
    private final static int DISPLAY_IMAGE = 6;
    private final static int DISPLAY_INFO = 7;
    private final static int SETTING_OK = 88;
    private final static int UPLOAD_CANCLE = 33;

    /**
     * May be null; getList then skips the adapter but still reloads records and can post
     * all_finish.
     */
    BaseQuickAdapter adapter = null;
    private Handler handler;
    private final Context context;

    public UIDisplayer(BaseQuickAdapter adapter, Context context) {
        this.context = context;

        this.adapter = adapter;
        // The main Looper makes messages sent from upload threads run on the UI thread, where the
        // adapter can be changed.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWNLOAD_OK: {
                    }
                    break;
                    case DOWNLOAD_FAIL: {
                        String error_info = (String) msg.obj;
                    }
                    break;
                    case UPLOAD_OK: {
                        Bundle b = msg.getData();
                        // uploadComplete puts the key in the message Bundle, and here it selects
                        // the local record to finish.
                        String key = b.getString("key");
                        VedioArtificle vedio = VedioActificleController.getVedio(key);
                        uploadFile(vedio);
                    }
                    break;

                    case UPLOAD_CANCLE: {
                        getList();
                    }
                    break;

                    case UPLOAD_FAIL: {
                        getList();
                        refresh();
                    }
                    break;

                    case UPDATE_PROGRESS: {
                        // The percent and key are not read here; each progress message reloads the
                        // whole unfinished list into the adapter.
                        getList();
                    }
                    break;
                    case DISPLAY_IMAGE: {
                        Bitmap bitmap1 = (Bitmap) msg.obj;
                    }
                    break;
                    case DISPLAY_INFO: {
                        String info = (String) msg.obj;
                    }
                    break;
                    case SETTING_OK: {
                    }
                    break;
                }
            }
        };
    }


    private void uploadFile(VedioArtificle vedio) {
        MyOkHttpUtil okHttpUtil = new MyOkHttpUtil(context);
        // Posts the record's cover file to the upload endpoint tagged with keySTS, and both
        // callbacks get that tag back as mTag to address the same record.
        okHttpUtil.doFilePostWithTag(HttpUrl.Companion.getFILEUPLOAD(), vedio.getCover(), new OkCallBackWithTag.MyCallBack() {
            @Override
            public void onResponse(@NotNull String responseBody, @NotNull String urlHeader, @NotNull String mTag) {
                // The response is used only when its URL matches the upload endpoint and the
                // result code is the string 200; otherwise nothing changes.
                if (urlHeader.contains(HttpUrl.Companion.getFILEUPLOAD())) {
                    FileModel fileModel = new Gson().fromJson(responseBody, FileModel.class);
                    if (fileModel.getResultInfo().getResultCode().equals("200")) {
                        //上传图片返回的地址
                        String responseImgUrl = fileModel.getData().get(0).getUrl();
                        // Only the first returned URL becomes the new cover.
                        VedioArtificle updateVedioImg = VedioActificleController.updateVedioImg(mTag, responseImgUrl);

                        // The chain stops here if updateVedioImg returns null.
                        if (updateVedioImg != null) saveContent(updateVedioImg);
                    }
                }
            }
        }, new OkCallBackWithTag.MyCallBackError() {
            @Override
            public void onErroeCode(@NotNull String responseBody, @NotNull String urlHeader, @NotNull String mTag) {
                // On error the record tagged mTag gets status 5, then an event is posted and the
                // list reloads.
                VedioActificleController.updateVedioStatusWhere(mTag, 5);
                refresh();
                getList();
            }
        }, vedio.getKeySTS());

    }

    private void saveContent(VedioArtificle item) {
        Map<String, Object> paramsMap3 = new HashMap<>();
        paramsMap3.put("content", item.getContent());
        //封面图片
        paramsMap3.put("coverUrl", item.getCover());
        paramsMap3.put("title", item.getTitle());
        // belong holds a JSON array of section models, and the parsed list goes to
        // OssService.putColumnIds together with the parameter map.
        List<SpecialSectionModel> belongList = new Gson().fromJson
                (item.getBelong(), new TypeToken<List<SpecialSectionModel>>() {
                }.getType());
        OssService.putColumnIds(paramsMap3, belongList);
        paramsMap3.put("publish", true);
        paramsMap3.put("contentId", "");
        paramsMap3.put("contentType", 2);
        // The media type is the text after the last dot of keySTS, so a key ending in clip.mp4
        // gives mp4. With no dot, lastIndexOf returns -1 and the whole key is used.
        paramsMap3.put("mediaType", item.getKeySTS().substring(item.getKeySTS().lastIndexOf(".") + 1) + "");
        paramsMap3.put("mediaUrl", item.getVedioUrl() + "/" + item.getKeySTS());

        MyOkHttpUtil okHttpInstance3 = new MyOkHttpUtil(context);
        okHttpInstance3.doPostWithTag(HttpUrl.Companion.getCONTENTSAVE(), paramsMap3, new OkCallBackWithTag.MyCallBack() {
            @Override
            public void onResponse(@NotNull String responseBody, @NotNull String urlHeader, @NotNull String mTag) {
                if (urlHeader.contains(HttpUrl.Companion.getCONTENTSAVE())) {
                    BaseModel<Integer> fullInfoModel = new
                            Gson().fromJson(responseBody, new
                            TypeToken<BaseModel<Integer>>() {
                            }.getType());

                    // The local record is deleted only after the server accepts the content, and
                    // the list reload that follows may then post all_finish.
                    if (fullInfoModel.getResultInfo().getResultCode().equals("200")) {
                        VedioActificleController.deleteItem(item.getKeySTS());
                        ToastUtils.showShort("上传完成");
                        refresh();
                        getList();
                    }
                }
            }
        }, new OkCallBackWithTag.MyCallBackError() {
            @Override
            public void onErroeCode(@NotNull String responseBody, @NotNull String urlHeader, @NotNull String mTag) {
                // On error the record tagged mTag gets status 5 and a refresh event is posted.
                VedioActificleController.updateVedioStatusWhere(mTag, 5);
                refresh();
            }
        }, item.getKeySTS());
    }

    private void getList() {
        // Records are filtered by the userId stored under USERINFO as a string, so with none
        // stored the default 0 gives "0".
        List<VedioArtificle> list = VedioActificleController.findAllUnfinish("" + new SharedPrefsUtil().getValue(context, "USERINFO", "userId", 0));
        if (adapter != null)
            adapter.setNewData(list);
        // An empty list means no unfinished uploads are left, which listeners learn through the
        // all_finish tag.
        if (list.size() == 0) {
            MyArticleListEvent myArticleListEvent = new MyArticleListEvent();
            myArticleListEvent.setTag("all_finish");
            EventBus.getDefault().post(myArticleListEvent);
        }
    }

    public void downloadComplete(final Bitmap bitmap) {
        if (bitmap != null) {
            displayImage(bitmap);
        }
        // The image message goes into the queue before DOWNLOAD_OK, so the handler gets the two in
        // that order.
        handler.obtainMessage(DOWNLOAD_OK).sendToTarget();

    }

    public void settingOK() {
        handler.obtainMessage(SETTING_OK).sendToTarget();
    }

    public void downloadFail(String info) {
        handler.obtainMessage(DOWNLOAD_FAIL, info).sendToTarget();
    }

    public void uploadComplete(String key) {
        // The key goes in a Bundle because the UPLOAD_OK case reads it from msg.getData().
        Message msg = handler.obtainMessage(UPLOAD_OK);
        Bundle b = new Bundle();

        b.putString("key", key);
        msg.setData(b);
        msg.sendToTarget();
    }

    public void uploadFail(String key) {
        Message msg = handler.obtainMessage(UPLOAD_FAIL);
        Bundle b = new Bundle();
        b.putString("key", key);
        msg.setData(b);
        msg.sendToTarget();
    }

    public void uploadCancel(final String key) {
        // Unlike uploadComplete, the key is sent as msg.obj; the cancel case only reloads the
        // list.
        handler.obtainMessage(UPLOAD_CANCLE, key).sendToTarget();
    }


    public void updateProgress(int percent, String key) {
        // Clamps percent to 0 to 100, so 130 becomes 100 and -5 becomes 0. The value is kept in
        // arg1, and obj is then replaced by the key, so the Integer given to obtainMessage is
        // lost.
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }

        Message msg = handler.obtainMessage(UPDATE_PROGRESS, percent);
        msg.arg1 = percent;
        msg.obj = key;
        msg.sendToTarget();
    }

    public void displayImage(Bitmap bitmaps) {
        handler.obtainMessage(DISPLAY_IMAGE, bitmaps).sendToTarget();
    }

    public void displayInfo(String info) {
        handler.obtainMessage(DISPLAY_INFO, info).sendToTarget();
    }


    /**
     * 加载本地图像
     * @param filePath
     * @return
     * @throws IOException
     */
    public Bitmap autoResizeFromLocalFile(final String filePath)
            throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // The first pass only fills outWidth and outHeight without allocating pixels. inSampleSize
        // keeps its default, so the second pass decodes at full size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        Log.d("ImageHeight", String.valueOf(opts.outHeight));
        Log.d("ImageWidth", String.valueOf(opts.outWidth));
        Log.d("SampleSize", String.valueOf(opts.inSampleSize));
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);

        return bitmap;
    }

    /**
     * 根据远程文件流来加载位图
     *
     * @param stream
     * @return
     * @throws IOException
     */
    public Bitmap autoResizeFromStream(final InputStream stream)
            throws IOException {
        int len;
        // The whole stream is read into memory in 1024-byte chunks because the bytes are decoded
        // twice, and a stream could be read only once.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        while ((len = stream.read(buffer)) != -1)
            outputStream.write(buffer, 0, len);

        outputStream.close();
        byte[] data = outputStream.toByteArray();

        // The caller's stream is closed here and must not be reused.
        stream.close();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        Log.d("ImageHeight", String.valueOf(opts.outHeight));
        Log.d("ImageWidth", String.valueOf(opts.outWidth));
        Log.d("SampleSize", String.valueOf(opts.inSampleSize));
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                opts);
        return bitmap;
    }

    /**
     * Returns a power of two. For a 4000x3000 source with a 1000x1000 target, the halves are 2000
     * and 1500; both exceed 1000 at 1, so the size doubles to 2, then 750 fails and 2 is returned.
     * A source no larger than the target gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 取最大的2的幂，使缩放后的宽和高一半仍大于目标宽高
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    //刷新成员界面
    private void refresh() {
        // Posts add_vedio_article on the default EventBus for subscribers to reload their views,
        // and changes no local data.
        MyArticleListEvent myArticleListEvent = new MyArticleListEvent();
        myArticleListEvent.setTag("add_vedio_article");
        EventBus.getDefault().post(myArticleListEvent);
    }
}

/*
 * Uploads a local video to the OSS bucket as a resumable upload and keeps its local record in step
 * with it. The progress callback writes each new whole percent to the record and to a displayer.
 * The completion callback sets progress 100 on success, status 3 on cancel and status 100 on any
 * other failure. goFinish then either saves the content at once, when the record's cover is
 * already an http URL, or hands the key back to the displayer; saveContent posts the record's
 * fields and either deletes the record or sets status 5. Every UI step goes through displayer(),
 * and each save result posts an EventBus refresh.
 */
package hmjh.zhanyaa.com.hmjh.utils.aliyunupload;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;
import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent;
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel;
import hmjh.zhanyaa.com.hmjh.ui.article.MyVedioUploadListActivity;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackWithTag;

/**
 * Resumable upload of a video to OSS with the STS client. Progress, pause, failure and completion go
 * to the UIDisplayer (when none is set, one bound to the open upload list), which then uploads the cover and saves the
 * content. The record's status: 2 uploading, 3 paused, 100 error.
 */
public class OssService {
    /**
     * Not final: initOss swaps the client that later asyncResumableUpload calls use.
     */
    private OSS oss;
    private final String bucketName;
    private final Context context;
    /**
     * Optional; while null, displayer() builds a new UIDisplayer on every event.
     */
    private UIDisplayer displayer;

    public OssService(OSS oss, String bucketName, Context context) {
        this.oss = oss;
        this.bucketName = bucketName;
        this.context = context;
    }

    public void initOss(OSS oss) {
        this.oss = oss;
    }

    public void setUIDisplayer(UIDisplayer displayer) {
        this.displayer = displayer;
    }

    /** The one set, else one that redraws the upload list screen if it is open (its latest instance). */
    private UIDisplayer displayer() {
        // A set displayer wins; otherwise the lookup of the list screen runs again on each call,
        // so a screen opened mid-upload is picked up.
        if (displayer != null) return displayer;
        Activity open = MyVedioUploadListActivity.Companion.getMyVedioUploadListActivity();
        // A closed or finishing list screen gives the new displayer a null adapter.
        boolean shown = open instanceof MyVedioUploadListActivity && !open.isFinishing();
        return new UIDisplayer(shown ? ((MyVedioUploadListActivity) open).getAdapter() : null, context);
    }

    /**
     * Returns the SDK task so the caller can cancel it. A cancel reaches onFailure as a canceled
     * ClientException, which is why it gets status 3 and not the error status.
     */
    public OSSAsyncTask<ResumableUploadResult> asyncResumableUpload(String localPath, final String objectKey) {
        // Resume records live under the app's files directory; mkdirs on an existing directory
        // just returns false, which is ignored.
        File records = new File(context.getFilesDir(), "oss_record");
        records.mkdirs();
        ResumableUploadRequest request = new ResumableUploadRequest(bucketName, objectKey, localPath, records.getAbsolutePath());
        // Keeps the uploaded parts when the task is cancelled, so a paused upload can resume from
        // its record instead of restarting.
        request.setDeleteUploadOnCancelling(false);
        // One-element array because the lambda can only capture effectively final locals. -1 means
        // the first callback, even at 0%, is reported.
        final int[] last = {-1};
        request.setProgressCallback((req, current, total) -> {
            // Long arithmetic before the cast: 3,500,000 of 10,000,000 bytes gives 35. A total of
            // 0 gives 0 instead of dividing by zero.
            int percent = total > 0 ? (int) (current * 100 / total) : 0;
            // The database and UI are touched once per change of percent, not once per callback.
            if (percent == last[0]) return;
            last[0] = percent;
            VedioActificleController.updateVedioProcess(objectKey, percent);
            displayer().updateProgress(percent, objectKey);
        });
        return oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
            @Override
            public void onSuccess(ResumableUploadRequest req, ResumableUploadResult result) {
                // The record reaches 100 before the displayer is told, so anything it reads back
                // is already complete.
                VedioActificleController.updateVedioProcess(objectKey, 100);
                displayer().uploadComplete(objectKey);
            }

            @Override
            public void onFailure(ResumableUploadRequest req, ClientException clientException, ServiceException serviceException) {
                // Only a client-side cancel counts as a pause. A service error, where
                // clientException may be null, goes to the error branch.
                if (clientException != null && clientException.isCanceledException()) {
                    VedioActificleController.updateVedio(objectKey, 3);
                    displayer().uploadCancel(objectKey);
                } else {
                    VedioActificleController.updateVedio(objectKey, 100);
                    displayer().uploadFail(objectKey);
                }
            }
        });
    }

    /** The video is on OSS: finish the record (cover upload, then content save; only the save once the cover is uploaded). */
    public void goFinish(String objectKey) {
        // A key with no local record does nothing.
        VedioArtificle item = VedioActificleController.getVedio(objectKey);
        if (item == null) return;
        // A cover starting with "http" counts as already uploaded. Anything else, including null,
        // calls the displayer's uploadComplete again for the same key.
        if (item.getCover() != null && item.getCover().startsWith("http")) {
            saveContent(item);
        } else {
            displayer().uploadComplete(objectKey);
        }
    }

    /** Sends the ids of the sections (columns) a video belongs to as "columnIds"; with none, nothing is sent. */
    static void putColumnIds(Map<String, Object> params, List<SpecialSectionModel> belongList) {
        // A null or empty list leaves "columnIds" out entirely rather than sending an empty list.
        if (belongList != null && belongList.size() > 0) {
            List<Integer> columnIds = new ArrayList<>();
            for (SpecialSectionModel section : belongList) columnIds.add(section.getColumnId());
            params.put("columnIds", columnIds);
        }
    }

    /** Saves the uploaded video as published content; the local record goes once the server has it. */
    public void saveContent(VedioArtificle item) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", item.getContent());
        params.put("coverUrl", item.getCover());
        params.put("title", item.getTitle());
        // The record stores its sections as a JSON list. Gson returns null for a null string,
        // which putColumnIds then skips.
        putColumnIds(params, new Gson().<List<SpecialSectionModel>>fromJson(item.getBelong(), new TypeToken<List<SpecialSectionModel>>() {
        }.getType()));
        params.put("publish", true);
        params.put("contentId", "");
        params.put("contentType", 2);
        // The extension after the key's last dot: "a/clip.mp4" gives "mp4". A key with no dot
        // gives index -1 + 1 = 0, so the whole key is sent.
        params.put("mediaType", item.getKeySTS().substring(item.getKeySTS().lastIndexOf(".") + 1));
        // The base URL and the object key, joined with "/".
        params.put("mediaUrl", item.getVedioUrl() + "/" + item.getKeySTS());
        // The key passed as the last argument comes back as the tag in both callbacks, which then
        // use it to find the record.
        new MyOkHttpUtil(context, false).doPostWithTag(HttpUrl.Companion.getCONTENTSAVE(), params, new OkCallBackWithTag.MyCallBack() {
            @Override
            public void onResponse(@NotNull String json, @NotNull String url, @NotNull String tag) {
                BaseModel<Integer> model = new Gson().fromJson(json, new TypeToken<BaseModel<Integer>>() {
                }.getType());
                // Only result code "200" deletes the record. A parsed response with any other code
                // leaves the record and the UI as they were.
                if (model.getResultInfo() != null && "200".equals(model.getResultInfo().getResultCode())) {
                    VedioActificleController.deleteItem(tag);
                    ToastUtils.showShort("上传完成");
                    refresh();
                    displayer().updateProgress(100, tag);
                }
            }
        }, new OkCallBackWithTag.MyCallBackError() {
            @Override
            public void onErroeCode(@NotNull String json, @NotNull String url, @NotNull String tag) {
                // An error code marks the record with status 5 and refreshes the lists.
                VedioActificleController.updateVedioStatusWhere(tag, 5);
                refresh();
            }
        }, item.getKeySTS());
    }

    /**
     * Lists listening on EventBus for the tag "add_vedio_article" reload on this event.
     */
    private void refresh() {
        MyArticleListEvent event = new MyArticleListEvent();
        event.setTag("add_vedio_article");
        EventBus.getDefault().post(event);
    }
}

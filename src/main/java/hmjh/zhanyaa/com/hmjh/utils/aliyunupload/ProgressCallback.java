/*
 * Extends Callback with progress, reporting the request, the bytes done and the total bytes.
 */
package hmjh.zhanyaa.com.hmjh.utils.aliyunupload;

/**
 * 异步操作结果回调外加上传/下载进度信息回调接口
 *
 * @param <Request>
 * @param <Result>
 */
public interface ProgressCallback<Request, Result> extends Callback<Request, Result> {
    void onProgress(Request request, long currentSize, long totalSize);
}

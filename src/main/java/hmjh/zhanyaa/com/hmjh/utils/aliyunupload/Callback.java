/*
 * Generic callback for an asynchronous request: success gets the request and its result, and
 * failure gets the request with a client or service exception.
 */
package hmjh.zhanyaa.com.hmjh.utils.aliyunupload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 * 异步操作结果回调接口
 *
 * @param <Request>
 * @param <Result>
 */
public interface Callback<Request, Result> {

    void onSuccess(Request request, Result result);

    void onFailure(Request request, ClientException clientExcepion, ServiceException serviceException);
}

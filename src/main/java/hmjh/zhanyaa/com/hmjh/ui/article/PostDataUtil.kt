/*
 * Posts the given map to HttpUrl.SHARE_CONTENT_CALL_BACK through MyOkHttpUtil. The response
 * callback is empty, so callers get no result back.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Context

import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class PostDataUtil {
    companion object {
            public fun getContentBack(context: Context, map:HashMap<String,Any>) {
                MyOkHttpUtil(context, false).doPost(HttpUrl.SHARE_CONTENT_CALL_BACK,
                        map, object : OkCallBack.MyCallBack {
                    override fun onResponse(json: String, url: String) {
                    }
                })
            }
    }
}

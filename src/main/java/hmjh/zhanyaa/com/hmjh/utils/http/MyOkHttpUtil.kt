/*
 * Sends HTTP requests for screens and hands each reply to a callback object: GET with query
 * strings, POST with JSON bodies, multipart file uploads, and an image download written to
 * external storage. Every request method except the download first calls setToken, which puts
 * token, platform, channel and User-Agent headers on requestBuilder. It then sets the URL and body
 * on that same builder and enqueues the call on one of the two shared clients. Because
 * requestBuilder belongs to the instance and is reused, whatever one call sets stays on it until a
 * later call overwrites it.
 */
package hmjh.zhanyaa.com.hmjh.utils.http

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.google.gson.Gson
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.PhoneUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class MyOkHttpUtil {

    /**
     * Used to read the stored token, build the User-Agent and show toasts, and passed to every
     * callback object.
     */
    private var mContext: Context
    private var wxPicLoadListener: WXPicLoadListener? = null

    /**
     * Shows the shared BaseActivity.qmtdlog dialog as soon as the helper is created, and throws if
     * that dialog is null.
     */
    constructor(context: Context) {
        mContext = context
        BaseActivity.qmtdlog!!.show()
    }

    /**
     * Same as the one-argument form but does not show the dialog; hasDiolag is not read.
     */
    constructor(context: Context, hasDiolag: Boolean) {
        mContext = context
    }

    /**
     * The final URL is url plus getParam(map), so "/list" with {page=1} becomes "/list?page=1";
     * this overload passes index rather than url to OkCallBack.
     */
    fun doGet(url: String, map: Map<String, Any>, mcb: OkCallBack.MyCallBackIndex, index: Int) {
        setToken(url)
        val s = url + getParam(map)
        // get() is set explicitly because the shared builder may still hold a POST body from an
        // earlier call on this instance.
        requestBuilder.url(s).get()
        okHttpClient.newCall(requestBuilder.build()).enqueue(OkCallBack(mContext, mcb, index))
    }

    fun doGet(url: String, map: Map<String, Any>, mcb: OkCallBack.MyCallBack) {
        setToken(url)
        val s = url + getParam(map)
        requestBuilder.url(s).get()
        okHttpClient.newCall(requestBuilder.build()).enqueue(OkCallBack(mContext, mcb, url))
    }

    fun doPostJob(url: String, map: Map<String, Any?>, mcb: OkCallBackJob.MyCallBack) {
        setToken(url)
        okHttpClient.newCall(requestBuilder.url(url).post(postJsonParam(map)).build())
                .enqueue(OkCallBackJob(mContext, mcb, url))
    }

    fun doPost(url: String, map: Map<String, Any?>, mcb: OkCallBack.MyCallBack) {
        setToken(url)
        okHttpClient.newCall(requestBuilder.url(url).post(postJsonParam(map)).build())
                .enqueue(OkCallBack(mContext, mcb, url))
    }

    fun doPostWithTag(url: String, map: Map<String, Any>, mcb: OkCallBackWithTag.MyCallBack, myCallBackError: OkCallBackWithTag.MyCallBackError, tag: String) {
        setToken(url)
        okHttpClient.newCall(requestBuilder.url(url).post(postJsonParam(map)).build())
                .enqueue(OkCallBackWithTag(mContext, mcb, url, myCallBackError, tag))
    }

    fun doPost(url: String, map: Map<String, Any>, mcb: OkCallBack.MyCallBackIndex, index: Int) {
        setToken(url)
        okHttpClient.newCall(requestBuilder.url(url).post(postJsonParam(map)).build())
                .enqueue(OkCallBack(mContext, mcb, index))
    }

    fun doPost(url: String, map: Map<String, Any?>, mcb: OkCallBack.MyCallBack, memcb: OkCallBack.MyCallBackError) {
        setToken(url)
        okHttpClient.newCall(requestBuilder.url(url).post(postJsonParam(map)).build())
                .enqueue(OkCallBack(mContext, mcb, url, memcb))
    }

    /**
     * Uploads the file at path fileUrl as the multipart form part "file", under the file's own
     * name, as application/octet-stream, on the 120-second client. If the file is missing, only a
     * toast is shown; no request is made and no callback runs.
     */
    fun doFilePost(url: String, fileUrl: String, mcb: OkCallBack.MyCallBackIndex, index: Int) {
        setToken(url)
        val file = File(fileUrl)
        if (!file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show()
        } else {
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, fileBody)
                    .build()
            okHttpClientFile.newCall(requestBuilder.url(url).post(requestBody).build())
                    .enqueue(OkCallBack(mContext, mcb, index))
        }
    }

    fun doFilePost(url: String, fileUrl: String, mcb: OkCallBack.MyCallBack) {
        setToken(url)
        val file = File(fileUrl)
        if (!file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show()
        } else {
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, fileBody)
                    .build()
            okHttpClientFile.newCall(requestBuilder.url(url).post(requestBody).build())
                    .enqueue(OkCallBack(mContext, mcb, url))
        }
    }

    fun doFilePost(url: String, fileUrl: String, mcb: OkCallBack.MyCallBack, erroeBack: OkCallBack.MyCallBackError) {
        setToken(url)
        val file = File(fileUrl)
        if (!file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show()
        } else {
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, fileBody)
                    .build()
            okHttpClientFile.newCall(requestBuilder.url(url).post(requestBody).build())
                    .enqueue(OkCallBack(mContext, mcb, url, erroeBack))
        }
    }

    fun doFilePostWithTag(url: String, fileUrl: String, mcb: OkCallBackWithTag.MyCallBack, myCallBackError: OkCallBackWithTag.MyCallBackError, tag: String) {
        setToken(url)
        val file = File(fileUrl)
        if (!file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show()
        } else {
            val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.name, fileBody)
                    .build()
            okHttpClientFile.newCall(requestBuilder.url(url).post(requestBody).build())
                    .enqueue(OkCallBackWithTag(mContext, mcb, myCallBackError, url, tag))
        }
    }

    /**
     * This instance field holds the latest name; each download copies it before its request is
     * sent, so onResponse writes under its own name.
     */
    internal var fileName = ""
    @SuppressLint("SdCardPath")
    fun downLoadWXPic(url: String, wxPicLoadListener: WXPicLoadListener, index: Int) {
        this.wxPicLoadListener = wxPicLoadListener
        val files = File("/sdcard/WXpic/")
        // mkdirs also creates any missing parent folders.
        if (!files.exists()) {
            files.mkdirs()//判断文件是否存在，不存在则创建
        }
        // The name starts as the current time in milliseconds, so downloads started in different
        // milliseconds get different files.
        fileName = System.currentTimeMillis().toString() + ""
        var list = url.split("/")
        // Drops the empty pieces that split leaves for "//" and for a leading or trailing slash.
        list.filterNot { it.isEmpty() }.apply {
            list = this
        }
        // The first segment starting with "mmbiz_" supplies the extension: a segment "mmbiz_png"
        // gives a name like <millis>.png. With no such segment, the file has no extension.
        for (itu in list){
            if (itu.startsWith("mmbiz_")){
                //图片名称 拼图片类型
                fileName += "." + itu.replace("mmbiz_","")
                break
            }
        }

        val picName = fileName
        okHttpClientFile.newCall(requestBuilder.url(url).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Runs on the OkHttp callback thread, not the main thread.
                wxPicLoadListener.onFailed()
            }
            @SuppressLint("SdCardPath")
            override fun onResponse(call: Call, response: Response) {
                var iss: InputStream? = null
                var fos: FileOutputStream? = null
                val buf = ByteArray(2048)
                var len = 0
                try {
                    iss = response.body()!!.byteStream()
                    response.body()!!.contentLength()
                    var file = File("/sdcard/WXpic/",picName)
                    fos = FileOutputStream(file)

                    // Copies the body in 2048-byte chunks until read returns -1 at the end of the
                    // stream.
                    while (true) {
                        len = iss!!.read(buf)
                        if (len == -1) {
                            break
                        }
                        fos.write(buf, 0, len)
                    }
                    val path = file.path
                    // Success is delivered on the main thread through the main Looper; the failure
                    // calls in this callback run on the OkHttp thread.
                    Handler(Looper.getMainLooper()).post { wxPicLoadListener.onSuccess(path, index) }
                } catch (e: Exception) {
                    // Any error while reading or writing, including a null body, reports onFailed;
                    // a partly written file is left in place.
                    wxPicLoadListener.onFailed()

                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other close.
                    try {
                        iss?.close()
                    } catch (e: IOException) {
                    }

                    try {
                        fos?.close()
                    } catch (e: IOException) {
                    }

                }
            }

        })
    }

    private fun setToken(url: String) {
        val token = SharedPrefsUtil().getValue(mContext, AppConfigUtil.USERINFO, "token", "")
        // The old token is removed first because the builder is reused; otherwise a token from an
        // earlier call would stay on requests where the token is now empty or the URL contains
        // HttpUrl.REGISTER.
        requestBuilder.removeHeader("token")
        if (token != "" && !url.contains(HttpUrl.REGISTER)) {
            requestBuilder.header("token", token)
        }
        //添加platform参数
        requestBuilder.header("platform", "1000")
        requestBuilder.header("channel", "hmjh")
        /**
         * 添加user-agent
         */
        requestBuilder.removeHeader("User-Agent")
                .addHeader("User-Agent", PhoneUtil.getUserAgent(mContext))
    }

    /**
     * One builder per instance, shared by every request method; its URL, method and headers carry
     * over between calls until they are replaced.
     */
    private var requestBuilder = Request.Builder()
    /**
     * Joins the entries in the map's iteration order as key=value&, then drops the last character:
     * {a=1, b=2} gives "?a=1&b=2&" and then "?a=1&b=2", while an empty map gives "?" and then "".
     * Keys and values go in as their string form.
     */
    private fun getParam(map: Map<String, Any>): String {
        val paramMap: MutableMap<String, Any> = LinkedHashMap()
        paramMap.putAll(map)
        var param: String = "?"
        for (key in paramMap.keys) {
            param += key + "=" + paramMap[key] + "&"
        }
        param = param.substring(0, param.length - 1)
        return param
    }

    /**
     * Form-encoded alternative to postJsonParam; each value is sent as its toString() text.
     */
    fun postStrParam(map: Map<String, Any>): RequestBody {
        val paramMap: MutableMap<String, Any> = LinkedHashMap()
        paramMap.putAll(map)
        val builder = FormBody.Builder()
        for (keys in paramMap.keys) {
            builder.add(keys, paramMap[keys].toString())
        }
        val formBody = builder.build()
        return formBody
    }
    /**
     * Serializes the map with Gson into a UTF-8 JSON body; copying it into a LinkedHashMap keeps
     * the caller's key order in the JSON.
     */
    private fun postJsonParam(map: Map<String, Any?>): RequestBody {
        val paramMap: MutableMap<String, Any?> = LinkedHashMap()
        paramMap.putAll(map)
        val json = Gson().toJson(paramMap)
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return body
    }

    /**
     * onSuccess receives the saved file path and the index that was given to downLoadWXPic.
     */
    interface WXPicLoadListener {
        fun onSuccess(path: String, index: Int)
        fun onFailed()
    }

    companion object {
        /**
         * Shared client for ordinary requests: 15 s to connect, 20 s each for write and read.
         */
        val okHttpClient = OkHttpClient()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) //请求过程中出现网络异常时进行重试。
                .build()

        /**
         * Client with longer timeouts, used for uploads and the image download: 120 s for each
         * phase.
         */
        val okHttpClientFile = OkHttpClient()
                .newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) //请求过程中出现网络异常时进行重试。
                .build()
    }
}

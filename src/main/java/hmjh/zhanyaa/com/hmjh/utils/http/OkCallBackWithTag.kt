/*
 * Passes OkHttp results to listeners on the main thread. onResponse reads the body and onFailure
 * signals failure, each by posting a Message to a main-looper Handler. The Handler parses the body
 * with Gson as ResultMsgBaseModel and routes it by resultCode to MyCallBack (or MyCallBackIndex
 * when mmcb is null) or to MyCallBackError, passing callUrl and callTag back unchanged.
 */
package hmjh.zhanyaa.com.hmjh.utils.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.model.ResultMsgModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response


class OkCallBackWithTag : Callback {


    lateinit var mContext: Context

    var mmcb: MyCallBack? = null

    var memcb: MyCallBackError? = null

    lateinit var callUrl: String

    lateinit var callTag: String

    var mCallBackIndex: MyCallBackIndex? = null

    var index: Int = 0

    constructor(context: Context, mcb: MyCallBack, memcb: MyCallBackError, url: String, tag: String) {
        this.mContext = context
        this.mmcb = mcb
        this.memcb = memcb
        this.callUrl = url
        this.callTag = tag
    }

    /**
     * Same fields as the constructor above, with url and the error listener in swapped parameter
     * order.
     */
    constructor(context: Context, mcb: MyCallBack, url: String, memcb: MyCallBackError, tag: String) {
        this.mContext = context
        this.mmcb = mcb
        this.memcb = memcb
        this.callUrl = url
        this.callTag = tag
    }

    /**
     * mmcb stays null, so successes reach callBackIndex; callUrl gets the index as text (3 gives
     * "3") so the lateinit field is set for logging and error calls. No error listener is set
     * here.
     */
    constructor(context: Context, callBackIndex: MyCallBackIndex, index: Int, tag: String) {
        this.mContext = context
        this.mCallBackIndex = callBackIndex
        this.index = index
        this.callUrl = index.toString()
        this.callTag = tag
    }

    constructor(context: Context, callBackIndex: MyCallBackIndex, index: Int, memcb: MyCallBackError, tag: String) {
        this.mContext = context
        this.mCallBackIndex = callBackIndex
        this.index = index
        this.memcb = memcb
        this.callUrl = index.toString()
        this.callTag = tag
    }

    /**
     * Called on an OkHttp thread; what = -1 makes the Handler only log, with no listener called.
     */
    override fun onFailure(call: Call?, e: IOException?) {
        this.handler.sendEmptyMessage(-1)
    }


    /**
     * Bound to the main looper, so every listener call runs on the UI thread whatever thread
     * OkHttp used.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        public override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            if (msg.obj != null) {
                Log.e("styme+__" + callUrl, msg.obj.toString())
            } else {
                Log.e("styme", "请求失败")
            }
            if (msg.what != -1) {
                // An empty body ends here with no callback at all.
                if (TextUtils.isEmpty(msg.obj.toString())) return
                // A body that is not JSON for this model becomes null and goes to the error
                // listener below.
                val resultMsgBase: ResultMsgBaseModel? = try { fromJson<ResultMsgBaseModel?>(msg.obj.toString()) } catch (e: Exception) { null }
                val resultMsg: ResultMsgModel? = resultMsgBase?.resultInfo
                if (resultMsg == null) {
                    memcb?.onErroeCode(msg.obj.toString(), callUrl, callTag)
                    return
                }

                if (resultMsg!!.resultCode == "200") {
                    if (mmcb == null) {
                        mCallBackIndex?.onResponse(msg.obj.toString(), index, callTag)
                    } else {
                        mmcb?.onResponse(msg.obj.toString(), callUrl, callTag)
                    }
                } else {
                    // Codes 603 and 613 end with no callback; any other non-200 code reaches the
                    // error listener if one is set.
                    if (resultMsgBase!!.resultInfo!!.resultCode == "603" || resultMsgBase.resultInfo?.resultCode == "613") {

                    } else if (memcb != null) {
                        memcb!!.onErroeCode(msg.obj.toString(), callUrl, callTag)
                    }
                }
            }
        }
    }

    private inline fun <reified T> fromJson(json: String): T = Gson().fromJson(json, T::class.java)

    @Throws(IOException::class)
    override fun onResponse(call: Call?, response: Response) {
        // string() consumes the body on the OkHttp thread; a read failure is routed like a network
        // failure.
        val body = try { response.body()!!.string() } catch (e: IOException) { handler.sendEmptyMessage(-1); return }
        val msg = Message()

        msg.what = 1
        msg.obj = body.toString()
        handler.sendMessage(msg)
    }

    interface MyCallBack {
        fun onResponse(json: String, url: String, tag: String)
    }

    interface MyCallBackError {//异常返回
        fun onErroeCode(json: String, url: String, tag: String)
    }

    interface MyCallBackIndex {


        fun onResponse(json: String, index: Int, tag: String)
    }
}

/*
 * Moves an OkHttp response from the network thread onto the main looper and routes it by the
 * resultCode inside a ResultMsgBaseModel body. onFailure, or an IOException while reading the
 * body, posts what -1 with no payload. A body that is read posts what 1 with the text. The handler
 * then dismisses BaseActivity.qmtdlog and sends the body to a success listener, a re-login dialog,
 * a fixed toast, or an error listener or toast. The constructors pick a listener keyed by url or
 * by index.
 */
package hmjh.zhanyaa.com.hmjh.utils.http

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException

open class OkCallBack : Callback {

    lateinit var mContext : Context
    /**
     * Set only by the url constructors; while it is null, a success goes to mCallBackIndex
     * instead.
     */
    var mmcb : MyCallBack?=null
    lateinit var callUrl : String
    /**
     * Optional. When set, it receives network failures as the fixed text "数据加载失败" and unhandled
     * result codes as the raw body, and it replaces the toast of resultMsg.
     */
    var memcb : MyCallBackError?= null
    var mCallBackIndex:MyCallBackIndex?=null
    var index :Int = 0


    constructor(context: Context, mcb: MyCallBack, url: String) {
        mContext = context
        mmcb  = mcb
        callUrl = url
    }

    constructor(context: Context, mcb: MyCallBack, url: String,memcb: MyCallBackError) {
        mContext = context
        mmcb  = mcb
        this.memcb = memcb
        callUrl = url
    }

    /**
     * Index form: callUrl becomes the index as text, so index 3 gives "3", and the logs and
     * MyCallBackError still get a key.
     */
    constructor(context: Context, callBack: MyCallBackIndex, index: Int) {
        mContext = context
        this.mCallBackIndex  = callBack
        this.index = index
        callUrl = index.toString()
    }

    constructor(context: Context, callBack: MyCallBackIndex, index: Int,memcb: MyCallBackError) {
        mContext = context
        this.mCallBackIndex = callBack
        this.index = index
        this.memcb = memcb
        callUrl = index.toString()
    }


    /**
     * Gson reports malformed JSON as JsonSyntaxException, a subclass of JsonParseException, so the
     * handler's catch turns it into null.
     */
    private inline fun <reified T> fromJson(json: String): T = Gson().fromJson(json, T::class.java)

    // Delivers the response on the main thread and dispatches it by result code
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            // Expects that a loading dialog was shown before the request; every dispatched message
            // dismisses it, failures included.
            BaseActivity.qmtdlog!!.dismiss()
            if (msg.obj != null){
                Log.e("styme+__"+callUrl,msg.obj.toString())
            }else{
                Log.e("styme", "请求失败")
            }
            // A what of -1 has no obj, so this branch must return before msg.obj.toString() below.
            if (msg.what == -1) {
                Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_LONG).show()
                if (memcb!= null) {
                    memcb!!.onErroeCode("数据加载失败",callUrl)
                }
                return
            }
            if (TextUtils.isEmpty(msg.obj.toString())){
                Toast.makeText(mContext, "数据为空", Toast.LENGTH_LONG).show()
                return
            }
            val data = try { fromJson<ResultMsgBaseModel>(msg.obj.toString()) } catch (e: JsonParseException) { null }
            // A body that parses but has no resultInfo is treated the same as unparseable JSON.
            if (data ==null || data.resultInfo == null){
                Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show()
                return
            }
            if(data.resultInfo!!.resultCode.equals("200",false)){
                // mmcb takes precedence, and mCallBackIndex is used only when mmcb is null.
                if (mmcb == null) {
                    mCallBackIndex?.onResponse(msg.obj.toString(), index)
                } else {
                    mmcb?.onResponse(msg.obj.toString(), callUrl)
                }
            }else if(data.resultInfo!!.resultCode.equals("603",false)){
                // The cast requires mContext to be an Activity; a finishing screen skips the
                // dialog because it has no usable window.
                if((mContext as Activity).isFinishing){
                    return
                }
                QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("登录失效，请重新登录")
                        .addAction("重新登录") { dialog, index ->
                            SharedPrefsUtil().clearSharedPreferences(mContext,
                                    AppConfigUtil.USERINFO)
                            // Stored user info is cleared before ActivityManager.exit() and
                            // LoginActivity start, so the login screen opens without the old user.
                            ActivityManager.getInstance().exit()
                            mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                            dialog.dismiss()
                        }
                        .setCanceledOnTouchOutside(false)
                        .show()
            }else if(data.resultInfo!!.resultCode.equals("613",false)){
                Toast.makeText(mContext, "覆盖户数不能大于入群人数", Toast.LENGTH_LONG).show()
            }else {
                if (memcb != null) {
                    // The raw body, not resultMsg, is passed on, so the listener can parse the
                    // message itself, as ToastingError does.
                    memcb!!.onErroeCode(msg.obj.toString(), callUrl)
                } else {
                    ToastUtils.showLong(data.resultInfo!!.resultMsg)
                }
            }

        }
    }


    interface MyCallBack{
        fun onResponse(json: String, url: String):Unit
    }

    interface MyCallBackIndex{
        fun onResponse(json: String, index:Int):Unit
    }
    interface MyCallBackError{
        fun onErroeCode(json: String, url: String):Unit
    }

    /**
     * For a screen that must end its own waiting state when a request fails: runs done, then shows
     * the server's message as this class does when no error listener is given. A network failure
     * has already been shown by the time its "数据加载失败" arrives here.
     */
    class ToastingError(private val done: () -> Unit) : MyCallBackError {
        override fun onErroeCode(json: String, url: String) {
            done()
            if (json != "数据加载失败") ToastUtils.showLong(Gson().fromJson(json, ResultMsgBaseModel::class.java).resultInfo.resultMsg)
        }
    }
    override fun onFailure(call: Call?, e: IOException?) {
        // OkHttp calls this off the main thread, so the failure is only posted; toasts and
        // listeners then run on the main looper.
        handler.sendEmptyMessage(-1)
    }

    override fun onResponse(call: Call?, response: Response) {
        // string() reads the whole body once. A non-2xx status still reaches this point and goes
        // through the same JSON routing.
        val obj = try { response.body()!!.string() } catch (e: IOException) { handler.sendEmptyMessage(-1); return }
        val m = Message()
        m.what = 1
        m.obj = obj
        handler.sendMessage(m)
    }


}

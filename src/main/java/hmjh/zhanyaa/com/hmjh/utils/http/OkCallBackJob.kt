/*
 * Does the same main-thread routing as OkCallBack, but for a JobBaseModel body keyed on its code
 * field. A code of "0" goes to the success listener and "-99" opens the re-login dialog. Any other
 * code goes to MyCallBackError, or else to a toast of msg. A parse failure is the only body it
 * rejects before that routing, and it has no fixed-toast code like 613. Network and read failures
 * are posted as what -1 and end in the "数据加载失败" toast plus the optional error listener.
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
import hmjh.zhanyaa.com.hmjh.model.JobBaseModel
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity
import hmjh.zhanyaa.com.hmjh.utils.ActivityManager
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import java.io.IOException

open class OkCallBackJob : Callback {

    lateinit var mContext : Context
    /**
     * Null in the index constructors; in that case a success goes to mCallBackIndex.
     */
    var mmcb : MyCallBack?=null
    lateinit var callUrl : String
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
     * callUrl becomes the index as text, so index 5 gives "5", and error callbacks still get a
     * key.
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


    private inline fun <reified T> fromJson(json: String): T = Gson().fromJson(json, T::class.java)


    // Delivers the response on the main thread and dispatches it by result code
    var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            // The loading dialog is closed on every message, whether it is a success or a failure.
            BaseActivity.qmtdlog!!.dismiss()
            if (msg.obj != null){
                Log.e("styme+__"+callUrl,msg.obj.toString())
            }else{
                Log.e("styme", "请求失败")
            }
            // This branch has no payload, so it must return before msg.obj is read.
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
            val data = try {
                fromJson<JobBaseModel>(msg.obj.toString())
            } catch (e: JsonParseException) {
                null
            }
            // Only a failed parse is caught here; fields that are missing from a parsed body are
            // not checked.
            if (data == null){
                Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show()
                return
            }
            // The code is compared as a string, so "0" must match exactly; a numeric 0.0 would
            // not.
            if(data.code.equals("0",false)){
                if (mmcb == null) {
                    mCallBackIndex?.onResponse(msg.obj.toString(), index)
                } else {
                    mmcb?.onResponse(msg.obj.toString(), callUrl)
                }
            }else if(data.code.equals("-99",false)){
                // The cast requires an Activity, and a finishing screen gets no dialog.
                if((mContext as Activity).isFinishing){
                    return
                }
                QMUIDialog.MessageDialogBuilder(mContext)
                        .setMessage("登录失效，请重新登录")
                        .addAction("重新登录") { dialog, index ->
                            SharedPrefsUtil().clearSharedPreferences(mContext,
                                    AppConfigUtil.USERINFO)
                            // Stored user info is cleared first, then ActivityManager.exit() runs
                            // and LoginActivity starts.
                            ActivityManager.getInstance().exit()
                            mContext.startActivity(Intent(mContext, LoginActivity::class.java))
                            dialog.dismiss()
                        }
                        .setCanceledOnTouchOutside(false)
                        .show()
            }else {
                if (memcb != null) {
                    // The listener gets the raw body, so it can read code or msg itself.
                    memcb!!.onErroeCode(msg.obj.toString(), callUrl)
                } else {
                    ToastUtils.showLong(data.msg)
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
    override fun onFailure(call: Call?, e: IOException?) {
        // This runs on OkHttp's thread, so the message is posted to the handler for main-thread
        // handling.
        handler.sendEmptyMessage(-1)
    }

    override fun onResponse(call: Call?, response: Response) {
        // A failed body read is reported exactly like a network failure.
        val obj = try { response.body()!!.string() } catch (e: IOException) { handler.sendEmptyMessage(-1); return }
        val m = Message()
        m.what = 1
        m.obj = obj
        handler.sendMessage(m)
    }


}

/*
 * Runs as an Android service that uploads local video files to Alibaba Cloud OSS with temporary
 * STS credentials, driven by start intents and EventBus events. onStartCommand reads one
 * JSON-encoded VedioArtificle: status 2 cancels its running task, and any other status queues it
 * through startUpload on a three-thread pool. Each queued job either reuses the shared OssService
 * or first fetches an STS token from the server, then builds the service and uploads. Running
 * tasks are kept in ossResumeTasks under the item's keySTS, which is how stop events and status-2
 * intents cancel them. mService, stsToken and dataSTS are shared by the pool threads and the HTTP
 * callbacks.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent
import hmjh.zhanyaa.com.hmjh.model.MyVedioUploadListEvent
import hmjh.zhanyaa.com.hmjh.model.MyVedioUploadListServiceEvent
import hmjh.zhanyaa.com.hmjh.model.STSModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.aliyunupload.OssService
import hmjh.zhanyaa.com.hmjh.utils.aliyunupload.UIDisplayer
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackWithTag

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyVedioUploadListService : Service() {
    /**
     * Points at the service itself; startAllUpload uses it to read shared preferences.
     */
    private var context: Context? = this
    private var credentialProvider: OSSCredentialProvider? = null
    private var mService: OssService? = null
    private var stsToken: OSSFederationToken? = null
    private var dataSTS: STSModel? = null
    private var allStartUpload: Boolean = false
    var item: VedioArtificle? = null
    var userId =  "0"
    var uiDisplayer: UIDisplayer? = null
    /**
     * Filled by goUpload; stopUpload and status-2 intents look tasks up here by keySTS to cancel
     * them.
     */
    var ossResumeTasks = HashMap<String, OSSAsyncTask<ResumableUploadResult>>()
    //线程池，最多3个并发
    private val fixedThreadPool: ExecutorService = Executors.newFixedThreadPool(3)
    override fun onCreate() {
        super.onCreate()
        // Registration lets Event receive MyVedioUploadListServiceEvent; onDestroy unregisters
        // before shutting the pool down.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // shutdown accepts no new jobs but still lets jobs already queued run.
        fixedThreadPool.shutdown()
        super.onDestroy()
    }

    /**
     * Runs on the main thread and matches tags case-sensitively. "stop_upload" cancels all tasks
     * and also clears the "4g_upload" preference under "USERINFO"; "stop_upload_delete" only
     * cancels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: MyVedioUploadListServiceEvent) {
        if (event.tag.equals("all_upload11", ignoreCase = false)) {
            allStartUpload = true
            startAllUpload()
        } else if (event.tag.equals("stop_upload", ignoreCase = false)) {
            stopUpload()
            SharedPrefsUtil().putValue(this, "USERINFO", "4g_upload", "")
        } else if (event.tag.equals("stop_upload_delete", ignoreCase = false)) {
            stopUpload()
        }
    }

    /**
     * Cancels each task but leaves its entry in the map.
     */
    private fun stopUpload() {
        val iter = ossResumeTasks.entries.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            val task = entry.value
            task.cancel()
        }
    }

    /**
     * Binding is not supported, so the service is only driven through startService intents and
     * events.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val data = intent.getStringExtra("item")
            // A missing or empty "item" extra is ignored.
            if (data != null && data.length > 0) {
                val item: VedioArtificle = GsonUtils.fromJson<VedioArtificle>(data, object : TypeToken<VedioArtificle>() {
                }.type)
                // Status 2 means the item is uploading: a dialog is shown and the task registered
                // under its keySTS, if any, is cancelled.
                if (item.status == 2) {
                    //正在上传，取消该任务
                    BaseActivity.qmtdlog!!.show()
                    if (ossResumeTasks.size > 0 && ossResumeTasks.get(item.keySTS) != null) {
                        val task: OSSAsyncTask<ResumableUploadResult> = ossResumeTasks.get(item.keySTS)!!
                        task.cancel()
                    }
                } else {
                    // A file missing at vedioWhere shows a toast, and nothing is queued.
                    val file = File(item.vedioWhere)
                    if (!file.exists()) {
                        ToastUtils.showShort("视频文件不存在")
                    } else {
                        startUpload(item)
                    }
                }
            }
        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so that item is handled again.
        return Service.START_REDELIVER_INTENT
    }

    /**
     * Does nothing unless Wi-Fi is connected. It reads the stored userId (default 0) and queues
     * every item findAllUpload returns for that user.
     */
    private fun startAllUpload() {
        val isWifi = NetworkUtils.isWifiConnected()
        if (isWifi) {
            userId = "" + SharedPrefsUtil().getValue(context!!, AppConfigUtil.USERINFO, "userId", 0)
            //获取得到数据依次执行
            val dataList: MutableList<VedioArtificle> = ArrayList()
            dataList.addAll(VedioActificleController.findAllUpload(userId))
            for (i in dataList.indices) {
                val item = dataList[i]
                startUpload(item)
            }
        }
    }

    private fun startUpload(item: VedioArtificle) {
        //向线程池提交任务
        fixedThreadPool.execute(object : Runnable {
            override fun run() {
                /**
                 * 判断是否需要获取新的sts
                 */
                if (mService != null && item.keySTS != null && item.keySTS.length != 0) {
                    if (item.status_where == 5) { //只需mService
                        mService!!.goFinish(item.keySTS)
                        return
                    } else if (item.status_where == 6) { //只需mService
                        mService!!.saveContent(item)
                        return
                    }
                    goUpload(item)
                } else {
                    // Without them the token is requested first, and the upload continues in that
                    // request's callback.
                    getSTStoken(item)//开启服务没有获取stsToken,重走流程//删除了sts数据
                }
            }

        })
    }

    /**
     * Marks the item as uploading (status 2), saves it, notifies listeners, and starts a resumable
     * upload from vedioWhere to object key keySTS. The returned task is recorded so it can be
     * cancelled later.
     */
    private fun goUpload(item: VedioArtificle) {
        mService!!.setUIDisplayer(uiDisplayer)
        if (mService != null) {
            //正在上传
            item.status = 2
            VedioActificleController.insertVedio(item)
            refresh()
            val task: OSSAsyncTask<ResumableUploadResult> = mService!!.asyncResumableUpload(item.vedioWhere, item.keySTS)
            ossResumeTasks.put(item.keySTS, task)
        }
    }

    /**
     * Posts "refresh_data" to the upload list and "add_vedio_article" to the article list, so both
     * screens reload.
     */
    private fun refresh() {
        val event = MyVedioUploadListEvent()
        event.tag = "refresh_data"
        EventBus.getDefault().post(event)

        val eventVedio = MyArticleListEvent()
        eventVedio.tag = "add_vedio_article"
        EventBus.getDefault().post(eventVedio)
    }

    private fun getSTStoken(item: VedioArtificle) {
        val map = LinkedHashMap<String, String>()
        // Sends the file extension as "suffix": "/sdcard/a.mp4" gives "mp4". With no dot,
        // lastIndexOf returns -1 and the whole path is sent.
        map["suffix"] = item.vedioWhere.substring(item.vedioWhere.lastIndexOf(".") + 1)
        // The item id is passed as the request tag and comes back in both callbacks. This is how a
        // response is tied back to its database row.
        MyOkHttpUtil(this, false).doPostWithTag(HttpUrl.GETSTSTOKEN, map, object : OkCallBackWithTag.MyCallBack {
            override fun onResponse(json: String, url: String, tag: String) {
                // Responses for other URLs are ignored.
                if (!url.contains(HttpUrl.GETSTSTOKEN)) {
                    return
                }
                val baseModel = Gson().fromJson<BaseModel<STSModel>>(json, object : TypeToken<BaseModel<STSModel>>() {
                }.type)
                dataSTS = baseModel.data
                stsToken = OSSFederationToken(baseModel.data!!.accessKeyId, baseModel.data!!.accessKeySecret,
                        baseModel.data!!.securityToken, baseModel.data!!.expiration)
                // Only the first successful response builds the service; later responses reuse it.
                if (mService == null) {
                    setService()
                }
                // updateVedioKey stores the domain and ossPath on that row and returns the updated
                // item; a null result stops here.
                val item = VedioActificleController.updateVedioKey(tag.toLong(),
                        dataSTS!!.domain, dataSTS!!.ossPath) ?: return
                goUpload(item)
            }
        }, object : OkCallBackWithTag.MyCallBackError {
            override fun onErroeCode(json: String, url: String, tag: String) {
                // On an error response, the row's status is set to 100.
                VedioActificleController.updateVedio(tag.toLong(), 100)
            }
        }, item.id.toString() + "")

    }

    /**
     * Builds the OssService through initOSS, then builds another OSSClient with the same settings
     * (15 * 1000 = 15000 ms timeouts) and installs it with initOss. Needs dataSTS and stsToken set
     * first.
     */
    private fun setService() {
        /**
         * 初始化OOS
         */
        mService = initOSS(dataSTS!!.endpoint, dataSTS!!.bucketName)
//使用自己的获取STSToken的类
        credentialProvider = OSSStsTokenCredentialProvider(stsToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        val oss = OSSClient(applicationContext, dataSTS!!.endpoint, credentialProvider, conf)
        mService!!.initOss(oss)
    }

    /**
     * Creates an OSSClient for the given endpoint using the current stsToken and turns on SDK
     * logging. It wraps the client in an OssService for dataSTS's bucket, so dataSTS must be
     * non-null.
     */
    fun initOSS(endpoint: String, bucket: String): OssService {
        //使用自己的获取STSToken的类
        val credentialProvider = OSSStsTokenCredentialProvider(stsToken)
        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数
        val oss = OSSClient(applicationContext, endpoint, credentialProvider, conf)
        OSSLog.enableLog()
        return OssService(oss, dataSTS!!.bucketName, this)
    }

}

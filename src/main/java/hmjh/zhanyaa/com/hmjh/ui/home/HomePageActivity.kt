/*
 * Hosts a three-tab home screen. On creation it asks for storage permissions, registers a
 * network-change receiver and starts the upload service if it is not already running. It also
 * posts a version check and a login request, and both replies come back through onResponse. That
 * method stores the user profile, or shows an update dialog when the server's version differs from
 * one the user chose to ignore. Confirming the dialog passes through the install-permission check
 * and opens a progress dialog. A background thread then streams the APK into a .tmp file, reports
 * to the UI only through mHandler messages and renames the file when done. installApk installs the
 * file only if its package name and signing certificates match the running app.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.google.gson.Gson
import com.umeng.analytics.game.UMGameAgent

import hmjh.zhanyaa.com.hmjh.HMJHApplication
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.UserInfoModel
import hmjh.zhanyaa.com.hmjh.model.VersionInfoModel
import hmjh.zhanyaa.com.hmjh.ui.article.MyVedioUploadListService
import hmjh.zhanyaa.com.hmjh.utils.APKVersionUtils
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.NetworkConnectChangedReceiver
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.utils.weight.CustomDialogUpdate

import kotlinx.android.synthetic.main.activity_home_page.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.DecimalFormat

/**
 * Implements OkCallBack.MyCallBack so the version-check and login posts both deliver their replies
 * to onResponse, which tells them apart by URL.
 */
class HomePageActivity : BaseActivity(), View.OnClickListener,OkCallBack.MyCallBack{

    /**
     * Key into map of the tab now on screen; it starts at 0 because setFragment shows map[0], and
     * changerFragment hides this entry before showing the new one.
     */
    private var selectedFragment:Int=0
    /**
     * Stored by cameraTask because onRequestPermissionsResult and onActivityResult do not receive
     * the value but must pass it on to showDownloadDialog.
     */
    var updateType:Int=0 //apk更新发布一键更新的参数。0，前台提示；1，后台更新；2，不更新
    /**
     * Filled with keys 0, 1 and 2 by setFragment; changerFragment dereferences entries with !!, so
     * it must run after setFragment.
     */
    var map:MutableMap<Int,BaseFragment> = mutableMapOf()
    private val allpermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    private  var mProgress: ProgressBar?= null //下载进度
    private  var mProgressText: TextView? = null
    private var positiveButton: Button? = null
    /**
     * The download thread writes progresses, tmpFileSize and apkFileSize before each DOWN_UPDATE
     * message, and the handler reads whatever values are current when the message is processed.
     */
    var progresses: Int = 0 //下载百分比
    private var savePath: String = "" //保存路径
    var apkFileSize: String = "" //完整的整个File大小
    var tmpFileSize: String = "" //当前下的File大小
    private var tmpFilePath: String? = "" //.tmp -- 下载中的临时文件

    /**
     * Stays null until the download runnable finds mounted external storage; a null or empty path
     * is treated as the no-SD-card case.
     */
    private var apkFilePath: String? = null

    private val DOWN_UPDATE = 1
    private val DOWN_OVER = 2
    private val DOWN_NOSDCARD = 0

    private var downLoadThread: Thread? = null
    /**
     * Set true by the dialog's cancel button and checked once per pass of the read loop;
     * showDownloadDialog resets it to false before each new download.
     */
    private var interceptFlag = false
    private var downloadDialog: AlertDialog? = null
    private var mApkVersionInfo: VersionInfoModel?=null
    private var netReceiver: NetworkConnectChangedReceiver? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so the download thread can update views through it.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            when
            {
                msg.what == DOWN_UPDATE ->{
                    // The !! here relies on showDownloadDialog having looked up these views before
                    // it started the download thread.
                    mProgress!!.progress=progresses
                    mProgressText!!.text=tmpFileSize+"/"+apkFileSize
                }
                msg.what == DOWN_OVER ->{
                    downloadDialog!!.dismiss()
                    installApk()
                }
                msg.what == DOWN_NOSDCARD->{
                    downloadDialog!!.dismiss()
                    Toast.makeText(this@HomePageActivity, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private val mdownApkRunnable = Runnable {
        try {
            Log.e("test", "001")
            // Both names come from the server's version, e.g. version 1.2.0 gives HMJH_1.2.0.apk
            // and HMJH_1.2.0.tmp in the hmjh/Update folder of external storage.
            val apkName = "HMJH_" + mApkVersionInfo!!.version + ".apk"
            val tmpApkName = "HMJH_" + mApkVersionInfo!!.version + ".tmp"
            var file: File
            val sdcardExit = Environment.getExternalStorageState()
            Log.e("test1", sdcardExit.toString())
            if (sdcardExit == Environment.MEDIA_MOUNTED) //存在SDKcard
            {
                savePath = Environment.getExternalStorageDirectory().absolutePath + "/hmjh/Update/"
                file = File(savePath)
                if (!file.exists())
                    file.mkdirs()
                apkFilePath = savePath + apkName
                tmpFilePath = savePath + tmpApkName
            }
            Log.e("test2", "$apkFilePath//$tmpFilePath")
            when
            {
                // When storage was not mounted on the first attempt, no path has been set, so the
                // handler is told to dismiss the dialog and show the SD-card toast.
                apkFilePath == null || apkFilePath == "" ->
                {
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD)
                    return@Runnable
                }
            }
            file = File(apkFilePath)
            Log.e("test3", file.toString())
            when
            {
                // An .apk with this name exists only after an earlier download completed and was
                // renamed, so the network is skipped and installation starts at once.
                file.exists() ->
                {
                    Log.e("test4", "is has ,start install")
                    downloadDialog!!.dismiss()
                    installApk()
                    return@Runnable
                }
            }
            // FileOutputStream creates or truncates the .tmp file, so every download starts again
            // from byte zero.
            val outTmpFile = File(tmpFilePath)
            val outputStream = FileOutputStream(outTmpFile)
            Log.e("test5", mApkVersionInfo!!.url)
            val url = URL(mApkVersionInfo!!.url)
            val conn = url.openConnection() as HttpURLConnection
            conn.connect()
            // Content-Length of the response. For example, 5,242,880 bytes formats as 5.00MB for
            // the progress label.
            val length = conn.contentLength
            val inputStream = conn.inputStream
            val df = DecimalFormat("0.00")
            apkFileSize = df.format(length.toFloat() / 1024 / 1024) + "MB"
            val buffer = ByteArray(1024)
            var numRead: Int
            var count = 0
            // Each pass reads up to 1024 bytes, updates the counters and posts DOWN_UPDATE before
            // deciding whether to write or finish. For example, count 2,621,440 of 5,242,880 gives
            // progresses 50. read returns -1 at end of stream, which takes the numRead <= 0
            // branch.
            read@ do {
                numRead = inputStream.read(buffer)
                count += numRead
                tmpFileSize = df.format(count.toFloat() / 1024 / 1024) + "MB"
                //更新进度
                progresses = (count.toFloat() / length.toFloat() * 100).toInt()
                mHandler.sendEmptyMessage(DOWN_UPDATE)
                when
                {
                    numRead <= 0 -> {

                        // The temporary file becomes the .apk only at end of stream, and DOWN_OVER
                        // is sent only when the rename succeeds.
                        if (outTmpFile.renameTo(file)) {
                            //apk下载完成
                            mHandler.sendEmptyMessage(DOWN_OVER)
                        }
                        break@read
                    }
                    else -> {
                        outputStream.write(buffer, 0, numRead)
                    }
                }
            } while (!interceptFlag)//点击取消停止下载
            outputStream.close()
            inputStream.close()
        } catch (ex: MalformedURLException) {
            ex.printStackTrace()
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    /**
     * setFragment runs before the click listeners so map is populated before any tab tap.
     * checkNewVersion and checkLogin return at once, and their replies arrive later in onResponse.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        //去申请权限
        applypermission()
        setNet()
        setService()
        setFragment()
        llArticel.setOnClickListener(this)
        llData.setOnClickListener(this)
        llMy.setOnClickListener(this)
        checkNewVersion()
        checkLogin()
        initUmeng()
    }

    private fun initUmeng() {
        //开启debug模式方便定位错误
        UMGameAgent.setDebugMode(true)
        //初始化接口
        UMGameAgent.init(this)
    }

    private fun setService() {
        // Starting the service only when it is not found avoids a second start request on every
        // creation of this activity.
        if (!isServiceRunning(MyVedioUploadListService::class.java.name)) { //判断服务是否开启
            val intent = Intent(this, MyVedioUploadListService::class.java)
            startService(intent)
        }
    }


    /**
     * 判断服务是否开启
     */
    private fun isServiceRunning(className: String): Boolean {
        // Compares the class name against each running service entry; on Android 8.0 and later
        // getRunningServices lists only the caller's own services, which is enough for this check.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 获取正在运行的服务列表
        val infoList = am.getRunningServices(Int.MAX_VALUE)
        if (infoList == null || infoList.size == 0)
            return false
        for (info in infoList) {
            if (className == info.service.className) {
                return true
            }
        }
        return false

    }



    /**
     * Listens for the Wi-Fi state and connectivity broadcast actions. The receiver is kept in
     * netReceiver so onDestroy can unregister the same instance.
     */
    fun setNet() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        intentFilter.addAction("android.net.wifi.STATE_CHANGE")
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        val networkConnectChangedReceiver = NetworkConnectChangedReceiver(this)
        netReceiver = networkConnectChangedReceiver
        // Registered on the application rather than this activity, and unregistered in onDestroy.
        HMJHApplication.instance!!.registerReceiver(networkConnectChangedReceiver, intentFilter)
    }

    /**
     * Sends platform type and the current version name; the reply is handled in the VERSIONUPDATE
     * branch of onResponse.
     */
    private fun checkNewVersion() {
        var params : MutableMap<String, Any> = mutableMapOf()
        val version= APKVersionUtils.getVerName(this)
        params.put("type","1")//安卓类型是1
        params.put("version",version)//当前版本号
        MyOkHttpUtil(this).doPost(HttpUrl.VERSIONUPDATE,params,this)
    }
    /**
     * Posts a login request with type 3; the reply is parsed in onResponse and written to
     * preferences by saveUserInfo.
     */
    private fun checkLogin() {
        var params : MutableMap<String, Any> = mutableMapOf()
        params.put("loginTy"+"pe",3)
        MyOkHttpUtil(this).doPost(HttpUrl.USERLOGIN,params,this)
    }


    /**
     * If either storage permission is missing, both are requested together under code 1;
     * onRequestPermissionsResult acts only on code 333.
     */
    private fun applypermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var requestPermission = false
            for (allpermission in allpermissions) {
                if (ContextCompat.checkSelfPermission(applicationContext, allpermission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission = true
                }
            }
            if (requestPermission) {
                //申请额外的权限
                ActivityCompat.requestPermissions(this, allpermissions, 1)
            }
        }
    }

    /**
     * All three fragments are added to the same container once, with 1 and 2 hidden. Later tab
     * switches only hide and show, so each fragment keeps its state.
     */
    private fun setFragment() {
        map.put(0,ArticleFragment())
        map.put(1,CityStatisticFragment())
        map.put(2,MineFragment())
        var fragmentTransaction= supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.flContent,map[0] as BaseFragment,"article")
                .add(R.id.flContent,map[1] as BaseFragment,"village")
                .add(R.id.flContent,map[2] as BaseFragment ,"my")
                .hide(map[1] as Fragment)
                .hide(map[2] as Fragment)
                .show(map[0] as Fragment)
                .commitAllowingStateLoss()
    }

    /**
     * v must be a LinearLayout whose child at index 1 is a TextView label. The clicked label is
     * turned red, and the other tabs get grey text and their hide icons.
     */
    private fun changerFragment(index:Int, v: View?){
        var fragmentTransaction= supportFragmentManager.beginTransaction()
        var childAt:TextView = ((v as LinearLayout).getChildAt(1)) as TextView
        // When index equals selectedFragment, the same fragment is hidden and shown in one
        // transaction and stays visible.
        fragmentTransaction.hide(map[selectedFragment]!!).show(map[index]!!)
                .commitAllowingStateLoss()
        childAt.setTextColor(Color.parseColor("#fffa3c4b"))
        when(index){//0信息，1数据，2我的
            0->{
                ivArticel.setImageResource(R.mipmap.article_show)
                ivData.setImageResource(R.mipmap.data_hide)
                tvData.setTextColor(Color.parseColor("#ff979797"))
                ivMy.setImageResource(R.mipmap.mine_hide)
                tvMy.setTextColor(Color.parseColor("#ff979797"))

            }
            1->{//数据
                ivData.setImageResource(R.mipmap.data_show)
                ivArticel.setImageResource(R.mipmap.article_hide)
                tvArticel.setTextColor(Color.parseColor("#ff979797"))
                ivMy.setImageResource(R.mipmap.mine_hide)
                tvMy.setTextColor(Color.parseColor("#ff979797"))
            }
            2->{//我的
                ivMy.setImageResource(R.mipmap.mine_show)
                ivArticel.setImageResource(R.mipmap.article_hide)
                tvArticel.setTextColor(Color.parseColor("#ff979797"))
                ivData.setImageResource(R.mipmap.data_hide)

                tvData.setTextColor(Color.parseColor("#ff979797"))
            }
        }
        // Recorded last so the next switch hides this tab.
        selectedFragment=index

    }


    /**
     * Replies are routed by whether the request URL contains the login or the version-update path.
     */
    override fun onResponse(json: String, url: String) {
        if(url.contains(HttpUrl.USERLOGIN)){
            var userbean:UserInfoModel=Gson().fromJson(json, UserInfoModel::class.java)
            saveUserInfo(false,userbean)
        }else if(url.contains(HttpUrl.VERSIONUPDATE)){
            var packBean:VersionInfoModel = Gson().fromJson(json, VersionInfoModel::class.java)
            // A reply without data leaves mApkVersionInfo unchanged and shows nothing.
            if(packBean.data!=null) {
                mApkVersionInfo = packBean.data
                // Holds the JSON that onCancel saves when the user ignores a version. For example,
                // if 1.2.0 was ignored, a reply of 1.2.0 shows no dialog while 1.3.0 does; with
                // nothing stored, the dialog always shows.
                val sp = getSharedPreferences("UpDateInfo", Context.MODE_PRIVATE)
                val sharedVrsion = sp.getString("UpDateInfo", "")
                if (sharedVrsion.isNullOrEmpty()){
                    showNoticeDialog(mApkVersionInfo!!)
                }else{
                    var jsonbean:VersionInfoModel=Gson().fromJson(sharedVrsion,VersionInfoModel::class.java)
                    if (mApkVersionInfo!!.version!=jsonbean.version){//和本地保存结果比较，不同则版本更新
                        showNoticeDialog(mApkVersionInfo!!)
                    }
                }

            }

        }
    }
    /**
     * Posting to flContent's queue builds the dialog on the UI thread, whatever thread the HTTP
     * callback ran on.
     */
    private fun showNoticeDialog(data: VersionInfoModel) {
        val updateType = data.updateType
        flContent.post {
            Log.e("thread", Looper.myLooper().toString())
            CustomDialogUpdate(this)
                    .setUrl(mApkVersionInfo!!.url)
                    .setMessage(mApkVersionInfo!!.desc)
                    .setUpdateType(updateType)
                    .setListener(object : CustomDialogUpdate.UpdateDialogListener {
                        override fun oncConfirm() {
                            cameraTask(updateType) //调之前，先给Activity赋值
                        }

                        override fun onCancel(ignore: Boolean) {

                            // With type 1, cancelling ends the process. Otherwise ignore=true
                            // saves this version so onResponse skips it next time.
                            if (updateType == 1) {//0，前台提示；1，后台更新；2，不更新
                                Toast.makeText(this@HomePageActivity,"请更新APP",Toast.LENGTH_SHORT).show()
                                System.exit(0)
                            }else if(ignore){
                                SharedPrefsUtil().putValue(this@HomePageActivity, "UpDateInfo", "UpDateInfo", Gson().toJson(data))
                            }
                        }
                    })
                    .show()
        }

    }

    /**
     * On Android 8.0 and later an APK can be installed only when canRequestPackageInstalls is
     * true, so the download waits for that permission. It is requested under code 333 and handled
     * in onRequestPermissionsResult.
     */
    private fun  cameraTask(updateType:Int){
        this.updateType=updateType
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //先判断有没有权限

            if (packageManager.canRequestPackageInstalls()) {
                showDownloadDialog(updateType)
           }else{
                val permissions = arrayOf(
                        Manifest.permission.REQUEST_INSTALL_PACKAGES)
                ActivityCompat.requestPermissions(this, permissions, 333)
           }
        }else{
            showDownloadDialog(updateType)
        }

    }

    /**
     * If code 333 is granted, the download starts. If not, the system screen for unknown sources
     * opens under request code 10086, which onActivityResult handles.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            333->{//安装未知来源应用的权限
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDownloadDialog(updateType)
                }else{
                    val packageURI = Uri.parse("package:$packageName")
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                    startActivityForResult (intent,10086 )
                }

            }

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the unknown-sources screen starts the download; any other
        // result leaves the update pending.
        if(resultCode==Activity.RESULT_OK&&requestCode==10086){
            showDownloadDialog(updateType)
        }
    }



    /**
     * Resets interceptFlag so an earlier cancel does not stop the new download. The views are
     * looked up only after show(), because the window content is set after the dialog is shown.
     * For type 0 cancel only stops the download; for other types it also finishes the activity.
     * The dialog cannot be dismissed with back when the type is 1.
     */
    private fun showDownloadDialog(focuseUpdate:Int) {

        interceptFlag = false
            downloadDialog = AlertDialog.Builder(this).create()
        downloadDialog!!.show()
            val window = downloadDialog!!.window
            window!!.setContentView(R.layout.update_progress_custom)
            mProgress = window.findViewById(R.id.update_progress)
            mProgressText=window.findViewById(R.id.update_progress_text)
            positiveButton =  window.findViewById<View>(R.id.update_cancel_text) as Button//点击取消停止下载
        if(focuseUpdate==0)
                positiveButton!!.setOnClickListener {
            downloadDialog!!.dismiss()
            interceptFlag = true
        }
        else
            positiveButton!!.setOnClickListener {
                downloadDialog!!.dismiss()
                interceptFlag = true
                finish()
            }
            downloadDialog!!.setCanceledOnTouchOutside(false)
        downloadDialog!!.setCancelable(focuseUpdate!=1)//1，后台更新，不可以取消

            downloadApk()
    }

    /**
     * Each bottom tab maps to the fragment key used in map: 0 articles, 1 statistics, 2 mine.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.llArticel->{
                changerFragment(0,v)
            }
            R.id.llData->{
               changerFragment(1,v)
            }
            R.id.llMy->{
                changerFragment(2,v)
            }
        }
    }
    /**
     * Starts a new thread on each call; the runnable reads mApkVersionInfo, so a version reply
     * must have arrived first.
     */
    private fun downloadApk() {
        downLoadThread = Thread(mdownApkRunnable)
        downLoadThread!!.start()
    }

    /**
     * Called from the handler after DOWN_OVER and from the runnable when the .apk already exists.
     * A missing file returns silently, and a file failing the signature check is deleted rather
     * than installed.
     */
    private fun installApk() {
        if (apkFilePath!!.startsWith("file:")) {
            apkFilePath!!.replace("file:", "")
        }
        val apkfile = File(apkFilePath)
        if (!apkfile.exists()) {
            return
        }
        if (!isSignedLikeThisApp(apkfile)) {
            apkfile.delete()
            return
        }
        AppUtils.installApp(apkfile)
    }

    /**
     * Reads the archive's package info and returns false if that fails, if the package name
     * differs, or if either signature array is null or the archive's is empty. Certificates are
     * compared as sets of their string forms, so order and duplicates do not matter.
     */
    private fun isSignedLikeThisApp(apkfile: File): Boolean {
        val archive = packageManager.getPackageArchiveInfo(apkfile.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
        if (archive.packageName != packageName) return false
        val installed = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        val archiveSigs = archive.signatures ?: return false
        val installedSigs = installed.signatures ?: return false
        if (archiveSigs.isEmpty()) return false
        return archiveSigs.map { it.toCharsString() }.toSet() == installedSigs.map { it.toCharsString() }.toSet()
    }

    override fun onDestroy() {//销毁activity的时候，若存在下载框，关闭
        super.onDestroy()
        // Unregisters on the application object, matching setNet, and clears the field so the same
        // receiver is not unregistered twice.
        netReceiver?.let { HMJHApplication.instance!!.unregisterReceiver(it) }
        netReceiver = null
        if (downloadDialog != null) {
            if (downloadDialog!!.isShowing)
                downloadDialog!!.dismiss()
        }
    }

    /**
     * bean.data must be non-null, since every line dereferences it with !!. Nullable fields go
     * through toString, so a null value is stored as the text null.
     */
    private fun saveUserInfo(isSavePwd: Boolean,
                      bean: UserInfoModel) { // 保存用户数据
            // SharedPreferences存储用户信息
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "isShowRcsb",bean.data!!.isShowRcsb.toString() )
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "userRoleType",bean.data!!.userRoleType.toString() )
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "userId", bean.data!!.userId)
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "name", bean.data!!.name.toString() )
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "mobile",bean.data!!.mobile.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "gender", bean.data!!.gender.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "areaId", bean.data!!.areaId.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "department", bean.data!!.department.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "auditStatus", bean.data!!.auditStatus)
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "position", bean.data!!.position.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "logoUrl", bean.data!!.logoUrl.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "token", bean.data!!.token.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "areaType", bean.data!!.areaType.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "areaNames", bean.data!!.areaNames.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "areaName", bean.data!!.areaName.toString())
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "defaultDeptType", bean.data!!.defaultDeptType)
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "deptId", bean.data!!.deptId)//工作站ID
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "deptType", bean.data!!.deptType)
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "deptName", bean.data!!.deptName.toString())//工作站名称
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO, "needFillDept", bean.data!!.needFillDept)//统计页面，工作站下拉框，是否需要

            // SharedPreferences存储用户密码
            if (isSavePwd)// 用户选择保留密码
            // The only caller, onResponse, passes false, so the else branch runs from this
            // activity and the stored password is set to empty.
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO,"password", findViewById<EditText>(R.id.et_password).text.toString()) // 记住密码到本地
            else
            SharedPrefsUtil().putValue(this, AppConfigUtil.USERINFO,"password", "") // 不保存密码


    }

    override fun onResume() {
        super.onResume()
        UMGameAgent.onResume(this)
        // The badge is refreshed each time the activity returns to the foreground, so a readStatus
        // changed elsewhere shows up here.
        initview()

    }

    private fun initview() {
        // A readStatus of 0 hides the badge. Any other value shows it with the number as text,
        // e.g. 3 shows "3".
        if(getUserInfoInt("readStatus")==0){
            tongzhitishi.visibility= View.GONE

        }else{
            tongzhitishi.visibility= View.VISIBLE
            data.text=getUserInfoInt("readStatus").toString()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with UMGameAgent.onResume so the analytics session covers only the time this
        // activity is in the foreground.
        UMGameAgent.onPause(this)

    }

}

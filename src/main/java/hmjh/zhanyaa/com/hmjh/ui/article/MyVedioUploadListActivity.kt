/*
 * Lists the current user's unfinished video uploads from the local store. The user can start or
 * resume them through a background service, select and delete them, and toggle a per-user Wi-Fi
 * upload preference. EventBus events and local calls post message codes to a main-thread Handler,
 * which switches between the empty view and the list, reloads the data, or updates the title.
 * mList is the adapter's data and the source for selection, while checkedList holds the selected
 * records that drive the title and deletion. userId must be read before initView, because the
 * preference key is built from it.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent
import hmjh.zhanyaa.com.hmjh.model.MyVedioUploadListEvent
import hmjh.zhanyaa.com.hmjh.model.MyVedioUploadListServiceEvent
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.aliyunupload.UIDisplayer
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.dialog.ShowErrorDialog
import hmjh.zhanyaa.com.hmjh.view.HeadBar

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import org.greenrobot.eventbus.EventBus

class MyVedioUploadListActivity : BaseActivity(), View.OnClickListener {

    private var context: Context = this
    /**
     * Select-all state; the adapter clears it when a single row is unchecked.
     */
    internal var isAll = false
    /**
     * Read by the adapter on every bind to choose between the control icon and the selection icon.
     */
    internal var isEdit = false
    var userId = "0"
    /**
     * Mirrors the stored Wi-Fi switch value so each tap knows which way to flip it.
     */
    private var allStartUpload = false
    var item: VedioArtificle? = null
    /**
     * This same instance is handed to the adapter, so adapter positions index straight into it.
     */
    internal var mList: MutableList<VedioArtificle> = ArrayList()
    internal var checkedList: MutableList<VedioArtificle> = ArrayList()

    companion object {
        // Holds the most recently created instance; it is set in onCreate.
        var myVedioUploadListActivity: Activity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // The stored id is read as a number, defaulting to 0, and turned into a string that
        // prefixes the per-user preference key.
        userId = SharedPrefsUtil().getValue(context, AppConfigUtil.USERINFO, "userId", 0).toString() + ""
        setContentView(R.layout.activity_my_vedio_upload_list)
        myVedioUploadListActivity = this;
        initView()
        getList()

    }

    /**
     * "no_data" shows the empty view and "refresh_data" reloads the list; any other tag is
     * ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN, sticky = false, priority = 0)
    fun Event(event: MyVedioUploadListEvent) {

        if (event.tag.equals("no_data")) {
            handler.sendEmptyMessage(0)
        } else if (event.tag.equals("refresh_data")) {
            LogUtils.e("zp", "刷新页面")
            handler.sendEmptyMessage(2)
        }
    }

    @SuppressLint("HandlerLeak")
    var handler = object : Handler() {
        // Message codes: 0 shows the empty image and hides the list, header button and bottom bar;
        // 1 shows the list with mList; 2 reloads from the store; 3 refreshes the title. The super
        // call runs first, so any callback or handleMessage runs before this switch.
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            if (msg!!.what == 0) {
                findViewById<ImageView>(R.id.empty_img).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
                findViewById<HeadBar>(R.id.headBar).findViewById<LinearLayout>(R.id.title_right_ll).visibility = View.GONE//右边按钮
                findViewById<ConstraintLayout>(R.id.need_upload_bottom).visibility = View.GONE//底部
            } else if (msg!!.what == 1) {


                findViewById<ImageView>(R.id.empty_img).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
                findViewById<HeadBar>(R.id.headBar).findViewById<LinearLayout>(R.id.title_right_ll).visibility = View.VISIBLE//右边按钮
                adapter.setNewData(mList!!)
            } else if (msg!!.what == 2) {
                // getList itself posts code 0 or 1, so the visible view is switched by a later
                // message.
                getList()
                adapter.notifyDataSetChanged()
            } else if (msg!!.what == 3) {
                setTitle()
            }


        }
    }

    private fun initView() {
        findViewById<HeadBar>(R.id.headBar).headBarOnclick(this)
        findViewById<HeadBar>(R.id.headBar).setRightImgSrc(0)
        findViewById<HeadBar>(R.id.headBar).findViewById<TextView>(R.id.tvRightTitle).setText("编辑")


        if (SharedPrefsUtil().getValue(context, "USERINFO", userId + "wifi_upload", false)) {//是否打开开关
            Glide.with(this).load(R.mipmap.selected).into(findViewById<ImageView>(R.id.switch_wifi))
            allStartUpload = true
        } else {
            allStartUpload = false
            Glide.with(this).load(R.mipmap.selected_no).into(findViewById<ImageView>(R.id.switch_wifi))
        }
        findViewById<LinearLayout>(R.id.is_all_ll).setOnClickListener(this)//全选和不全选
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)//删除
        findViewById<ImageView>(R.id.switch_wifi).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)//列表
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter

    }

    /**
     * Rebuilds mList in place rather than replacing it, which keeps the adapter's reference valid.
     * For example, after every record is deleted the list is empty, code 0 is posted, and the
     * empty image appears.
     */
    private fun getList() {
        mList.clear()
        val findAllUnfinish = VedioActificleController.findAllUnfinish(userId)
        mList.addAll(findAllUnfinish)
        if (mList.size == 0) {
            handler.sendEmptyMessage(0)
        } else {
            handler.sendEmptyMessage(1)
        }
    }

    /**
     * With 3 records selected the title shows the count 3; with none it reverts to the default
     * title.
     */
    fun setTitle() {
        if (checkedList.size == 0) {
            findViewById<HeadBar>(R.id.headBar).setTitle("我的视频")
        } else {
            findViewById<HeadBar>(R.id.headBar).setTitle("已选择${checkedList.size}项")
        }
    }

    /**
     * Created when the activity is constructed; initView attaches it to the RecyclerView.
     */
    var adapter: BaseQuickAdapter<VedioArtificle, BaseViewHolder> = MyVedioUploadAdapter(this@MyVedioUploadListActivity, R.layout.adapter_upload_vedio_item)
    fun FormetFileSize(fileS: Float): Double { //保留两位小数
        val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
        val fileSizeString = df.format(fileS).toDouble()
        return fileSizeString
    }


    fun startUpload(item: VedioArtificle) {
        // The service is started only when no running service has exactly this class name; the
        // record travels as JSON in the "item" extra.
        var isRun = isServiceRunning(".ui.article.MyVedioUploadListService")
        if (!isRun) {
            val intent = Intent(context, MyVedioUploadListService::class.java)
            val UIDisplayer = UIDisplayer(adapter, context)//初始化监听
            intent.putExtra("item", GsonUtils.toJson(item))
            startService(intent)
        }
    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.is_all_ll -> {
                goAll()
            }
            // Toggling edit mode flips the header label and the bottom bar, and clearStatus drops
            // any selection in both directions.
            R.id.tvRight -> {
                if (isEdit) {
                    findViewById<HeadBar>(R.id.headBar).findViewById<TextView>(R.id.tvRightTitle).setText("编辑")
                    findViewById<ConstraintLayout>(R.id.need_upload_bottom).visibility = View.GONE//底部
                    isEdit = false
                } else {
                    findViewById<HeadBar>(R.id.headBar).findViewById<TextView>(R.id.tvRightTitle).setText("取消")
                    findViewById<ConstraintLayout>(R.id.need_upload_bottom).visibility = View.VISIBLE//底部
                    isEdit = true
                }
                clearStatus()

            }
            R.id.tv_delete -> {
                // The dialog opens only when at least one record is selected.
                if (checkedList.size > 0) {
                    showDeleteDialog()
                } else {
                    ToastUtils.showShort("请选择需要删除的选项")
                }
            }
            // Each tap persists the new value under the per-user key; turning it on also posts
            // "all_upload11" to the upload service.
            R.id.switch_wifi -> {
                if (allStartUpload) {
                    Glide.with(this).load(R.mipmap.selected_no).into(findViewById<ImageView>(R.id.switch_wifi))
                    SharedPrefsUtil().putValue(context, "USERINFO", userId + "wifi_upload", false)
                    allStartUpload = false

                } else {
                    Glide.with(this).load(R.mipmap.selected).into(findViewById<ImageView>(R.id.switch_wifi))
                    SharedPrefsUtil().putValue(context, "USERINFO", userId + "wifi_upload", true)
                    allStartUpload = true
                    val myVedioUploadListServiceEvent=MyVedioUploadListServiceEvent()
                    myVedioUploadListServiceEvent.tag="all_upload11"
                    EventBus.getDefault().post(myVedioUploadListServiceEvent)

                }
            }
            R.id.rl_finish -> {
                finish()
            }
        }
    }

    /**
     * The first tap marks every record and copies all of mList into checkedList; the next tap
     * clears everything through clearStatus.
     */
    private fun goAll() {

        if (!isAll) {
            Glide.with(this).load(R.mipmap.chooseed).into(findViewById<ImageView>(R.id.is_all))
            isAll = true
            checkedList.clear()
            checkedList.addAll(mList)
            var size = mList.size
            for (i in 0 until size) {
                mList.get(i).isChecked = true
            }
            adapter.notifyDataSetChanged()
            setTitle()
        } else {
            Glide.with(this).load(R.mipmap.circle_choose).into(findViewById<ImageView>(R.id.is_all))
            clearStatus()
        }
    }

    private fun clearStatus() {
        isAll = false
        // Removes every mList entry from checkedList rather than clearing it, and then unmarks
        // each record.
        checkedList.removeAll(mList)
        var size = mList.size
        for (i in 0 until size) {
            mList.get(i).isChecked = false
        }
        Glide.with(this).load(R.mipmap.circle_choose).into(findViewById<ImageView>(R.id.is_all))
        setTitle()
        adapter.notifyDataSetChanged()
    }


    private fun isServiceRunning(className: String): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for every running service and returns true on the first class-name match; a null or
        // empty list gives false.
        val serviceList = activityManager.getRunningServices(Integer.MAX_VALUE)
        return if (null == serviceList || serviceList.size == 0) {
            false
        } else {
            for (runningServiceInfo in serviceList) {
                val servceName = runningServiceInfo.service
                if (className == servceName.className) {
                    return true
                }
            }
            false
        }
    }


    /**
     * Sets a square size of 37dp when big and 22dp otherwise.
     */
    private fun setImgSize(imgeView: ImageView, isBig: Boolean) {
        val para = imgeView.layoutParams
        if (isBig) {
            para.height = dip2px(context, 37f)
            para.width = dip2px(context, 37f)
        } else {
            para.height = dip2px(context, 22f)
            para.width = dip2px(context, 22f)
        }
        imgeView.layoutParams = para

    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 37dp at density
        // 1.5 gives 55.5 + 0.5 = 56px.
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun showDeleteDialog() {
        val dialog = BaseTwoDialog(context)
        dialog.setTitle("确认删除这些视频吗")
                .setLeft("取消")
                .setRight("确认")
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    // Posts "stop_upload_delete" to the service before deleting the checked
                    // records from the store, then reloads the list, clears the selection and
                    // title, and posts "add_vedio_article" for the article list.
                    override fun onClickContinue() {
                        //删除 停止上传 调用删除的接口
                        val event = MyVedioUploadListServiceEvent()
                        event.tag = "stop_upload_delete"
                        EventBus.getDefault().post(event)
                        VedioActificleController.deleteList(checkedList)
                        getList()
                        checkedList.clear()
                        setTitle()
                        var myArticleListEvent = MyArticleListEvent()
                        myArticleListEvent.tag = "add_vedio_article"
                        EventBus.getDefault().post(myArticleListEvent)
                    }

                    override fun onClickChoose() {
                    }
                })
                .show()
    }

    /**
     * Confirming proceeds with the same startUpload used on Wi-Fi; the other button does nothing.
     */
    fun is4GDialog(item: VedioArtificle) {
        val dialog = BaseTwoDialog(context)
        dialog.setTitle("确认使用2G/3G/4G\n移动网络上传")
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickContinue() {
                        startUpload(item)
                    }

                    override fun onClickChoose() {
                    }
                })
                .show()
    }

    fun showErrorDialog(item: VedioArtificle, postion: Int, progressBar: ProgressBar, tvSize: TextView, tvControl: ImageView, tvStatus: TextView) {
        val dialog = ShowErrorDialog(context)
        dialog.setOnClickListener(object : ShowErrorDialog.DialogOnClickListener {
            // This choice opens the edit screen with the record as JSON and isEdit set to true,
            // while the continue button retries the upload.
            override fun onClickChoose() {
                startActivity(Intent(this@MyVedioUploadListActivity, MyArticleVedioAddActivity::class.java).putExtra("item", GsonUtils.toJson(item)).putExtra("isEdit", true))
            }

            override fun onClickContinue() {
                startUpload(item)
            }
        }).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so that events stop reaching this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this)
    }
}

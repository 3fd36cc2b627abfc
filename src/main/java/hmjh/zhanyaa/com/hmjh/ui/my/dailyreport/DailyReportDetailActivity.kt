/*
 * Shows the detail of one daily report and lets its author delete it. onCreate reads the report
 * ids from the intent and sets up the image grid. Each onResume posts those ids to the detail
 * endpoint, unless isKeepStatus is set. onResponse tells the detail reply from the delete reply by
 * URL. A successful detail reply stores mData and fills the screen through setInfo and then
 * setData. Delete runs through a confirmation dialog, posts with the loaded mData, and closes the
 * screen when the server answers with code "200".
 */
package hmjh.zhanyaa.com.hmjh.ui.my.dailyreport

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.AuditRecordAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.CheckDetailModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.PublicReportModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.MyUtils
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.daily_report_detail.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class DailyReportDetailActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack, EasyPermissions.PermissionCallbacks {
    /**
     * Stays null until the first successful detail reply. postDelet and setInfo dereference it
     * with !!, so both rely on a load having finished first.
     */
    private var mData: CheckDetailModel? = null
    /**
     * Both ids are Int extras stored as strings. A missing extra becomes "0".
     */
    private var consensusId = ""
    private var reporter = ""
    private var auditId = ""
    private var xinXiType = 0
    private var mAuditRecordAdapter: AuditRecordAdapter? = null
    private var content = ""
    /**
     * Set to true just before the file picker opens, so that returning from the picker does not
     * trigger another detail request in onResume.
     */
    private var isKeepStatus = false
    private  var areaType: String = ""
    /**
     * Backs adapterImg. An entry whose url is null or empty is the "add" placeholder tile; every
     * other entry is a picked file.
     */
    var listImg: MutableList<FileModel> = ArrayList() //图片路径数据数组
    //图片
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        // A tile without a url shows the add icon and hides the delete button. A tile with a url
        // loads the file image and shows the delete button.
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            if (item.url == null || item.url!!.isEmpty()) {//添加图片标识
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            } else {//图片
                Utils.glideLoadImg(this@DailyReportDetailActivity, R.mipmap.music_default, item.url, helper.getView(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
            }
            // Removing an entry goes through updateTrainImg, so an add placeholder returns once
            // fewer than three entries remain.
            helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                listImg.remove(item)
                updateTrainImg()
            }
        }
    }
    /**
     * Shows the report's attachment URLs in the three-column grid. An empty string gets no image
     * load, so its cell keeps the layout's default look.
     */
    private val imageAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            if (item != null && item.isNotEmpty()) {
                Utils.glideLoadImg(mContext, R.mipmap.music_default, item, helper.getView(R.id.item_iv_image))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.daily_report_detail)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Because this check runs on every resume, the detail is fetched again each time the
        // screen comes back, such as after another screen closes, except right after the picker
        // opens.
        if (!isKeepStatus) {
            getopinionDetail()
        }

    }

    private fun initView() {
        LinearLayoutManager(this).orientation = LinearLayoutManager.VERTICAL
        common_title_back_iv.setOnClickListener { finish() }
        common_title_tv.text = "日常上报详情"
        areaType=getUserInfo("areaType")
        consensusId = intent.getIntExtra("consensusId", 0).toString()
        auditId = intent.getIntExtra("auditId", 0).toString()
        xinXiType = intent.getIntExtra("xinXiType", 0)
        reporter = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "name", "")
        // Three columns with spacing from SpaceItemDecoration(3, 8).
        ord_rlv_images.layoutManager = GridLayoutManager(this, 3)
        ord_rlv_images.addItemDecoration(SpaceItemDecoration(3, 8))
        ord_rlv_images.adapter = imageAdapter
    }

    /**
     * Tapping a tile that has a url opens the viewer over all tiles with urls, passing position i
     * - 1. Tapping the placeholder goes to cameraTask.
     */
    private fun adapterOnItemClick() {
        //跳转文件预览
        adapterImg.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, i ->
            if (listImg[i].url != null && listImg[i].url!!.isNotEmpty()) {
                val list = ArrayList<String>()
                for (item in listImg) {
                    if (item.url != null && item.url!!.isNotEmpty()) {
                        list.add(item.url.toString())
                    }
                }
                Utils.gotoBigImage(this, list, i - 1)
            } else {
                cameraTask()
            }
        }
    }

    /**
     * 返回图片数据更新
     */
    fun updateTrainImg() {
        // A placeholder is appended only while the list holds fewer than 3 entries. For example,
        // two files gain a third add tile, and three files gain none.
        if (listImg.size < 3 && !listImg.contains(FileModel(0, ""))) {
            listImg.add(FileModel(0, ""))
        }
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
    }

    /***** 动态权限Start ****/

    val RC_CAMERA_PERM = 123
    private var type = ""

    /**
     * 123 equals RC_CAMERA_PERM. Once that request is granted, EasyPermissions calls this method
     * again, so the picker opens without a second tap.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isKeepStatus = true
            //选择所有类型的文件
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 1)
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                this, "打开文件权限",
                RC_CAMERA_PERM, Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result is what lets EasyPermissions run the @AfterPermissionGranted
        // method and the two callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /***** 动态权限End ****/

    /**
     * 获取上报日常回复详情
     */
    private fun getopinionDetail() {
        // The reply comes back through onResponse, matched by the PUBLICREVIEDETAILLIST_DAY URL.
        val params = LinkedHashMap<String, String>()
        params["auditId"] = auditId
        params["consensusId"] = consensusId


        val okCallBack = MyOkHttpUtil(this)
        val url = HttpUrl.PUBLICREVIEDETAILLIST_DAY
        okCallBack.doPost(url, params, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCopy -> {
                MyUtils.copyText(this, this.tvUrl.text.toString())
                ToastUtils.showShort("复制成功")
            }
            R.id.llUreCopy -> {
                Utils.goToUrl(this, this.tvUrl.text.toString().trim())

            }
            R.id.title_right_ll -> {
                //删除此条回复
                showDeletDialog()
            }
        }
    }

    private fun showDeletDialog() {
        // Only the right button deletes. The left button just closes the dialog.
        BaseTwoDialog(this)
            .setTitle("确认要删除吗？")
            .setLeft("取消")
            .setRight("确认")
            .setRightColor(resources.getColor(R.color.color_red))
            .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                override fun onClickChoose() {
                }

                override fun onClickContinue() {
                    postDelet()
                }
            })
            .show()
    }

    /**
     * 删除日常上报
     */
    private fun postDelet() {
        val params = LinkedHashMap<String, Any>()
        params["auditId"] = auditId
        // mData!! holds because the delete button only gets its click listener in setData, which
        // runs after the detail has loaded.
        params["consensusId"] = mData!!.consensusId

        val okCallBack = MyOkHttpUtil(this)
        val url = HttpUrl.DELETE_PUBLIC_DAY

        okCallBack.doPost(url, params, this)
    }

    /**
     * Replies are routed by whether the request URL contains each endpoint. A result code other
     * than "200" is ignored without any message, and a missing resultInfo throws.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.PUBLICREVIEDETAILLIST_DAY)) {
            val fromJson = Gson().fromJson<CheckDetailModel>(json, CheckDetailModel::class.java)
            if (fromJson.resultInfo!!.resultCode.equals("200")) {
                mData = fromJson.data
                setInfo()
            }
        } else if (url.contains(HttpUrl.DELETE_PUBLIC_DAY)) {
            val fromJson = Gson().fromJson<PublicReportModel>(json, PublicReportModel::class.java)
            if (fromJson.resultInfo!!.resultCode.equals("200")) {
                finish()
            }
        }
    }

    private fun setInfo() {

        // Fills the title, content, attachments, time, author, link row, level label and delete
        // button from mData, then hands the author check to setData.
        val attachment = mData!!.attachment
        tv_opinion_detail_title.text = mData!!.title.toString()
        this.content = mData!!.content.toString()
        tv_opinion_webView_content.text = content
        if (attachment != null && attachment.isNotEmpty()) {
            // attachment is a comma-separated URL list. Empty pieces, as from "a.jpg,,b.jpg", stay
            // in the grid list.
            val images = attachment.split(",").toList()
            if (images.isNotEmpty()) {
                //如果有文件则判断有没有点击事件，如果有则要打开文件
                imageAdapter.setNewData(images)
                ll_listImage.visibility = View.VISIBLE
                val photos = ArrayList<ImageItem>()
                for (item in images) {
                    // photos drops the empty pieces, so its positions can fall behind those in
                    // images.
                    if ("" == item) continue
                    val image = ImageItem()
                    image.path = item
                    photos.add(image)
                }
                imageAdapter.setOnItemClickListener { _, _, i ->
                    val imageItems = ArrayList<String>()
                    for (item in photos) {
                        if (item.path != null && item.path!!.isNotEmpty()) {
                            imageItems.add(item.path.toString())
                        }
                    }
                    // The start index counts non-empty entries before the tapped cell. For images
                    // [a, "", b], tapping i=2 counts 1, which is b's position in imageItems.
                    Utils.gotoBigImage(this, imageItems, images.take(i).count { it.isNotEmpty() })
                }
            }
        }
        tv_opinion_detail_addTime.text = mData!!.addTime.toString()
        tv_opinion_detail_authorName.text = mData!!.authorName.toString()
        // The link row and its click listener appear only for a non-empty url. Tapping the row
        // opens the trimmed link.
        if (mData!!.url != null && mData!!.url!!.isNotEmpty()) {
            llUreCopy.visibility = View.VISIBLE
            llUreCopy.setOnClickListener(this)
            tvUrl.text = mData!!.url.toString()
        } else {
            llUreCopy.visibility = View.GONE
        }
        // The delete button is shown here for every report, and setData then hides it when the
        // current user is not the author.
        title_right_ll.visibility = View.VISIBLE
        tv_common_dataRight.text = "删除"
        iv_common_icon.visibility = View.GONE
        iv_common_add.setImageResource(R.mipmap.right_delete)
        // Level 1 is shown as an ordinary report in orange. Any other value is shown as urgent in
        // red.
        if (mData!!.level == 1) {
            tv_opinion_detail_veryState.setText("普通日常上报")
            tv_opinion_detail_veryState.setTextColor(Color.parseColor("#FA8804"))
        } else {
            tv_opinion_detail_veryState.setText("紧急日常上报")
            tv_opinion_detail_veryState.setTextColor(Color.parseColor("#FA0404"))
        }
        setData()
    }

    /**
     * Compares authorId with the stored userId as a string. Only on a match does the delete button
     * stay visible and get its click listener.
     */
    private fun setData() {
        //只有作者本人可以删除
        if (mData!!.authorId ==
            getUserInfoInt("userId").toString()) {//本人
            title_right_ll.visibility = View.VISIBLE
            title_right_ll.setOnClickListener(this)
        } else {//别人的
            title_right_ll.visibility = View.GONE
        }
    }
}

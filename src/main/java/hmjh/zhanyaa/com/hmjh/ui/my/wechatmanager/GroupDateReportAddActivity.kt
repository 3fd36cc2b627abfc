/*
 * Shows a form for reporting or editing a WeChat group's data (name, total user count, owner, two
 * admins and a grid of pictures) and sends it to the server. Without a "groupId" extra it creates
 * a new record; with one it loads that record, fills the fields and allows saving changes or
 * deleting it. Pictures live in listImg, which adapterImg displays, and a FileModel with fileId 0
 * serves as a trailing "add" tile. Picked images are uploaded one by one, and each returned file
 * is inserted just before that tile. Text watchers and image changes call btnEnabled, and every
 * network reply arrives in onResponse, where it is routed by its URL.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.lzy.imagepicker.bean.ImageItem
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.WeChatDetailModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_group_date_report_add.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

class GroupDateReportAddActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener,
    EasyPermissions.PermissionCallbacks {
    /**
     * Each of these flags is true while its field holds non-blank text after trimming; edtChange
     * sets them and btnEnabled reads them.
     */
    var groupNameFilled = false
    private var imgFilled = false
    var isuserCount = false
    var isowner = false

    /**
     * Holds the grid's data, ending with a placeholder whose fileId is 0. Whenever this reference
     * is reassigned it must be handed to adapterImg again, or deletes and inserts will touch a
     * list the adapter no longer shows.
     */
    var listImg: MutableList<FileModel> = mutableListOf()
    /**
     * Passed to the album picker as the most images one pick may return; it does not cap the total
     * across several picks.
     */
    private val maxNum = 9


    /**
     * Wires the views, picks create or edit mode from the intent, then binds the image grid and
     * attaches watchers to all five text fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_date_report_add)
        btnSaveTrain.setOnClickListener(this)
        crame = CrameUtils()
        title_back_iv.setOnClickListener(this)
        ivRight.setOnClickListener(this)
        // In create mode the grid starts with only the add tile. In edit mode the list stays empty
        // until the detail reply arrives and updateTrainImg adds the tile, so the grid is blank at
        // first.
        if (!intent.hasExtra("groupId")) {
            listImg.add(FileModel(0, ""))
            title_tv.text = "上报统筹微信群数据"
            ivRight.visibility = View.GONE
        } else {
            title_tv.text = "编辑统筹微信群数据"
            ivRight.visibility = View.VISIBLE
            getGroupInfo()
        }
        // Four columns, so the add tile wraps to a new row after every four images.
        recycler.layoutManager = GridLayoutManager(this, 4)
        recycler.addItemDecoration(SpaceItemDecoration(4, 4))
        adapterImg.setNewData(listImg)
        recycler.adapter = adapterImg
        adapterOnItemClick()
        edtChange(et_groupname)
        edtChange(edt_usercount)
        edtChange(et_owner)
        edtChange(et_admin1)
        edtChange(et_admin2)
    }

    /**
     * Requests the group detail by the "groupId" extra; the reply is handled in the
     * GETWECHATGROUPDETAIL branch of onResponse.
     */
    private fun getGroupInfo() {
        val maps = LinkedHashMap<String, Any>()
        maps.put("groupId", intent.getStringExtra("groupId"))

        MyOkHttpUtil(this)
            .doPost(HttpUrl.GETWECHATGROUPDETAIL, maps, this)
    }

    /**
     * Called only from the confirm action of the delete dialog; the reply closes the screen on
     * code "200".
     */
    private fun delGroup() {
        val maps = LinkedHashMap<String, Any>()
        maps.put("groupId", intent.getStringExtra("groupId"))

        MyOkHttpUtil(this)
            .doPost(HttpUrl.DELETEGROUP, maps, this)
    }

    /**
     * A tap on the add tile starts the permission check and picker. A tap on an image opens the
     * preview screen with every uploaded picture.
     */
    private fun adapterOnItemClick() {
        adapterImg.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                if (listImg[position].fileId == 0)
                    cameraTask()
                else {
                    val imgLst = ArrayList<ImageItem>()
                    // Skips the add tile, whose url is empty, so the preview only receives real
                    // images.
                    for (img in listImg) {
                        if (img.url == "")
                            continue
                        val item = ImageItem()
                        item.path = img.url
                        imgLst.add(item)
                    }

                    val intent = Intent(
                        this@GroupDateReportAddActivity,
                        MyImagePreviewActivity::class.java
                    )
                    intent.putExtra(
                        "extra_image_items",
                        imgLst as java.io.Serializable
                    )
                    // Passes the adapter position unchanged. Because the add tile is always last,
                    // the position of any real image equals its index in imgLst.
                    intent.putExtra(
                        "selected_image_position", position
                    )

                    intent.putExtra(
                        "extra_from_items", true
                    )

                    this@GroupDateReportAddActivity.startActivity(
                        intent
                    )
                }


            }
        }
    }


    /**
     * Replaces listImg with the server's picList and appends the add tile. The list is then handed
     * back to the adapter so that later deletes and uploads modify the list it shows.
     */
    private fun updateTrainImg(lst: List<FileModel>?) {
        listImg = lst as MutableList<FileModel>
        listImg.add(FileModel(0, ""))
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }


    /**
     * Sends one local file path; the FILEUPLOAD branch of onResponse gets the assigned id and url.
     */
    private fun uploadFile(fileUrl: String) {
        MyOkHttpUtil(this)
            .doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    /**
     * Builds the create request. picList holds only real file ids, because the add tile is dropped
     * by its zero id; for example, images 17 and 23 plus the tile give [17, 23].
     */
    private fun submitGroupInfo() {
        val groupName = et_groupname.text.toString().trim()
        val userCount = edt_usercount.text.toString().trim()
        val owner = et_owner.text.toString().trim()
        val admin1 = et_admin1.text.toString().trim()
        val admin2 = et_admin2.text.toString().trim()
        val picList = ArrayList<Int>()
        for (pic in listImg) {
            if (pic.fileId != 0)
                picList.add(pic.fileId)
        }
        val maps = LinkedHashMap<String, Any>()
        maps.put("admin1", admin1)
        maps.put("admin2", admin2)
        maps.put("groupName", groupName)
        maps.put("groupType", "2")
        maps.put("owner", owner)
        maps.put("picList", picList)
        maps.put("totalUserCount", userCount)
        MyOkHttpUtil(this)
            .doPost(HttpUrl.CREATEWECHATGROUP, maps, this)
    }

    /**
     * Builds the same body as submitGroupInfo plus "groupId", and posts it to the change endpoint.
     */
    private fun modifyGroupInfo() {
        val groupName = et_groupname.text.toString().trim()
        val userCount = edt_usercount.text.toString().trim()
        val owner = et_owner.text.toString().trim()
        val admin1 = et_admin1.text.toString().trim()
        val admin2 = et_admin2.text.toString().trim()
        val picList = ArrayList<Int>()
        for (pic in listImg) {
            if (pic.fileId != 0)
                picList.add(pic.fileId)
        }
        val maps = LinkedHashMap<String, Any>()
        maps.put("admin1", admin1)
        maps.put("admin2", admin2)
        maps.put("groupId", intent.getStringExtra("groupId"))
        maps.put("groupName", groupName)
        maps.put("groupType", "2")
        maps.put("owner", owner)
        maps.put("picList", picList)
        maps.put("totalUserCount", userCount)
        MyOkHttpUtil(this)
            .doPost(HttpUrl.CHANGEWECHATGROUP, maps, this)
    }

    /**
     * Recomputes the matching flag after every edit and refreshes the button.
     */
    private fun edtChange(edt: EditText) {
        edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val filled = s.toString().trim().length > 0
                // The two admin fields have watchers but no flag, so they are optional and only
                // trigger a recheck.
                when (edt.id) {
                    R.id.et_groupname -> groupNameFilled = filled
                    R.id.edt_usercount -> isuserCount = filled
                    R.id.et_owner -> isowner = filled
                }
                btnEnabled()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Enables the save button and switches its background only when all four conditions hold;
     * otherwise it is disabled and greyed.
     */
    fun btnEnabled() {
        // The add tile is counted in the size, so a size above 1 means at least one real image:
        // for example, [image, tile] has size 2 and passes.
        imgFilled = listImg.size > 1
        if (groupNameFilled && imgFilled && isuserCount && isowner) {
            btnSaveTrain.isEnabled = true
            btnSaveTrain.setBackgroundResource(R.drawable.bg_all_red)
        } else {
            btnSaveTrain.isEnabled = false
            btnSaveTrain.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }


    /**
     * Declared after listImg so that list is already initialised when it is passed to the
     * constructor.
     */
    private val adapterImg =
        object :
            BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
            override fun convert(helper: BaseViewHolder, item: FileModel) {

                // The add tile shows the plus icon and hides the delete button; real images load
                // their url through Glide.
                if (item.fileId == 0) {
                    helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                    helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
                } else {
                    
                    Glide.with(this@GroupDateReportAddActivity).load(item.url)
                        .into(helper.getView<ImageView>(R.id.ivAdd))


                    helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE

                    helper.getView<ImageView>(R.id.ivDel).setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View) {
                            // Removes the image from the shared list, makes sure an add tile
                            // remains, then redraws and rechecks the button.
                            listImg.remove(item)
                            if (!listImg.contains(FileModel(0, ""))) {
                                listImg.add(FileModel(0, ""))
                            }
                            notifyDataSetChanged()
                            btnEnabled()
                        }
                    })
                }

            }
        }

    /**
     * Dispatches on which endpoint the URL contains. Any reply whose code is not "200" is ignored,
     * except for the toast that the save and delete replies always show.
     */
    override fun onResponse(json: String, url: String) {
        when {
            url.contains(HttpUrl.FILEUPLOAD) -> {
                val fm = Gson().fromJson<FileModel>(json, FileModel::class.java)
                if (fm.resultInfo!!.resultCode == "200") {
                    //删除倒数第一
                    val item = listImg[listImg.size - 1]
                    listImg.removeAt(listImg.size - 1)
                    listImg.add(FileModel(fm.data!![0].fileId, fm.data!![0].url))
                    listImg.add(item)
                    adapterImg.notifyDataSetChanged()
                    // The button is rechecked here only when the list has more than one item and
                    // its first item is a real image.
                    if (listImg.size != 1 && listImg[0].fileId != 0) {
                        btnEnabled()
                    }
                }

            }
            // Both save endpoints share this branch; the server message is shown, and on success
            // the screen closes.
            url.contains(HttpUrl.CREATEWECHATGROUP) || url.contains(HttpUrl.CHANGEWECHATGROUP) -> {
                val entity = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
                toast(entity.resultInfo!!.resultMsg.toString())
                if (entity.resultInfo!!.resultCode == "200") {
                    finish()
                }
            }
            url.contains(HttpUrl.GETWECHATGROUPDETAIL) -> {
                val entity =
                    Gson().fromJson<WeChatDetailModel>(json, WeChatDetailModel::class.java)
                // Fills the form from the detail. Each setText fires the watchers, so the flags
                // are set without extra code before updateTrainImg rechecks the button.
                if (entity.resultInfo!!.resultCode == "200") {
                    val wechatModel = entity.data
                    et_groupname.setText(wechatModel!!.groupName)
                    edt_usercount.setText(wechatModel.totalUserCount.toString())
                    et_owner.setText(wechatModel.owner)
                    et_admin1.setText(wechatModel.admin1)
                    et_admin2.setText(wechatModel.admin2)

                    updateTrainImg(wechatModel.picList)

                }
            }
            url.contains(HttpUrl.DELETEGROUP) -> {
                val entity = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
                toast(entity.resultInfo!!.resultMsg.toString())
                if (entity.resultInfo!!.resultCode == "200") {
                    finish()
                }
            }
        }
    }

    /**
     * Back closes the screen. Save chooses create or change by the same "groupId" test used in
     * onCreate. The right icon asks for confirmation before deleting.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> {
                finish()
            }
            R.id.btnSaveTrain -> {
                if (!intent.hasExtra("groupId")) {
                    submitGroupInfo()
                } else {
                    modifyGroupInfo()
                }
            }
            R.id.ivRight -> {
                QMUIDialog.MessageDialogBuilder(this)
                    .setMessage("确定要删除此数据吗？")
                    .addAction("确定删除") { dialog, _ ->
                        delGroup()
                        dialog.dismiss()
                    }
                    .addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }
    }


    //相册请求码
    val RC_CAMERA_PERM = 123

    /**
     * The annotation's code matches RC_CAMERA_PERM, so EasyPermissions calls this method again
     * once the requested permissions are granted. That reopens the picture dialog without another
     * tap.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() =
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {

            //显示拍照弹框
            showTakePictureDialog()
        } else {//没有打开相册或拍照权限，申请权限
            // Results come back through onRequestPermissionsResult, which forwards them to
            // EasyPermissions.
            EasyPermissions.requestPermissions(
                this,
                "打开相册权限",
                RC_CAMERA_PERM,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }


    /**
     * The top action opens the camera and the bottom action opens the album; both return through
     * onActivityResult.
     */
    private fun showTakePictureDialog() {
        ChoosePictureVedioDialog(this)
            .setTop("拍照")
            .setBottom("相册")
            .setOnClickListener(
                object : ChoosePictureVedioDialog.DialogOnClickListener {
                    override fun onClickPicture() {
                        SelectPictureUtil.pictureCamera(this@GroupDateReportAddActivity)
                    }

                    override fun onClickVedio() {

                        // Lets the album return up to maxNum items in one pick.
                        SelectPictureUtil.pictureAlbum(this@GroupDateReportAddActivity, maxNum)
                    }

                    override fun onClickCancel() {

                    }
                }
            )
            .show()
    }
    private lateinit var crame: CrameUtils

    /**
     * The forwarding step is required for the annotated cameraTask to run again after a grant.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
    /**
     * Handles both camera and album results. A cancelled or empty result produces an empty or null
     * list, and nothing is uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Starts one upload per selected file using its compressed path; each reply inserts
            // its own image, so images are ordered by reply, not by selection.
            if (selectList != null && selectList.isNotEmpty()) {
                for (media in selectList) {
                    uploadFile(media.compressPath)
                }
            }
        }

    }
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {
        // EasyPermissions handles the request result.
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {
    }


}

/*
 * A single screen either creates a new group record or edits an existing one, depending on whether
 * the launching Intent carries a "groupId" extra. Edit mode first fetches the record, fills the
 * form and builds the image grid from the returned picture list. Add mode starts with an empty
 * form and a grid holding only the add tile. Every network call reports back through onResponse,
 * which tells the calls apart by URL. Picked or captured photos are uploaded one by one and joined
 * to listImg. The save button stays disabled until the required text fields are filled and the
 * grid holds at least one image.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.lzy.imagepicker.bean.ImageItem
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.WeChatDetailModel
import hmjh.zhanyaa.com.hmjh.model.WeChatModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

/**
 * Implements OkCallBack.MyCallBack so that all requests (detail, create, change, delete, upload)
 * share one onResponse, and EasyPermissions.PermissionCallbacks so permission results go through
 * EasyPermissions.
 */
class AddOrRegGroupDataActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    private var crame: CrameUtils? = null
    /**
     * Upper bound on the household count shown in edit mode, read from the "homeTotal" extra; 0
     * means no bound.
     */
    private var homeTotal = 0
    /**
     * These flags are set by the TextWatchers in edtChange and read by btnEnabled.
     */
    var groupNameFilled: Boolean = false
    private var imgFilled: Boolean = false
    var isfamilyCount: Boolean = false
    var isowner: Boolean = false
    var isuserCount: Boolean = false
    /**
     * The grid's backing list; it ends with a FileModel(0, "") add tile, and entries with fileId 0
     * are never sent as pictures.
     */
    var listImg: MutableList<FileModel> = ArrayList() // 显示在界面的 图片list
    /**
     * Sent as groupType; the bottom sheet sets it to 1 (first item) or 3 (second item).
     */
    var groupType = 1

    /**
     * Handed to SelectPictureUtil.pictureAlbum when the album is chosen.
     */
    private val maxNum = 9

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_or_reg_group_data)
        findViewById<Button>(R.id.btnSaveTrain).setOnClickListener(this)
        crame = CrameUtils()
        LayoutInflater.from(this@AddOrRegGroupDataActivity).inflate(R.layout.common_layout, null)
        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_grouptype).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivRight).setOnClickListener(this)

        // The groupId extra selects the mode; onClick checks the same extra to choose between
        // create and change.
        if (!intent.hasExtra("groupId")) {
            listImg.add(FileModel(0, ""))
            findViewById<TextView>(R.id.title_tv).text = "添加数据"

            findViewById<ImageView>(R.id.ivRight).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.title_tv).text = "更新群数据"

            findViewById<ImageView>(R.id.ivRight).visibility = View.VISIBLE
            getGroupInfo()
            areaTypeV()
        }

        // Read after getGroupInfo is posted, but the detail response arrives later, so homeTotal
        // is set before the response handler uses it.
        homeTotal = intent.getIntExtra("homeTotal", 0)
        // In edit mode the type comes only from this extra, not from the fetched detail; it
        // defaults to 1 when the extra is absent.
        groupType = if (intent.hasExtra("groupType"))
            intent.getIntExtra("groupType", 0)
        else
            1

        // Four columns with 4-unit spacing; the add tile takes one cell like any image.
        val layoutManager = GridLayoutManager(this@AddOrRegGroupDataActivity, 4)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(SpaceItemDecoration(4, 4))
        // In edit mode listImg is still empty here, so the grid shows nothing, not even the add
        // tile, until updateTrainImg runs.
        adapterImg.setNewData(listImg)
        findViewById<RecyclerView>(R.id.recycler).setAdapter(adapterImg)

        adapterOnItemClick()

        edtChange(findViewById<EditText>(R.id.et_groupname))
        edtChange(findViewById<EditText>(R.id.edt_familycount))
        edtChange(findViewById<EditText>(R.id.edt_usercount))
        edtChange(findViewById<EditText>(R.id.et_owner))
        edtChange(findViewById<EditText>(R.id.et_admin1))
        edtChange(findViewById<EditText>(R.id.et_admin2))
    }

    /**
     * Only called in edit mode, so add mode always shows the group type picker.
     */
    private fun areaTypeV() {
        // 用户类型为10时隐藏群类别
        if (userType == 10) {
            findViewById<TextView>(R.id.tv_group_type).visibility = View.GONE
            findViewById<TextView>(R.id.tv_grouptype).visibility = View.GONE
        }
    }

    /**
     * Reply is handled by the GETWECHATGROUPDETAIL branch of onResponse.
     */
    private fun getGroupInfo() {
        val params = LinkedHashMap<String, Any>()
        val groupId = intent.getStringExtra("groupId")
        params["groupId"] = groupId

        MyOkHttpUtil(this@AddOrRegGroupDataActivity).doPost(HttpUrl.GETWECHATGROUPDETAIL, params, this)
    }

    /**
     * Only reachable from the delete confirmation dialog; the DELETEGROUP branch of onResponse
     * closes the screen on code "200".
     */
    private fun delGroup() {
        val params = LinkedHashMap<String, Any>()
        val groupId = intent.getStringExtra("groupId")
        params["groupId"] = groupId

        MyOkHttpUtil(this@AddOrRegGroupDataActivity).doPost(HttpUrl.DELETEGROUP, params, this)
    }

    /**
     * 图片列表点击
     */
    private fun adapterOnItemClick() {
        // Tapping the add tile (fileId 0) starts the permission and picture flow; tapping an image
        // opens the preview on the images.
        adapterImg.setOnItemClickListener { adapter, view, i ->
            if (listImg[i].fileId == 0)
                cameraTask()
            else {
                val imgList = ArrayList<ImageItem>()

                // Entries with an empty url, including the add tile, are skipped. Because the tile
                // is last, i still points to the tapped image, e.g. [A, B, tile] with B tapped
                // gives i = 1 and the preview list [A, B].
                for (item in listImg) {
                    //跳过空地址
                    if (item.url.equals(""))
                        continue

                    val image = ImageItem()
                    image.path = item.url
                    imgList.add(image)
                }

                val intent = Intent(this@AddOrRegGroupDataActivity, MyImagePreviewActivity::class.java)
                intent.putExtra("extra_image_items", imgList as Serializable)
                intent.putExtra("selected_image_position", i)
                intent.putExtra("extra_from_items", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Built at construction from the listImg list created above; later reassignments of listImg
     * are pushed in with setNewData.
     */
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            // The add tile shows the plus icon and no delete button; real images load their url
            // through Glide.
            if (item.fileId == 0) {
                helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
            } else {
                Glide.with(this@AddOrRegGroupDataActivity).load(item.url).into(helper.getView<ImageView>(R.id.ivAdd))
                helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
                // Removes this image from listImg, then re-adds the add tile only if it is not
                // found. This check relies on FileModel equality against a fresh FileModel(0, "").
                helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                    listImg.remove(item)
                    if (!listImg.contains(FileModel(0, ""))) {
                        listImg.add(FileModel(0, ""))
                    }
                    notifyDataSetChanged()
                    btnEnabled()
                }
            }
        }
    }

    /**
     * Adopts the server list as listImg, appends the add tile, and re-checks the button. By now
     * the form fields are filled, so all flags are current.
     */
    private fun updateTrainImg(lst: List<FileModel>?) {
        // The cast throws if the detail carries no picture list.
        listImg = lst as MutableList<FileModel>
        listImg.add(FileModel(0, ""))
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }

    /**
     * 文件上传
     *
     * @param fileUrl 文件链接
     */
    private fun uploadFile(fileUrl: String) {
        // The upload reply goes to the FILEUPLOAD branch of onResponse, which adds one image per
        // successful upload.
        MyOkHttpUtil(this@AddOrRegGroupDataActivity).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    private fun submitGroupInfo() {
        val groupName = findViewById<EditText>(R.id.et_groupname).text.toString().trim()
        val familyCount = findViewById<EditText>(R.id.edt_familycount).text.toString().trim()
        val userCount = findViewById<EditText>(R.id.edt_usercount).text.toString().trim()
        val owner = findViewById<EditText>(R.id.et_owner).text.toString().trim()
        val admin1 = findViewById<EditText>(R.id.et_admin1).text.toString().trim()
        val admin2 = findViewById<EditText>(R.id.et_admin2).text.toString().trim()

        // Only real images are sent as file ids; the add tile (fileId 0) is filtered out, so
        // [A(5), B(8), tile] sends [5, 8].
        val idData = ArrayList<Int>()
        for (item in listImg) {
            //过滤最后一个添加图片专用model
            if (item.fileId == 0)
                continue
            idData.add(item.fileId)
        }

        // The counts go out as trimmed strings, not numbers; admin1 and admin2 may be empty since
        // they do not gate the save button.
        val params = LinkedHashMap<String, Any>()

        //放入微信群的一级联系人
        params["admin1"] = admin1
        //放入微信群的二级联系人
        params["admin2"] = admin2
        //微信群名称
        params["groupName"] = groupName
        //放入微信群的户主
        params["owner"] = owner
        //放入的图片
        params["picList"] = idData
        //预计入群户数
        params["totalHomeCount"] = familyCount
        //预计入群人数
        params["totalUserCount"] = userCount
        //群类别
        params["groupType"] = groupType

        MyOkHttpUtil(this@AddOrRegGroupDataActivity).doPost(HttpUrl.CREATEWECHATGROUP, params, this)
    }

    /**
     * Same payload as submitGroupInfo plus groupId, posted to CHANGEWECHATGROUP instead of
     * CREATEWECHATGROUP.
     */
    private fun modifyGroupInfo() {
        val groupName = findViewById<EditText>(R.id.et_groupname).text.toString().trim()
        val familyCount = findViewById<EditText>(R.id.edt_familycount).text.toString().trim()
        val userCount = findViewById<EditText>(R.id.edt_usercount).text.toString().trim()
        val owner = findViewById<EditText>(R.id.et_owner).text.toString().trim()
        val admin1 = findViewById<EditText>(R.id.et_admin1).text.toString().trim()
        val admin2 = findViewById<EditText>(R.id.et_admin2).text.toString().trim()

        val idData = ArrayList<Int>()
        for (item in listImg) {
            //过滤最后一个添加图片专用model
            if (item.fileId == 0)
                continue
            idData.add(item.fileId)
        }

        val params = LinkedHashMap<String, Any>()

        //放入微信群的一级联系人
        params["admin1"] = admin1
        //放入微信群的二级联系人
        params["admin2"] = admin2
        //微信群id
        val groupId = intent.getStringExtra("groupId")
        params["groupId"] = groupId
        //微信群名称
        params["groupName"] = groupName
        //群类别
        params["groupType"] = groupType
        //放入微信群的户主
        params["owner"] = owner
        //放入的图片
        params["picList"] = idData
        //预计入群户数
        params["totalHomeCount"] = familyCount
        //预计入群人数
        params["totalUserCount"] = userCount

        MyOkHttpUtil(this@AddOrRegGroupDataActivity).doPost(HttpUrl.CHANGEWECHATGROUP, params, this)
    }

    /**
     * Each watcher records whether its field holds non-blank text. The admin fields have no flag
     * but still re-run btnEnabled. Calling setText from the detail response also fires these
     * watchers.
     */
    private fun edtChange(edt: EditText) {
        edt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only input counts as empty, matching the trim used when the form is
                // submitted.
                val show = s.toString().trim().isNotEmpty()
                when (edt.id) {
                    R.id.et_groupname -> groupNameFilled = show // 微信群名不为空
                    R.id.edt_familycount -> isfamilyCount = show // 预计加入户数不为空
                    R.id.edt_usercount -> isuserCount = show // 预计加入人数不为空
                    R.id.et_owner -> isowner = show // 户主不为空
                }
                btnEnabled()
            }
        })
    }

    /**
     * Recomputes the image flag from the list size and then turns the save button and its
     * background on or off together.
     */
    fun btnEnabled() {
        // More than one entry means at least one real image besides the add tile: [tile] gives
        // false, [A, tile] gives true.
        imgFilled = listImg.size > 1
        if (groupNameFilled && imgFilled && isfamilyCount && isuserCount && isowner) {
            findViewById<Button>(R.id.btnSaveTrain).isEnabled = true
            findViewById<Button>(R.id.btnSaveTrain).setBackgroundResource(R.drawable.bg_all_red)
        } else {
            findViewById<Button>(R.id.btnSaveTrain).isEnabled = false
            findViewById<Button>(R.id.btnSaveTrain).setBackgroundResource(R.drawable.btn_un_bg)
        }
    }

    /**
     * Responses are routed by url.contains, so each HttpUrl constant must not appear inside
     * another one's URL.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.FILEUPLOAD)) {
            val model = Gson().fromJson(json, FileModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                // Takes off the last entry (the add tile), appends the uploaded file built from
                // the first item of data, and puts the tile back: [A, tile] becomes [A, B, tile].
                val temp = listImg[listImg.size - 1]
                listImg.removeAt(listImg.size - 1)

                //修改为上传成功返回数据
                listImg.add(FileModel((model.data as List<FileModel>)[0].fileId, (model.data as List<FileModel>)[0].url))
                listImg.add(temp)
                adapterImg.notifyDataSetChanged()

                // The button is only re-checked when the first entry is a real image.
                if (listImg.size == 1 || listImg.get(0).fileId == 0) {
                    return
                } else {
                    btnEnabled()
                }
            }
        } else if (url.contains(HttpUrl.CREATEWECHATGROUP) || url.contains(HttpUrl.CHANGEWECHATGROUP)) {
            val model = Gson().fromJson(json, BaseModel::class.java)
            toast(model.resultInfo!!.resultMsg.toString())
            if (model.resultInfo!!.resultCode == "200") {
                finish()
            }
        } else if (url.contains(HttpUrl.GETWECHATGROUPDETAIL)) {
            val model = Gson().fromJson(json, WeChatDetailModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                val weChatModel = model.data as WeChatModel
                findViewById<EditText>(R.id.et_groupname).setText(weChatModel.groupName)

                // 预留可最大户数限制

                val totalCount = weChatModel.totalHomeCount
                // The shown household count is the smaller of the fetched total and homeTotal,
                // unless either is 0, in which case the fetched total is used. For example, 50 and
                // 30 give 30, 20 and 30 give 20, and homeTotal 0 with 50 gives 50.
                var tacitlyCount = homeTotal
                if (homeTotal == 0 || totalCount == 0 || totalCount < homeTotal) tacitlyCount = totalCount
                findViewById<EditText>(R.id.edt_familycount).setText(tacitlyCount.toString())

                findViewById<EditText>(R.id.edt_usercount).setText(weChatModel.totalUserCount.toString())
                findViewById<EditText>(R.id.et_owner).setText(weChatModel.owner)
                findViewById<EditText>(R.id.et_admin1).setText(weChatModel.admin1)
                findViewById<EditText>(R.id.et_admin2).setText(weChatModel.admin2)
                // Called last so btnEnabled sees the flags already set by the setText calls above.
                updateTrainImg(weChatModel.picList)
            }
        } else if (url.contains(HttpUrl.DELETEGROUP)) {
            val model = Gson().fromJson(json, BaseModel::class.java)
            toast(model.resultInfo!!.resultMsg.toString())
            if (model.resultInfo!!.resultCode == "200") {
                finish()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The same button creates or changes, depending on the mode chosen in onCreate.
            R.id.btnSaveTrain -> if (!intent.hasExtra("groupId")) submitGroupInfo() else modifyGroupInfo()
            R.id.title_back_iv -> finish()
            // The delete icon is only visible in edit mode; nothing is sent unless the user
            // confirms.
            R.id.ivRight -> {
                QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("确认要删除吗？")
                        .addAction("确认删除") { dialog, _ ->
                            delGroup()
                            dialog.dismiss()
                        }
                        .addAction("取消") { dialog, _ -> dialog.dismiss() }
                        .show()
            }
            R.id.tv_grouptype -> {
                chooseTypeDialog()
            }
        }
    }

    /**
     * 带cancel按钮的底部列表形式 Dialog
     */
    private fun chooseTypeDialog() {
        // Position 2 (cancel) only dismisses the sheet, leaving groupType and the label unchanged.
        QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("主群")
                .addItem("兴趣群")
                .addItem("取消")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // The label text and groupType are set together so the shown type matches what
                    // is sent.
                    if (position == 0) {
                        findViewById<TextView>(R.id.tv_grouptype).text = "主群"
                        groupType = 1
                    } else if (position == 1) {
                        findViewById<TextView>(R.id.tv_grouptype).text = "兴趣群"
                        groupType = 3
                    }
                }
                .build()
                .show()
    }

    /*--------------- 权限功能 ----------------*/
    val RC_CAMERA_PERM = 123

    /**
     * EasyPermissions runs this method again once the permissions requested with this code are all
     * granted. The value must equal RC_CAMERA_PERM.
     */
    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // Checks camera and write-storage only, while the request below also asks for
        // read-storage.
        if (EasyPermissions.hasPermissions(this@AddOrRegGroupDataActivity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 有权限，做业务逻辑操作
            showTakePictureDialog()
        } else {
            // 没权限，动态申请
            EasyPermissions.requestPermissions(this@AddOrRegGroupDataActivity, "打开相册权限", RC_CAMERA_PERM, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /*
     *  选择拍照或者相册
     */

    private fun showTakePictureDialog() {
        // The top button opens the camera and the bottom one opens the album; results come back
        // through onActivityResult.
        val pictureDiaog = ChoosePictureVedioDialog(this@AddOrRegGroupDataActivity)
        pictureDiaog.setTop("拍照")
        pictureDiaog.setBottom("相册")
        pictureDiaog.setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
            override fun onClickPicture() {
                //进入相机
                SelectPictureUtil.pictureCamera(this@AddOrRegGroupDataActivity)
            }

            override fun onClickVedio() {
                //相册
                SelectPictureUtil.pictureAlbum(this@AddOrRegGroupDataActivity, maxNum)
            }

            override fun onClickCancel() {

            }
        })
        pictureDiaog.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The re-run of cameraTask comes from the annotation, so nothing more is done here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {

    }

    /**
     * Camera and album results are handled alike, through PictureSelector's multiple-result list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PictureConfig.REQUEST_CAMERA || requestCode == PictureConfig.CHOOSE_REQUEST) {
            //图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Each selected item's compressed file is uploaded separately, and each reply adds one
            // image before the add tile.
            if (selectList != null && selectList.size > 0) {
                for (media in selectList) {
                    uploadFile(media.compressPath)
                }
            }
        }
    }
}

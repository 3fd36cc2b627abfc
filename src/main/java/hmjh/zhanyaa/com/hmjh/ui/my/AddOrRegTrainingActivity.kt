/*
 * A form screen that creates a training record, or edits one when a "trainId" extra is present,
 * and posts it to the server. Text watchers and the date and image callbacks keep one flag per
 * required input; btnEnabled enables the save button only when every flag is true. listImg is the
 * shared image state: uploaded files followed by one trailing add tile, FileModel(0, ""), which
 * the grid adapter draws as the add button. Each picked image is uploaded on its own, and each
 * upload response inserts one file ahead of that tile. Every network reply, whether a save, a
 * record load or an upload, arrives in onResponse and is routed by the URL it came from.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.content.Intent
import android.graphics.Color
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
import com.jzxiang.pickerview.TimePickerDialog
import com.jzxiang.pickerview.data.Type
import com.jzxiang.pickerview.listener.OnDateSetListener
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.TrainCondDetailModel
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_add_or_reg_training.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

/**
 * Acts as its own HTTP callback, date-picker callback, click listener and permission callback, so
 * every result lands in the overrides below.
 */
class AddOrRegTrainingActivity : BaseActivity(), OkCallBack.MyCallBack, OnDateSetListener,
    View.OnClickListener,EasyPermissions.PermissionCallbacks {

    private var crame: CrameUtils? = null
    /**
     * One flag per required input; btnEnabled enables saving only when all six are true.
     */
    var addressFilled = false
    var lecturerFilled = false
    private var dateFilled = false
    var peopleNumFilled = false
    private var imgFilled = false
    var themeFilled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_or_reg_training)
        crame = CrameUtils()
        btnSaveTrain.setOnClickListener(this)
        title_relyt.setOnClickListener(this)
        tv_rq.setOnClickListener(this)
        emptyVerification(et_realname)
        emptyVerification(tvAddress)
        emptyVerification(ps)
        emptyVerification(p)
        // User type 10 never sees the participant count, so that field counts as filled from the
        // start.
        if (getUserType() == 10){
            peopleNumFilled = true
        }
        // Seeds the trailing add tile, so an empty record shows only the add button.
        listImg.add(FileModel(0,""))
        if (getUserType() == 10){
            llParticipantsNum.visibility = View.GONE
        }else {
            llParticipantsNum.visibility = View.VISIBLE
        }

        // Edit mode: the record is fetched now and the form is filled later in onResponse.
        if (intent.hasExtra("trainId")) {//修改
            title_tv.text = "修改培训记录"
            btnSaveTrain.text = "修改记录"
            getTrainInfo()
        }
        val manager = GridLayoutManager(this, 4)
        recycler.layoutManager = manager
        //设置item的间距，通过addItemDecoration添加一个分割线
        recycler.addItemDecoration(SpaceItemDecoration(4, 4))
        //设置RecyclerView适配器
        recycler.adapter = adapterImg

        // A fileId of 0 marks the add tile, so tapping it starts the camera/album flow instead of
        // a preview.
        adapterImg.setOnItemClickListener { adapter, view, position ->
            if (listImg[position].fileId == 0) {
                //添加
                cameraTask()
            } else {
                // The add tile's empty url is skipped. Because that tile is last, a real image's
                // position still indexes this filtered list when it is the only entry with an
                // empty url.
                val imgLst: ArrayList<ImageItem> = ArrayList()
                for (item in listImg) {
                    if (item.url == "") continue
                    val imgItem = ImageItem()
                    imgItem.path = item.url
                    imgLst.add(imgItem)
                }
                val intent1 = Intent(
                    this@AddOrRegTrainingActivity,
                    MyImagePreviewActivity::class.java
                )
                intent1.putExtra(
                    "extra_image_items",
                    imgLst as Serializable
                )
                intent1.putExtra(
                    "selected_image_position",
                    position
                )
                intent1.putExtra(
                    "extra_from_items",
                    true
                )
                this@AddOrRegTrainingActivity.startActivity(
                    intent1
                )
            }
        }
    }

    /**
     * 监听不为空
     */
    private fun emptyVerification(edt: EditText) {
        // The *Filled flags are true when the field has text. Every edit re-evaluates the save
        // button.
        edt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val filled = "$s".isNotEmpty()
                when (edt.id) {
                    R.id.et_realname -> themeFilled = filled
                    R.id.tvAddress -> addressFilled = filled
                    R.id.ps -> lecturerFilled = filled
                    R.id.p -> peopleNumFilled = filled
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
     * Re-run after every change to any input: text watchers, date pick, upload and delete all call
     * it.
     */
    fun btnEnabled(){
        // Greater than 1 because the add tile is always counted; for example, [photo, add tile]
        // gives size 2, which counts as filled.
        imgFilled = listImg.size > 1
        if (themeFilled && addressFilled && dateFilled && lecturerFilled && peopleNumFilled && imgFilled){
            btnSaveTrain.isEnabled = true
            btnSaveTrain.setBackgroundResource(R.drawable.bg_all_red)
        }else{
            btnSaveTrain.isEnabled = false
            btnSaveTrain.setBackgroundResource(R.drawable.btn_un_bg)
        }
    }

    /**
     * Initialised before adapterImg further down, so the adapter receives this list. After
     * updateTrainImg replaces it, setNewData points the adapter at the new list.
     */
    var listImg: MutableList<FileModel> = ArrayList()

    /**
     * 九宫格图片
     */
    private fun updateTrainImg(lst: List<FileModel>?) {
        // A null server list gives an empty list, which leaves only the add tile after the next
        // line.
        listImg = lst?.toMutableList() ?: mutableListOf()
        listImg.add(FileModel(0, ""))
        imgFilled = listImg.size > 1
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
        btnEnabled()
    }

    /**
     * The reply is handled in the GETTRAINRECORDINFO branch of onResponse.
     */
    private fun getTrainInfo() {
        val params = LinkedHashMap<String,Any>()
        val trainId = intent.getStringExtra("trainId")
        params["trainId"] = trainId
        MyOkHttpUtil(this).doPost(
            HttpUrl.GETTRAINRECORDINFO,
            params,
            this
        )
    }

    /**
     * 保存培训记录
     */
    private fun saveTraining() {
        val address = tvAddress.text.toString()
        val master = ps.text.toString()
        val picList = ps.text.toString()
        val time = tv_rq.text.toString()
        val trainName = et_realname.text.toString()
        val userCount = p.text.toString()

        // Checks run in on-screen order and stop at the first empty field, which gets its own
        // toast.
        if (trainName.isEmpty()) {
            toast("请输入培训主题")
            return
        }
        if (address.isEmpty()) {
            toast("请输入培训地点")
            return
        }
        if (time.isEmpty()) {
            toast("请选择培训时间")
            return
        }
        if (master.isEmpty()) {
            toast("请输入培训讲师")
            return
        }
        // For user type 10 the hidden count is not checked, and userCount is sent as whatever the
        // hidden field holds.
        if (getUserType() != 10){
            if (userCount.isEmpty()) {
                toast("请输入参加培训人数")
                return
            }
        }
        // Collects only real uploads; the add tile's fileId 0 is left out.
        val lstImg: ArrayList<Int> = ArrayList()
        for (i in listImg) {
            if (i.fileId != 0) {
                lstImg.add(i.fileId)
            }
        }
        val params = LinkedHashMap<String, Any>()
        params["address"] = address
        params["master"] = master
        params["picList"] = picList
        // The picker yields only a day, so a midnight time part is appended to form a full
        // timestamp.
        params["time"] = "$time 00:00:00"
        params["trainName"] = trainName
        params["userCount"] = userCount

        // Reassigning an existing key keeps its place in the LinkedHashMap, and the value sent for
        // picList is this list of file ids.
        params["picList"] = lstImg
        // Sending trainId turns the save into an update of that record.
        if (intent.hasExtra("trainId")) {//修改
            val trainId = intent.getStringExtra("trainId")
            params["trainId"] = trainId
        }
        MyOkHttpUtil(this).doPost(
            HttpUrl.TRAINSAVE,
            params,
            this
        )
    }

    /**
     * Routes by substring match on the request URL.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.TRAINSAVE)) {
            val baseModel: BaseModel<*> = Gson().fromJson(json, BaseModel::class.java)
            toast("${baseModel.resultInfo!!.resultMsg}")
            // resultCode is compared through its string form, so both a numeric and a text 200
            // count as success and close the screen.
            if ("${baseModel.resultInfo!!.resultCode}" == "200") finish()

        } else if (url.contains(HttpUrl.GETTRAINRECORDINFO)) {
            //获取培训记录详情
            val trainCondDetailModel: TrainCondDetailModel =
                Gson().fromJson(json, TrainCondDetailModel::class.java)
            // setText on the watched fields fires their watchers, which set those flags and call
            // btnEnabled.
            if (trainCondDetailModel.resultInfo!!.resultCode == "200") {
                updateTrainImg(trainCondDetailModel.data!!.picList)
                tvAddress.setText(trainCondDetailModel.data!!.address)
                ps.setText(trainCondDetailModel.data!!.master)
                // tv_rq has no text watcher, so the date flag is set by hand on the next line.
                // That happens before et_realname and p are filled, so their watchers already see
                // it.
                tv_rq.text = DateUtil.getYYYYMMDDTime(trainCondDetailModel.data!!.time!!.toLong())
                if (trainCondDetailModel.data!!.time!!.isNotEmpty()) dateFilled =true
                et_realname.setText(trainCondDetailModel.data!!.trainName)
                p.setText("${trainCondDetailModel.data!!.userCount}")
            } else {
                toast("${trainCondDetailModel.resultInfo!!.resultMsg}")
            }
        } else if (url.contains(HttpUrl.FILEUPLOAD)) {
            // Only the first entry of data is used; each upload request adds exactly one image.
            val model: FileModel = Gson().fromJson(json, FileModel::class.java)
            if ("${model.resultInfo!!.resultCode}" == "200") {
                // Takes the add tile off the end, appends the new file and puts the tile back, so
                // the tile stays last.
                val addData = listImg[listImg.size - 1]
                listImg.removeAt(listImg.size - 1)
                listImg.add(FileModel(model.data!![0].fileId, model.data!![0].url))
                listImg.add(addData)
                adapterImg.notifyDataSetChanged()
                if (listImg.size != 1 && listImg[0].fileId != 0) {
                    btnEnabled() // 有图片
                }

            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadFile(fileUrl: String) {

        // Each call uploads one file. The reply comes back in the FILEUPLOAD branch of onResponse.
        MyOkHttpUtil(this)
            .doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this)
    }

    /**
     * Draws the add tile with a fixed icon and no delete button; real files load their url through
     * Glide and get a delete button.
     */
    private val adapterImg =
        object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
            override fun convert(helper: BaseViewHolder, item: FileModel) {
                if (item.fileId == 0) {
                    helper.getView<ImageView>(R.id.ivAdd).setImageResource(R.mipmap.ic_add_train)
                    helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
                } else {
                    Glide.with(this@AddOrRegTrainingActivity).load(item.url).into(helper.getView<ImageView>(R.id.ivAdd))
                    helper.getView<ImageView>(R.id.ivDel).visibility = View.VISIBLE
                    // Delete removes this item and re-adds an add tile if the list has no element
                    // equal to FileModel(0, ""). It then redraws and re-checks the save button.
                    helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                        listImg.remove(item)
                        if (!listImg.contains(FileModel(0, "")))
                            listImg.add(FileModel(0, ""))
                        notifyDataSetChanged()
                        btnEnabled()
                    }
                }
            }
        }
    /**
     * The most images the album picker lets the user choose in one pick. It caps a single pick,
     * not the total in listImg.
     */
    private val maxNum = 9

    /**
     * 选择日期
     */
    private fun time() {
        // The dialog shows only year, month and day; the chosen value comes back through
        // onDateSet.
        val mDialogAll = TimePickerDialog.Builder()
            .setType(Type.YEAR_MONTH_DAY)
            .setCallBack(this)
            .setTitleStringId("选择日期")
            .setThemeColor(Color.parseColor("#FF3A3C"))
            .setWheelItemTextNormalColor(Color.parseColor("#999999"))
            .setWheelItemTextSelectorColor(Color.parseColor("#333333"))
            .build()
        mDialogAll.show(supportFragmentManager, "YEAR_MONTH_DAY")
    }

    /**
     * The date field has no watcher, so this callback sets the date flag and re-evaluates the
     * button itself.
     */
    override fun onDateSet(timePickerView: TimePickerDialog?, millseconds: Long) {
        val day = DateUtil.getDay(millseconds)
        tv_rq.text = day
        dateFilled = true
        btnEnabled()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_relyt -> finish()
            R.id.tv_rq -> time()
            R.id.btnSaveTrain -> saveTraining()
        }
    }
    val RC_CAMERA_PERM = 123

    @AfterPermissionGranted(123)
    private fun cameraTask() {
        val perms = arrayOf(
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        // Only camera and write storage are checked here, while the request below also asks for
        // read storage.
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Already have permission, do the thing
            showTakePictureDialog()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                this, "打开相册权限",
                RC_CAMERA_PERM, perms[0], perms[1], "android.permission.READ_EXTERNAL_STORAGE"
            )
        }
    }

    private fun showTakePictureDialog() {
        ChoosePictureVedioDialog(this@AddOrRegTrainingActivity).setTop("拍照").setBottom("相册").setOnClickListener(object :
            ChoosePictureVedioDialog.DialogOnClickListener {
            // The top option, "拍照", opens the camera; the bottom option, "相册", goes to
            // onClickVedio and opens the album with up to maxNum picks.
            override fun onClickPicture() {
                SelectPictureUtil.pictureCamera(this@AddOrRegTrainingActivity)
            }

            override fun onClickVedio() {
                SelectPictureUtil.pictureAlbum(
                    this@AddOrRegTrainingActivity,
                    maxNum
                )
            }

            override fun onClickCancel() {
            }
        }).show()
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles both camera and album results; other request codes are left to the superclass.
        if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
            // 图片选择结果回调
            val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            if (!selectList.isNullOrEmpty() &&selectList.size>0) {
                // 上传压缩后的图片
                for (media in selectList) {
                    val fileUrl = media.compressPath
                    uploadFile(fileUrl)
                }
            }

        }
    }
}

/*
 * Shows the signed-in user's stored profile and lets them change the avatar or open the name
 * editing screen. Tapping the avatar row checks camera and storage permissions, then a dialog
 * chooses the camera or the album. onActivityResult uploads the first picked item's compressed
 * file with index 1000. The upload reply sends the returned URL to the profile update with index
 * 1002, saves it to shared preferences and redraws the screen through initView. Index numbers tell
 * the replies apart in the single onResponse callback.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.CrameUtils
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_my_info.*
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

/**
 *我的个人信息
 */
class MyInfoActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBackIndex,
         EasyPermissions.PermissionCallbacks {
    private var crame: CrameUtils? = null
    /**
     * Name written to tvRelaName after a successful reply with index 1001.
     */
    private var requestName:String=""
    val RC_CAMERA_PERM = 123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info)
        crame = CrameUtils()
        title_back_iv.setOnClickListener(this)
        rlHead.setOnClickListener(this)
        rlUserName.setOnClickListener(this)
        initView()
    }

    /**
     * Reloads the name from stored user info when the user comes back to this screen, for example
     * from ChangeNameActivity.
     */
    override fun onRestart() {
        super.onRestart()
        tvRelaName.text=getUserInfo("name")
    }

    @SuppressLint("InflateParams")
    private fun initView() {
        LayoutInflater.from(this).inflate(R.layout.common_layout, null)

        // The avatar URL comes from the USERINFO preferences. A gender of "1" picks the man
        // placeholder, and any other value picks the woman one.
        if (SharedPrefsUtil().getValue(this,AppConfigUtil.USERINFO,"gender","")=="1"){
            Utils.glideLoadImg(this, R.mipmap.img_man, SharedPrefsUtil().getValue(this,AppConfigUtil.USERINFO,"logoUrl",""), ivHeadImg)
        }else{
            Utils.glideLoadImg(this, R.mipmap.img_woman, SharedPrefsUtil().getValue(this,AppConfigUtil.USERINFO,"logoUrl",""), ivHeadImg)
        }
        tvRelaName.text = getUserInfo("name")
        tvDepartment.text = getUserInfo("department")
        tvPostName.text = getUserInfo("position")
        tvAreaNames.text = getUserInfo("areaNames")
        // Any gender other than "1", including an empty value, is shown as female.
        if ("1"==getUserInfo("gender")) {
            tvGrean.text = "男"
        }else{
            tvGrean.text = "女"
        }
    }

    /**
     * 文件上传
     */
    private fun uploadFile(fileUrl: String) {
        // Index 1000 routes the upload reply to the first branch of onResponse.
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD, fileUrl, this,1000)
    }

    /**
     * 修改个人信息（头像）
     */
    private fun updateHeadImg(value: String) {
        val data:MutableMap<String,String> = mutableMapOf()
        data.put("logoUrl",value)
        // onResponse has no branch for index 1002, so this reply leads to no action here.
        MyOkHttpUtil(this).doPost(HttpUrl.UPDATEUSERINFO,data,this,1002)
    }


    /**
     * Dispatches on the index passed with each request: 1000 is the file upload and 1001 is a name
     * update.
     */
    override fun onResponse(json: String, index: Int) {
        if (index==1000){
            val model = Gson().fromJson<FileModel>(json, FileModel::class.java)
            // resultInfo and data are asserted non-null, and only the first uploaded file's URL is
            // used.
            if (model.resultInfo!!.resultCode == "200") {
                // The new URL is stored locally and shown without waiting for the reply to the
                // profile update.
                updateHeadImg(model.data!![0].url.toString())
                SharedPrefsUtil().putValue(this,AppConfigUtil.USERINFO,"logoUrl",model.data!![0].url.toString())
                initView()
            } else {
                toast(model.resultInfo!!.resultMsg.toString())
            }
        }else if (index==1001){
            // The server message is shown as a toast whether or not the result code is "200".
            val model = Gson().fromJson<BaseModel<*>>(json,BaseModel::class.java)
            if (model.resultInfo!!.resultCode=="200"){
                tvRelaName.text=requestName
            }
            toast(model.resultInfo!!.resultMsg.toString())
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> {
                // The result code 100001 is set before finishing so the calling screen can react
                // to it.
                setResult(100001)
                finish()
            }

            R.id.rlHead -> {
                cameraTask()
            }
            R.id.rlUserName ->{
                startActivity(intent.setClass(this,ChangeNameActivity::class.java)
                        .putExtra("name",tvRelaName.text.toString()))
            }
        }
    }

    @AfterPermissionGranted(123)
    private fun cameraTask() {
        // Only the camera and write permissions are checked; the request below also asks for read
        // access.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                        "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showTakePictureDialog()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "打开相册权限", RC_CAMERA_PERM
                    , Manifest.permission.CAMERA, "android.permission.WRITE_EXTERNAL_STORAGE"
                    , Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * Description:对话框选择拍照或相册
     */
    private fun showTakePictureDialog() {
        val chooseDialog = ChoosePictureVedioDialog(this)
        // The top button ("take photo") opens the camera, and the bottom button ("album") opens
        // the album with 1 as its argument. Cancel does nothing.
        chooseDialog.setTop("拍照").setBottom("相册")
                .setOnClickListener(object : ChoosePictureVedioDialog.DialogOnClickListener {
                    override fun onClickPicture() {
                        SelectPictureUtil.pictureCamera(this@MyInfoActivity)
                    }

                    override fun onClickVedio() {
                        SelectPictureUtil.pictureAlbum(this@MyInfoActivity, 1)
                    }
                    override fun onClickCancel() {
                    }
                })
        chooseDialog.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions lets it call the annotated cameraTask or the granted or
        // denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera and album results are handled the same way: the first item's compressed path
        // is uploaded, and an empty or null selection does nothing.
        when (requestCode) {
            PictureConfig.REQUEST_CAMERA -> {
                val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.isNotEmpty()) {
                    var model = selectList[0].compressPath
                    uploadFile(model)
                }
            }
            PictureConfig.CHOOSE_REQUEST -> {
                val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.isNotEmpty()) {
                    var model = selectList[0].compressPath
                    uploadFile(model)
                }
            }
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>?) {

    }

    /**
     * A denial leaves the screen unchanged, and no dialog is shown.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>?) {

    }

}

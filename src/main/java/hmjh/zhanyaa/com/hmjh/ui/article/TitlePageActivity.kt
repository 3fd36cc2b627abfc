/*
 * Shows a three-column grid of cover images for an article and returns the one the user taps to
 * the caller. Default images come from a GET request. The grid's last cell is the placeholder
 * string "add", which leads through a permission check and a camera-or-album dialog to pictures
 * that are uploaded one by one. A single onResponse handles both requests by matching the URL, and
 * each successful upload inserts its image just before the placeholder.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.utils.ChoosePictureVedioDialog
import hmjh.zhanyaa.com.hmjh.utils.SelectPictureUtil
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_title_page.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.luck.picture.lib.config.PictureConfig

class TitlePageActivity : BaseActivity(), OkCallBack.MyCallBack, EasyPermissions.PermissionCallbacks {

    /**
     * Backing list of the grid; once the default images arrive it ends with the "add" placeholder,
     * and inserts must keep that order.
     */
    private var listImg: MutableList<String> = mutableListOf()
    var coverUrl: String = ""
    /**
     * Set to 2 when the placeholder is tapped; upload responses are handled only while it is 2.
     */
    private var imgType: Int = 1
    /**
     * Upper limit on pictures taken from the album in one pick.
     */
    private val maxNum: Int = 9
    private val coverAdapter: BaseQuickAdapter<String, BaseViewHolder>
            = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.adapter_my_article_cover_item){
        // The placeholder cell shows a fixed add-picture resource, and other cells load their URL
        // with Glide; the check box is hidden in both cases.
        override fun convert(helper: BaseViewHolder, item: String?) {
            if(item.equals("add")){
                helper.setImageResource(R.id.ivCover,R.mipmap.new_pic).setVisible(R.id.cbCover,false)
            }else{
                Glide.with(this@TitlePageActivity).load(item).into(helper.getView<ImageView>(R.id.ivCover))
                helper.setVisible(R.id.cbCover,false)
            }
        }
    }
    val RC_CAMERA_PERM=123
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_title_page)
        initView()
    }

    private fun initView(){
        // The request is asynchronous, so the adapter starts on the still-empty list and is
        // refilled in onResponse.
        getPicList()
        coverItemClick()
        val manager = GridLayoutManager(this,3)
        rlv_titlePage.layoutManager = manager
        rlv_titlePage.addItemDecoration(SpaceItemDecoration(3,23))
        coverAdapter.setNewData(listImg)
        rlv_titlePage.adapter = coverAdapter
    }

    private fun coverItemClick(){
         coverAdapter.setOnItemClickListener { adapter, view, position ->
            if(listImg.get(position).equals("add")){
                imgType = 2
                cameraTask()
            }else {
                // -1 is RESULT_OK. The page index is one-based, so tapping the first cell sends
                // pageSelected 1. The extras are added to the intent that started this screen.
                setResult(-1, intent.putExtra("pageSelected", position + 1)
                        .putExtra("coverUrl",adapter.data.get(position).toString()))
                finish()
            }
        }

    }

    private fun getPicList(){
        MyOkHttpUtil(this).doGet(HttpUrl.GETCONTENTDEFAULTPIC, emptyMap(), this)
    }

    private fun uploadFile(path:String){
        MyOkHttpUtil(this).doFilePost(HttpUrl.FILEUPLOAD,path,this)
    }

    override fun onResponse(json: String, url: String) {
        if(url.contains(HttpUrl.GETCONTENTDEFAULTPIC)){
            var model = Gson().fromJson(json, BaseModel::class.java)
            if(model.data == null){
                rlv_titlePage.visibility = View.GONE
                return
            }
            // The list is replaced here, so setNewData must hand the new instance to the adapter;
            // "add" is appended so the placeholder becomes the last cell.
            listImg = model.data as MutableList<String>
            listImg.add("add")
            coverAdapter.setNewData(listImg)
            coverAdapter.notifyDataSetChanged()
        }else if(url.contains(HttpUrl.FILEUPLOAD)){
            var model = Gson().fromJson(json, FileModel::class.java)
            when(imgType){
                2->{
                    if(model.resultInfo!!.resultCode.equals("200")){
                        // Inserting at size - 1 keeps the placeholder last: [a, b, add] becomes
                        // [a, b, url, add].
                        listImg.add(listImg.size-1,model.data!!.get(0).url!!)
                        coverAdapter.notifyDataSetChanged()
                    }else{
                        toast(model.resultInfo!!.resultMsg.toString())
                    }

                }
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>?) {

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>?) {

    }
    @AfterPermissionGranted(123)
    private fun cameraTask(){
        // Camera and write-storage are checked here, while the request below also asks for
        // read-storage.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showTakePictureDialog()
        } else {
            EasyPermissions.requestPermissions(this,"打开相册权限",RC_CAMERA_PERM,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun showTakePictureDialog(){
        ChoosePictureVedioDialog(this)
                .setTop("拍照")
                .setBottom("相册")
                .setOnClickListener(object :ChoosePictureVedioDialog.DialogOnClickListener{
                    override fun onClickPicture() {
                        SelectPictureUtil.pictureCameraCrop(this@TitlePageActivity,940,630)
                    }

                    override fun onClickVedio() {
                        SelectPictureUtil.pictureAlbumCrop(this@TitlePageActivity,maxNum,940,630)
                    }

                    override fun onClickCancel() {
                    }

                }).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions lets it run the permission callbacks and the annotated
        // cameraTask.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            PictureConfig.REQUEST_CAMERA, PictureConfig.CHOOSE_REQUEST -> {
                // 图片选择结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                if (selectList != null && selectList.size > 0) {
                    // Each picked picture is uploaded on its own, so three picks give three
                    // FILEUPLOAD responses and three inserted cells.
                    selectList.forEach {
                        uploadFile(it.compressPath)
                    }
                }
            }
        }
    }
}

/*
 * Shows one WeChat group's details, chosen by the groupId extra, and lets the user delete it when
 * the server marks it editable. onCreate requests the detail and sets up a horizontal image strip.
 * onResponse fills the text fields, images and delete button from a reply whose result code is
 * "200", and copies each picture URL into photos for the full-screen preview. The delete button
 * opens a confirm dialog; confirming posts the delete request with data's groupId, and the reply
 * to that request closes the screen. Both requests report back through the same onResponse, told
 * apart by URL.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.WeChatDetailModel
import hmjh.zhanyaa.com.hmjh.model.WeChatModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.io.Serializable

class GroupDataReportDetailActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    /**
     * Set only by a successful detail reply. deleteData reads it, so it must be filled before a
     * delete is sent.
     */
    private var data: WeChatModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_data_report_detail)
        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener(this)
        getGroupInfo()

        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycler).adapter = adapterImg
        findViewById<Button>(R.id.btnDelete).setOnClickListener(this)
        // Opens the preview at the tapped index. photos is built from picList in the same order
        // the strip shows it, so position picks the same picture. It is cast to Serializable so
        // the list can travel as an intent extra.
        adapterImg.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@GroupDataReportDetailActivity, MyImagePreviewActivity::class.java)
            intent.putExtra("extra_image_items", photos as Serializable)
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            startActivity(intent)
        }
    }

    private fun getGroupInfo() {
        val parm = LinkedHashMap<String, String>()
        // The groupId extra is the one the list screen puts on the intent when a row is tapped.
        parm["groupId"] = intent.getStringExtra("groupId")
        MyOkHttpUtil(this).doPost(HttpUrl.GETWECHATGROUPDETAIL, parm, this);
    }

    /**
     * Read-only strip: the delete icon of the shared item layout is hidden on every item.
     */
    private val adapterImg =
            object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item) {
                override fun convert(helper: BaseViewHolder, item: FileModel) {
                    Glide.with(this@GroupDataReportDetailActivity).load(item.url).into(helper.getView<ImageView>(R.id.ivAdd))
                    helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
                }

            }

    private fun updateWeChatImg(lst: List<FileModel>) {
        adapterImg.setNewData(lst)
        adapterImg.notifyDataSetChanged()
    }
    /**
     * Preview items, appended from picList URLs on each successful detail reply.
     */
    private var photos: MutableList<ImageItem> = ArrayList()
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETWECHATGROUPDETAIL)) {

            val model = Gson().fromJson<WeChatDetailModel>(json, WeChatDetailModel::class.java)
            // Any other result code leaves the fields unfilled and data null.
            if (model.resultInfo!!.resultCode == "200") {
                data = model.data!!
                findViewById<TextView>(R.id.tvGroupName).setText(data!!.groupName)
                findViewById<TextView>(R.id.tvUserCount).setText(data!!.totalUserCount.toString())
                findViewById<TextView>(R.id.tvOwner).setText(data!!.owner)
                findViewById<TextView>(R.id.tvAdmin1).setText(data!!.admin1)
                findViewById<TextView>(R.id.tvAdmin2).setText(data!!.admin2)
                findViewById<TextView>(R.id.tvReportName).setText(data!!.creator)
                findViewById<TextView>(R.id.tvReportDate).setText(data!!.createTime)
                updateWeChatImg(data!!.picList)
                // The server's editAble flag alone decides whether delete is offered.
                if (data!!.editAble) {
                    findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.btnDelete).visibility = View.GONE
                }
                //处理图片
                for (model: FileModel in data!!.picList) {
                    // Each preview item carries only the picture URL, set as its path.
                    val item = ImageItem();
                    item.path = model.url
                    photos.add(item)
                }
            }
        } else if (url.contains(HttpUrl.DELETEGROUP)) {
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
            R.id.btnDelete -> {
                // Only the confirm side acts, by calling deleteData; the cancel side does nothing
                // further here.
                BaseTwoDialog(this)
                        .setTitle("确定要删除吗")
                        .setLeft("取消")
                        .setRight("确定删除")
                        .setRightColor(resources.getColor(R.color.app_color))
                        .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                            override fun onClickContinue() {
                                deleteData()
                            }

                            override fun onClickChoose() {}
                        })
                        .show()

            }
        }
    }

    /**
     * Unlike the string maps used for the other requests, this map holds Any values, so groupId
     * keeps its own type and needChangeLog goes as the boolean true.
     */
    private fun deleteData() {
        val hashMap = HashMap<String, Any>()
        hashMap["groupId"] = data!!.groupId
        hashMap["needChangeLog"] = true
        MyOkHttpUtil(this).doPost(HttpUrl.DELETEGROUP, hashMap, this);
    }
}

/*
 * Shows one training record. onCreate reads trainId from the launching intent and posts it to the
 * record-info endpoint, and onResponse fills the text fields and the picture grid from the parsed
 * reply. The grid's adapter shows FileModel entries, while a parallel photos list of ImageItem
 * paths is built from the same picList in the same order, so a tapped grid position indexes the
 * matching preview item. Nothing is filled until a response whose URL matches the endpoint reports
 * result code 200; any other code shows the server message as a toast.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.training

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.model.TrainCondDetailModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.DateUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_training_detail.*

import java.io.Serializable
import java.util.ArrayList
import java.util.LinkedHashMap

class TrainingDetailActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {

    var listImg: MutableList<FileModel> = ArrayList()
    private var photos: MutableList<ImageItem> = java.util.ArrayList()

    /**
     * Built with the listImg created above, so that field must stay declared first. Each cell
     * loads its URL with Glide and hides the delete icon, which makes the grid read-only.
     */
    private val adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            Glide.with(this@TrainingDetailActivity).load(item.url).into(helper.getView<View>(R.id.ivAdd) as ImageView)
            helper.getView<ImageView>(R.id.ivDel).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_detail)
        getTrainInfo()
        title_back_iv.setOnClickListener(this)
        val manager = GridLayoutManager(this, 4);
        recycler.layoutManager = manager;
        recycler.adapter = adapterImg
        // Passes the whole photos list plus the tapped index, relying on photos following the
        // grid's order.
        adapterImg.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, MyImagePreviewActivity::class.java)
            intent.putExtra("extra_image_items", photos as Serializable)
            intent.putExtra("selected_image_position", position)
            intent.putExtra("extra_from_items", true)
            startActivity(intent)
        }
    }

    private fun updateTrainImg(lst: List<FileModel>?) {
        // A null list clears the grid; otherwise a copy replaces listImg and is handed to the
        // adapter.
        listImg = lst?.toMutableList() ?: mutableListOf()
        adapterImg.setNewData(listImg)
        adapterImg.notifyDataSetChanged()
    }

    private fun getTrainInfo() {
        val params = LinkedHashMap<String, String>()
        val info = intent.getStringExtra("trainId")
        params.put("trainId", info)
        val myOkHttpUtil = MyOkHttpUtil(this)
        myOkHttpUtil.doPost(HttpUrl.GETTRAINRECORDINFO, params, this)
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETTRAINRECORDINFO)) {
            val trainCondDetailModel = Gson().fromJson<TrainCondDetailModel>(json, TrainCondDetailModel::class.java)
            if (trainCondDetailModel.resultInfo!!.resultCode.equals("200")) {
                updateTrainImg(trainCondDetailModel.data!!.picList)
                tvAddress.text = trainCondDetailModel.data!!.address
                tvLecturer.text = trainCondDetailModel.data!!.master
                // Both timestamps are converted to Long before DateUtil formats them; a null time
                // or addTime throws here because of the non-null assertion.
                tvDate.text = DateUtil.getYYYYMMDDTime(trainCondDetailModel.data!!.time!!.toLong())
                tvThem.text = trainCondDetailModel.data!!.trainName
                tvAuthor.text = trainCondDetailModel.data!!.name
                tvFillIn.text = DateUtil.getYYYYMMDDTime(trainCondDetailModel.data!!.addTime!!.toLong())
                // A user type of 10 hides the row holding the people count, though the count text
                // is still set below.
                if (userType == 10) {
                    ll_num.visibility = View.GONE
                }
                tvPeopleNum.text = trainCondDetailModel.data!!.userCount.toString()
                // orEmpty turns a null picList into no iterations, so photos is left as it was.
                for (fl in trainCondDetailModel.data!!.picList.orEmpty()) {
                    val item = ImageItem()
                    item.path = fl.url
                    photos.add(item)
                }
            } else {
                toast(trainCondDetailModel.resultInfo!!.resultMsg.toString())
            }

        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
        }
    }
}

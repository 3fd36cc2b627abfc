/*
 * Shows one training record fetched by the trainId extra. onCreate posts the request and sets up a
 * four-column picture grid, then onResponse parses the reply with Gson and fills the text fields
 * and the grid. The grid adapter and the photos list are both built from picList in the same
 * order, so the position of a tapped grid cell indexes straight into photos when the preview
 * screen opens.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao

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

class TrainingDetailActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener  {
    /**
     * Only title_back_iv is registered with this listener, in onCreate, so the back arrow is the
     * only view routed here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
        }
    }

    /**
     * 图片
      */
    private var photos: MutableList<ImageItem> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_detail)
        getTrainInfo()
        title_back_iv.setOnClickListener(this)
        val gridLayoutManager = GridLayoutManager(this, 4)
        recycler.layoutManager = gridLayoutManager

        // adapterImg starts on listImg, which stays empty until the response arrives, so the grid
        // is blank at first.
        recycler.adapter=adapterImg


        // position is the adapter index, and photos follows the same picList order, so tapping the
        // third cell opens the preview at photos entry 2.
        adapterImg.setOnItemClickListener { adapter, view, position ->
            var intent = Intent(this@TrainingDetailActivity, MyImagePreviewActivity::class.java)
            // The preview receives the whole list plus the start index rather than a single image.
            intent.putExtra("extra_image_items", photos as Serializable)
            intent.putExtra("selected_image_position", position)
            intent.putExtra("extra_from_items", true)
            startActivity(intent)
        }
    }

    /**
     * Must stay declared above adapterImg: properties initialize in source order, and the adapter
     * takes listImg as its data when it is constructed.
     */
    var listImg = mutableListOf<FileModel>()



    /**
     * 更新图片布局
      */
    private fun updateTrainImg(lst: List<FileModel>?) {
        // A null list is replaced by an empty one, so a response without picList shows no pictures.
        this.listImg= lst?.toMutableList() ?: mutableListOf()
        // setNewData swaps the adapter's backing list for the freshly copied one.
        adapterImg.setNewData( listImg)
        adapterImg.notifyDataSetChanged()
    }




    private fun getTrainInfo() {
        val map = LinkedHashMap<String, String>()
        // The trainId extra from the caller is the only request parameter.
        map["trainId"] = intent.getStringExtra("trainId")
        MyOkHttpUtil(this).doPost(HttpUrl.GETTRAINRECORDINFO, map, this)
    }

    /**
     * Each cell loads item.url with Glide into ivAdd and hides ivDel, so the pictures here can
     * only be viewed.
     */
    private var adapterImg = object : BaseQuickAdapter<FileModel, BaseViewHolder>(R.layout.adapter_train_img_item, listImg) {
        override fun convert(helper: BaseViewHolder, item: FileModel) {
            Glide.with(this@TrainingDetailActivity).load(item.url).into(helper.getView<View>(R.id.ivAdd) as ImageView)
            val ivDel = helper.getView<ImageView>(R.id.ivDel)
            ivDel.visibility = View.GONE
        }
    }

    override fun onResponse(json: String, url: String) {

        // Only replies whose url contains GETTRAINRECORDINFO are handled; any other reply is
        // ignored.
        if (url.contains(HttpUrl.GETTRAINRECORDINFO)) {
              val result = Gson().fromJson(json, TrainCondDetailModel::class.java)
              if ( result.resultInfo!!.resultCode == "200" ) {
                  // time and addTime below are parsed with toLong before formatting, so they must
                  // arrive as numeric text.
                  var data=result.data!! as TrainCondDetailModel
                  //图片更新
                  updateTrainImg(data.picList)

                  //地点
                  tvAddress.setText(data.address)

                  //讲师
                  tvLecturer.setText(data.master)

                  //时间
                  tvDate.setText(DateUtil.getYYYYMMDDTime(data.time!!.toLong()))

                  //培训主题
                  tvThem.setText(data.trainName)

                  //填写人
                  tvAuthor.setText(data.name)

                  //填写时间
                  tvFillIn.setText(DateUtil.getYYYYMMDDTime(data.addTime!!.toLong()))

                  //用户类型为10时隐藏参加人数
                  if (userType == 10) {
                      ll_num.visibility = View.GONE
                  }

                  //参与人数
                  tvPeopleNum.setText("${data.userCount}")

                  // Each picture url becomes the path of an ImageItem, giving the preview a list
                  // in grid order; a missing picList adds nothing.
                  for (d in data.picList.orEmpty()) {
                      val imageItem = ImageItem()
                      imageItem.path = d.url
                      photos.add(imageItem)
                  }


              } else {
                  // Any resultCode other than "200" only shows resultMsg as a toast and leaves the
                  // views unchanged.
                  toast("${result.resultInfo!!.resultMsg}")
              }
        }

    }
}

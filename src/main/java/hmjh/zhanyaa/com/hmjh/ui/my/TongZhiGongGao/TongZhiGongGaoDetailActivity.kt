/*
 * Loads one notice by the noticeId passed in the starting Intent and shows its title, content,
 * publishing unit, time and attachments. initView reads the id and calls getXinxi, which posts it,
 * and onResponse parses the reply. Only when resultCode is "200" does it store mData and call
 * setData. setData splits the comma-separated attachment string into a three-column grid, where a
 * click opens .mp4 entries in VideoActivity and any other entry in the large-image viewer.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.ImageAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.TongZhiGongGaoDetailModel
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_tong_zhi_gong_gao_detail.*

class TongZhiGongGaoDetailActivity : BaseActivity(), OkCallBack.MyCallBack {
    // Stays null until a reply with code "200" arrives; setData reads it with !! and so runs only
    // after it is set.
    var mData: TongZhiGongGaoDetailModel? = null
    var noticeId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tong_zhi_gong_gao_detail)
        initView()
    }

    fun initView() {
        common_title_back_iv.setOnClickListener {
            finish()
        }
        // The caller must supply the id as the "noticeId" string extra.
        noticeId = intent.getStringExtra("noticeId")
        getXinxi()
    }


    fun getXinxi() {
        val map = mutableMapOf<String, String>()
        map["noticeId"] = noticeId
        MyOkHttpUtil(this, false).doPost(HttpUrl.GET_TONGZHIGONGGAO_DETAIL, map, this)
    }

    fun setData() {
        tv_opinion_detail_title.text = mData!!.title
        tv_opinion_webView_content.text = mData!!.content
        tv_opinion_detail_authorName.text = mData!!.deptName //发布单位
        // The time is set only on API 24 (N) and above; on older versions the view keeps its
        // layout text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_opinion_detail_addTime.text = mData!!.addTime  //时间
        }
        val orderListAdpter = ImageAdapter()
        ord_rlv_images.layoutManager = GridLayoutManager(this, 3)
        ord_rlv_images.addItemDecoration(SpaceItemDecoration(3, 8))
        ord_rlv_images.adapter = orderListAdpter
        // With no attachment string, the grid gets no data and the image section is not made
        // visible here.
        if (mData!!.attachment != null && mData!!.attachment!!.isNotEmpty()) {
            // For example, "a.jpg,b.mp4" gives two cells, and the click handler indexes this same
            // split list, so each position matches its cell.
            val split = mData!!.attachment!!.split(",")
            if (split.isNotEmpty()) {
                orderListAdpter.setNewData(split.toList())
                ll_listImage.visibility = View.VISIBLE
                val imagePathList = ArrayList<ImageItem>()
                split.forEach {
                    if (it != "") {
                        val imageItem = ImageItem()
                        imageItem.path = it
                        imagePathList.add(imageItem)
                    }
                }
                orderListAdpter.setOnItemClickListener { adapter, view, position ->
                    if (split[position].contains(".mp4")) {
                        val intent = Intent(this@TongZhiGongGaoDetailActivity, VideoActivity::class.java)
                        intent.putExtra("URL", split[position])
                        ActivityUtils.startActivity(intent)

                    } else {
                        // Only the clicked image goes to the viewer, as a one-item list opened at
                        // index 0.
                        ArrayList<String>().apply {
                            this.add(split[position])
                            Utils.gotoBigImage(this@TongZhiGongGaoDetailActivity, this, 0)
                        }
                    }


                }

            }


        }
    }


    override fun onResponse(json: String, url: String) {

        if (url.contains(HttpUrl.GET_TONGZHIGONGGAO_DETAIL)) {
            val mBean = Gson().fromJson(json, TongZhiGongGaoDetailModel::class.java)
            // Any other result code leaves mData null and the screen unfilled.
            if (mBean.resultInfo!!.resultCode == "200") {
                mData = mBean.data!!
                setData()
            }

        }
    }
}

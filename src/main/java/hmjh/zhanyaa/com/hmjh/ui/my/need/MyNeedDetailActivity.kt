/*
 * Shows the details of one need. onCreate sets up the views from the intent extras, then posts the
 * "contentId" extra as needId. onResponse parses the reply into model and fills the tag list, the
 * content row and the class row. The type field is read in initView before the request goes out,
 * and it decides whether the publisher header is shown and filled by setTop. Each detail row is
 * shown only when its field has a value and is hidden otherwise.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.need

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.LabelList
import hmjh.zhanyaa.com.hmjh.model.MyNeedDetailModel
import hmjh.zhanyaa.com.hmjh.utils.AndroidBug5497Workaround
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_need_detail.*

class MyNeedDetailActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {
    // Stays null until the detail reply is parsed. onResponse and setTop both dereference it and
    // its data with !!, so they need a reply that carries data.
    var model: MyNeedDetailModel? = null
    // "1" shows and fills the publisher header. Any other value hides it, and "0" is kept when no
    // "type" extra is passed.
    var type: String = "0"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_need_detail)
        // initView runs before getData so that type is already set when the reply decides whether
        // to call setTop.
        initView()
        getData()
    }

    private fun getData() {
        val params = LinkedHashMap<String, String>()
        // A missing "contentId" extra sends needId "0".
        params["needId"] = intent.getIntExtra("contentId", 0).toString()
        MyOkHttpUtil(this).doPost(HttpUrl.GETNEEDDETAIL, params, this)

    }

    @SuppressLint("SetTextI18n")
    override fun onResponse(json: String, url: String) {
        when {
            // Uses contains rather than equality, so any reply URL that includes the endpoint
            // string is handled here.
            url.contains(HttpUrl.GETNEEDDETAIL) -> {
                model = Gson().fromJson(json, MyNeedDetailModel::class.java)
                // Type "1" shows the publisher header
                if (type == "1") {
                    setTop()
                }

                // Copying into a fresh list gives the adapter an empty list instead of null when
                // labelList is absent.
                val tagList = ArrayList<LabelList>()
                if (model!!.data!!.labelList != null) {
                    tagList.addAll(model!!.data!!.labelList!!)
                }
                adapterTag.setNewData(tagList)
                if (model!!.data!!.needContent != null&& model!!.data!!.needContent!!.isNotEmpty()) {
                    edtContentTitle.text = model!!.data!!.needContent!!
                    llTitle.visibility = View.VISIBLE
                } else {
                    llTitle.visibility = View.GONE
                }

                if (model!!.data!!.contentTypeName != null && model!!.data!!.contentTypeName!!.isNotEmpty()) {
                    valueChooseClass.text = model!!.data!!.contentTypeName
                    chosseClassCl.visibility = View.VISIBLE
                } else {
                    chosseClassCl.visibility = View.GONE
                }
                // The tag row stays visible whenever labelList is non-null, even if it is empty.
                if (model!!.data!!.labelList != null) {
                    chosseTagCl.visibility = View.VISIBLE
                } else {
                    chosseTagCl.visibility = View.GONE
                }


            }

        }
    }

    private fun setTop() {


        // A gender of 1 uses the man placeholder image. Every other value, including 0, falls back
        // to the woman placeholder.
        if (model!!.data!!.gender == 1) {
            Utils.glideLoadImg(this, R.mipmap.img_man, model!!.data!!.logoUrl, qivImg)

        } else {
            Utils.glideLoadImg(this, R.mipmap.img_woman, model!!.data!!.logoUrl, qivImg)

        }
        tvDate.text = model!!.data!!.addTime
        tvName.text = model!!.data!!.addUserName
        // The area and department are joined with no separator. A null deptName adds nothing, so
        // only the area shows.
        tvArea.text = model!!.data!!.addUserAreaName + if (model!!.data!!.deptName == null) {
            ""
        } else {
            model!!.data!!.deptName
        }

    }

    // Draws every tag with the same blue text colour and tag_blue background.
    var adapterTag: BaseQuickAdapter<LabelList, BaseViewHolder> = object : BaseQuickAdapter<LabelList, BaseViewHolder>(R.layout.tag_item_middle) {
        override fun convert(helper: BaseViewHolder, item: LabelList) {
            helper.getView<TextView>(R.id.classTv).run {
                text = item.tagName
                setTextColor(Color.parseColor("#409EFF"))
                setBackgroundResource(R.drawable.tag_blue)
            }
        }
    }

    private fun initView() {
        if (intent.hasExtra("type")) {
            type = intent.getStringExtra("type")
        }
        if (type == "1") {
            topLl.visibility = View.VISIBLE
        } else {
            topLl.visibility = View.GONE
        }
        common_title_tv.text = "我的需求"
        common_title_back_iv.setOnClickListener(this)
        AndroidBug5497Workaround.assistActivity(this)
        val linearLayoutManager = LinearLayoutManager(this)
        // A horizontal layout lays the tags out in a single scrolling row.
        linearLayoutManager.orientation = LinearLayout.HORIZONTAL
        tagRecyclerView.layoutManager = linearLayoutManager
        tagRecyclerView.adapter = adapterTag
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back icon is the only view that registers this listener, so it is the only case
            // handled.
            R.id.common_title_back_iv -> finish()
        }
    }
}

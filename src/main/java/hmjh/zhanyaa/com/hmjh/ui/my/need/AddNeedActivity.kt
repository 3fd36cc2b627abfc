/*
 * Screen for creating a need: the user enters content, may pick one category from a list fetched
 * from the server, and may pick tags on ChooseTagActivity. Tapping submit posts the content,
 * category id and tag ids. Both server replies come back through onResponse, which tells them
 * apart by URL. The chosen tags live in selectedYanPanList, which adapterTag displays. Every path
 * that changes the category or the tags calls checkBotton, so the submit button's state follows
 * the current selection.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.need

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.FenLieiModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.ui.article.ChooseTagActivity
import hmjh.zhanyaa.com.hmjh.utils.AndroidBug5497Workaround
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_add_need.*

class AddNeedActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {


    // Category id sent as contentTypeId; the delete icon resets it to 0 when the category is
    // cleared.
    private var sortId: Int = 0;
    // A new picker is built every time the category list arrives.
    private var pvOptionsFenLei: OptionsPickerView<String>? = null;

    // Shows each selected tag as a chip, and tapping a chip removes that tag from the selection.
    var adapterTag: BaseQuickAdapter<LabelStrList, BaseViewHolder> = object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_middle_delete) {
        override fun convert(helper: BaseViewHolder, item: LabelStrList) {

            helper.getView<TextView>(R.id.classTv).text = item.tagName
            helper.getView<TextView>(R.id.classTv).setTextColor(Color.parseColor("#409EFF"))
            helper.getView<TextView>(R.id.classTv).setBackgroundResource(R.drawable.tag_blue)

            helper.itemView.setOnClickListener {
                // Removes from selectedYanPanList rather than from the adapter's own data, so the
                // removal only shows if the adapter displays that same list after setNewData.
                selectedYanPanList.removeAt(helper.adapterPosition)
                this.notifyDataSetChanged()
                checkBotton()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_need)
        initView()
    }

    // Enables submit when a category name is shown or at least one tag is chosen. For example, no
    // category with 2 tags enables it, and no category with 0 tags disables it. The content text
    // is not checked.
    fun checkBotton() {
        if (valueChooseClass.text.length <= 0 && selectedYanPanList.size<=0) {
            btnNext.setBackgroundResource(R.drawable.btn_un_bg)
            btnNext.isEnabled = false
        } else {
            btnNext.setBackgroundResource(R.drawable.bg_all_red)
            btnNext.isEnabled = true
        }
    }

    private fun initView() {
        common_title_tv.text="新建需求"
        btnNext.setOnClickListener(this)
        delete_img.setOnClickListener(this)
        common_title_back_iv.setOnClickListener(this)
        AndroidBug5497Workaround.assistActivity(this)
        chosseClassCl.setOnClickListener(this)
        chosseTagCl.setOnClickListener(this)
        // Lays the tag chips out in a single horizontal row.
        var recyclerManager = LinearLayoutManager(this)
        recyclerManager.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager=recyclerManager
        tagRecyclerView.adapter=adapterTag
    }

    override fun onResponse(json: String, url: String) {
        if (url.contentEquals(HttpUrl.SAVENEED)) {
            var model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            // Only code "200" closes the screen, but the server message is toasted either way, so
            // a failed save stays open and shows its reason. The response's resultInfo is assumed
            // non-null.
            if (model.resultInfo!!.resultCode.equals("200")) {
                finish()
            }
            ToastUtils.showLong(model.resultInfo!!.resultMsg)
        } else if (url.contentEquals(HttpUrl.GETCONTENTTYPELIST)) {
            var fenleiModel = Gson().fromJson<FenLieiModel>(json, FenLieiModel::class.java)
            if (fenleiModel.resultInfo!!.resultCode!!.equals("200")) {
                val data = fenleiModel.data
                // The picker opens only once this reply arrives, so each tap on the category row
                // fetches the list again.
                setFeiLeiSelector(data)
            }
        }

    }

    // menu is filled in the same order as data, so a picker index picks the matching entry in both
    // lists.
    private fun setFeiLeiSelector(data: MutableList<FenLieiModel>?) {
        if (data == null || data.size == 0) {
            toast("未获取到分类")
            return
        }
        val menu: ArrayList<String> = ArrayList()
        val size = data.size
        for (i in 0 until size) {
            val fenLeiModel = data.get(i)
            menu.add(fenLeiModel.sname!!)
        }
        pvOptionsFenLei = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            if (menu.size > 0) {
                // options1 indexes both lists. Picking the third name stores data[2].sno and shows
                // menu[2].
                sortId = data.get(options1).sno
                valueChooseClass.setText(menu.get(options1))
                delete_img.visibility = View.VISIBLE
                // Marks the chosen row as selected on this picker instance.
                pvOptionsFenLei!!.setSelectOptions(options1)
                checkBotton()

            }
        })
                .setOptionsSelectChangeListener(OnOptionsSelectChangeListener { options1, options2, options3 ->
                })
                .isRestoreItem(true)
                .setSubmitColor(resources.getColor(R.color.app_color))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.cancle_color))//取消按钮文字颜色
                .build()
        pvOptionsFenLei!!.setPicker(menu)
        pvOptionsFenLei!!.show()

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnNext -> {
                postData()

            }
            R.id.common_title_back_iv -> {
                showBackDialog()
            }
            R.id.chosseClassCl -> {
                getFeiLei()
            }
            // Clears the category; the tags stay as they are.
            R.id.delete_img -> {
                valueChooseClass.text = ""
                sortId = 0
                delete_img.visibility = View.GONE
                checkBotton()
            }
            R.id.chosseTagCl -> {
                if (selectedYanPanList.size > 0) {
                    // Passes the current tags as JSON so the tag screen can start from them.
                    intent.putExtra("selectedList", GsonUtils.toJson(selectedYanPanList))
                } else {
                    intent.removeExtra("selectedList")
                }
               // This reuses the activity's own intent, so the selectedList extra is cleared
               // when no tags remain.
               startActivityForResult(intent.setClass(this, ChooseTagActivity::class.java), 555)
            }

        }
    }

    private fun showBackDialog() {
        // onClickContinue closes the screen without saving; onClickChoose does nothing here.
        BaseTwoDialog(this).setTitle("确认取消新建需求吗？")
                .setLeft("取消")
                .setRight("确认")
                .setRightColor(resources.getColor(R.color.color_red))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickContinue() {
                        finish()
                    }

                    override fun onClickChoose() {

                    }
                }).show()
    }

    // Requests the category list with no parameters.
    private fun getFeiLei() {
        var params: MutableMap<String, Any> = mutableMapOf()
        MyOkHttpUtil(this).doPost(HttpUrl.GETCONTENTTYPELIST, params, this)
    }

    // Posts whatever content was typed, even if empty. contentTypeId is 0 when no category is
    // chosen. labelList holds the tag ids in chip order, and a tag with a null tagId throws here.
    private fun postData() {
        var params: MutableMap<String, Any> = mutableMapOf()
        params["needContent"] = edtContentTitle.text.toString()
        params["contentTypeId"] = sortId
        var tagList = mutableListOf<Any>()
        for (i in selectedYanPanList.indices) {
            tagList.add(selectedYanPanList[i].tagId!!)
        }
        params["labelList"] = tagList
        MyOkHttpUtil(this).doPost(HttpUrl.SAVENEED, params, this)
    }

    // Current tag selection. Results from the tag screen replace it whole, and chip taps shrink
    // it.
    var selectedYanPanList: MutableList<LabelStrList> = mutableListOf()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning without a result Intent leaves the selection unchanged.
        if (data == null) return
        if (requestCode == 555) {
            val result = data.getStringExtra("selectedList")
            val type = data.getIntExtra("type", 0)

            // A missing or empty selectedList also keeps the previous tags, so returning from the
            // tag screen with nothing sent back does not clear them.
            if (result != null && result.length > 0) {
                // Replaces the list with the tag screen's JSON and then hands the new list to the
                // adapter, so chip removals act on what is displayed.
                selectedYanPanList = Gson().fromJson(result, object : TypeToken<MutableList<LabelStrList?>?>() {}.type)
                adapterTag.setNewData(selectedYanPanList)
                checkBotton()
            }
        }
    }

}

/*
 * Shows a three-column grid of tags fetched from the server and lets the user toggle tags into a
 * selection, then returns that selection to the caller as JSON. onCreate first restores any
 * earlier selection passed in under the "selectedList" extra, then posts the list request;
 * onResponse fills allPerson and hands it to the adapter. Each bind and each tap compares tags by
 * tagId against selectedList, and changeButton keeps the confirm button's state and count in step
 * with that list. Confirming finishes with result code 555.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleChoicenessContentListModel
import hmjh.zhanyaa.com.hmjh.model.LabelStrList
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_choose_tag.*

import java.util.ArrayList
import java.util.LinkedHashMap

class ChooseTagActivity : BaseActivity(),
        OkCallBack.MyCallBack,
        View.OnClickListener {
    /**
     * Only read by showBackDialog: when true, leaving asks for confirmation first; when false, the
     * screen closes at once.
     */
    var clicked = false
    private var isWorking = false
    private var type = 0
    var list: List<ArticleChoicenessContentListModel> = ArrayList()
    /**
     * Every tag from the server, in adapter order, so an adapter position indexes straight into
     * this list.
     */
    internal var allPerson: MutableList<LabelStrList> = ArrayList()
    /**
     * Tags chosen so far, compared by tagId rather than by object identity, so entries decoded
     * from the intent still match freshly fetched tags.
     */
    internal var selectedList: MutableList<LabelStrList> = ArrayList()
    private var roleId = ""
    private var deptId = ""
    private var consensusId: String? = ""
    private var noticeId = ""
    private var mList: MutableList<LabelStrList> = java.util.ArrayList()
    private var value = 1

    var adapter: BaseQuickAdapter<LabelStrList, BaseViewHolder> =
            object : BaseQuickAdapter<LabelStrList, BaseViewHolder>(R.layout.tag_item_big) {
                override fun convert(
                        helper: BaseViewHolder,
                        item: LabelStrList) {
                    val classTv =
                            helper.getView<TextView>(R.id.classTv)
                    classTv.text = item.tagName
                    // Highlighting follows membership in selectedList, not the item's isSelect
                    // flag, so a selection restored from the intent shows up even though isSelect
                    // is unset on the fetched tags.
                    var isSelectItem = false
                    for (i in selectedList.indices) {
                        if (selectedList[i].tagId == item.tagId) {
                            isSelectItem = true
                        }
                    }
                    if (isSelectItem) {
                        classTv.setTextColor(Color.parseColor("#409EFF"))
                        classTv.setBackgroundResource(R.drawable.tag_blue)
                    } else {
                        classTv.setTextColor(Color.parseColor("#999999"))
                        classTv.setBackgroundResource(R.drawable.tag_gray)
                    }
                    // Runs on every bind, so the button also reflects a selection restored from
                    // the intent once the list first draws.
                    changeButton()

                    helper.itemView.setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Deselecting collects and removes every entry with this tagId, so
                            // duplicate entries for one tag all go in a single tap.
                            if (isSelectItem) {
                                val toBeRemoved: MutableList<LabelStrList> = java.util.ArrayList()
                                for (i in selectedList.indices) {
                                    if (selectedList[i].tagId == item.tagId) {
                                        toBeRemoved.add(selectedList[i])
                                    }
                                }
                                selectedList.removeAll(toBeRemoved)
                                allPerson[helper.adapterPosition].isSelect = false
                            } else {
                                allPerson[helper.adapterPosition].isSelect = true
                                selectedList.add(item)
                            }
                            // Redraws the whole grid so every cell recomputes isSelectItem and
                            // rebinds its click listener with the new state.
                            notifyDataSetChanged()
                            changeButton()

                        }
                    })
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_tag)
        initView()
        getList_2()
    }

    private fun initView() {
        title_back_iv.setOnClickListener(this)
        btnNext.setOnClickListener(this)
        // Only a non-null, non-empty extra is parsed; otherwise selectedList stays an empty list.
        if (!(intent.getStringExtra("selectedList") == null || intent.getStringExtra("selectedList").length == 0)) {
            val type =
                    object : TypeToken<List<LabelStrList>?>() {}.type
            selectedList =
                    GsonUtils.fromJson(intent.getStringExtra("selectedList"), type)
        }
        consensusId = intent.getStringExtra("consensusId")
        tagRecyclerView.layoutManager = GridLayoutManager(this, 3)
        tagRecyclerView.adapter = adapter

    }

    private fun getList_2() {
        val header: MutableMap<String, Any> = LinkedHashMap()
        // Requests up to 1000 tags in one call, so all tags are expected to fit on one page.
        header["count"] = 1000
        MyOkHttpUtil(this).doPost(
                HttpUrl.GETLABALLIST, header,
                this)
    }

    override fun onResponse(json: String,
                            url: String) {
        if (url.contains(HttpUrl.GETLABALLIST)) {
            val model =
                    Gson().fromJson(json, LabelStrList::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                if (model.data != null) {
                    // Page 1 replaces the list and any later page appends to it; for example page
                    // 1 with 20 tags followed by page 2 with 5 gives 25 entries.
                    if (getPageNo() == 1) {
                        allPerson = model.data!! as MutableList<LabelStrList>
                    } else {
                        allPerson.addAll(model.data!! as MutableList<LabelStrList>)
                    }
                    adapter.setNewData(allPerson)
                    setTotalPage(model.totalPage)
                }
                // Checked even when data is null, so a failed or empty fetch still shows the empty
                // layout as long as no tags are loaded.
                if (allPerson.size == 0) {
                    adapter.setEmptyView(
                            R.layout.empty_layout,
                            tagRecyclerView)
                }
            } else {
                toast(model.resultInfo!!.resultMsg.toString())
            }
        }
    }


    /**
     * Empty selection disables the button and shows the plain label; otherwise the label carries
     * the count, so two chosen tags read "确定(2)".
     */
    internal fun changeButton() {
        if (selectedList.size == 0) {
            btnNext.text = "确定"
            btnNext.isEnabled = false
            btnNext.setBackgroundResource(R.drawable.gray_eee)
            btnNext.setTextColor(resources.getColor(R.color.color_AEAEAE))
        } else {
            btnNext.isEnabled = true
            btnNext.text = "确定(" + selectedList.size + ")"
            btnNext.setBackgroundResource(R.drawable.bg_all_red)
            btnNext.setTextColor(resources.getColor(R.color.white))
        }
    }


    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.title_back_iv -> showBackDialog()
            R.id.btnNext ->
                if (selectedList.size == 0) {
                    ToastUtils.showShort("请选择需要添加的标签")
                } else {
                    // Sends back the current intent with the selection as JSON plus the type
                    // field, not the local TypeToken from initView; a caller must check for code
                    // 555.
                    setResult(555,
                            intent.putExtra("selectedList", Gson().toJson(selectedList)).putExtra("type", type))
                    finish()
                }
        }
    }

    private fun showBackDialog() {
        // The dialog's continue callback closes the screen, and the other callback does nothing,
        // so the dialog is dismissed without leaving.
        if (clicked) {
            BaseTwoDialog(this)
                    .setTitle("确认取消选择吗？")
                    .setLeft("取消")
                    .setRight("确认")
                    .setRightColor(resources.getColor(R.color.color_red))
                    .setOnClickListener(
                            object : BaseTwoDialog.DialogOnClickListener {
                                override fun onClickContinue() {
                                    finish()
                                }

                                override fun onClickChoose() {}
                            })
                    .show()
        } else {
            finish()
        }
    }


}

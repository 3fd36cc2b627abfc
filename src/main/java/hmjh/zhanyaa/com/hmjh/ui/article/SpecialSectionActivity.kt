/*
 * Lets the user pick columns from a server-supplied list and returns the chosen ones to the caller
 * as JSON. onCreate builds the views, seeding selectedList from the "selectedList" intent extra,
 * then posts a LISTCOLUMNINFO request whose response fills allPerson and the adapter. Each bound
 * row is highlighted when its columnId appears in selectedList, and tapping a row adds or removes
 * that column, redraws the list and refreshes the confirm button through changeButton. Confirming
 * returns result code 2001 with the selection, and the back arrow asks for confirmation first only
 * when clicked is true.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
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
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * Acts as its own network callback and click listener, so onResponse routes by request URL and
 * onClick routes by view id.
 */
class SpecialSectionActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnNext -> {
                if (selectedList!!.isEmpty()) {
                    ToastUtils.showShort("请选择需要添加的栏目")
                } else {
                    // The result carries the selection serialized with Gson under "selectedList",
                    // plus the type field, on the same intent that started this screen.
                    setResult(2001, intent.putExtra("selectedList", Gson().toJson(selectedList)).putExtra("type", type))
                    finish()
                }
            }
            R.id.title_back_iv -> {
                showBackDialog()
            }
        }
    }

    /**
     * Only showBackDialog reads this flag, and it stays false unless setClicked is called, so back
     * normally finishes without a dialog.
     */
    private var clicked: Boolean = false

    fun getClicked(): Boolean {
        return clicked
    }

    fun setClicked(clicked: Boolean) {
        this.clicked = clicked
    }

    private var isWorking = false

    private var type: Int = 0
    var list: List<ArticleChoicenessContentListModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_tag)
        initView()
         getList_2()

    }

    private var allPerson: MutableList<SpecialSectionModel> = ArrayList()
    private var selectedList: MutableList<SpecialSectionModel> = ArrayList()
    private var roleId = ""
    private var deptId = ""
    private var consensusId: String? = ""
    private var noticeId = ""

    private fun initView() {
        val title = findViewById<TextView>(R.id.title_tv)
        title.text = "自定义栏目"
        val titleBack = findViewById<ImageView>(R.id.title_back_iv)
        titleBack.setOnClickListener(this)
        findViewById<Button>(R.id.btnNext).setOnClickListener(this)
        // Preselected columns arrive as JSON and are parsed before the adapter binds, so those
        // rows show highlighted on first load; an absent or empty extra leaves selectedList as the
        // empty list.
        if (!intent.getStringExtra("selectedList").isNullOrEmpty()) {
            selectedList = GsonUtils.fromJson(intent.getStringExtra("selectedList"), object : TypeToken<List<SpecialSectionModel>>() {}.type)
        }
        consensusId = intent.getStringExtra("consensusId")
        val recyclerView = findViewById<RecyclerView>(R.id.tagRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.tagRecyclerView).adapter = adapter

    }


    private var value: Int = 1

    private fun getList_2() {
        val map = LinkedHashMap<String, Any>()
        map["queryType"] = 1
        // The reply comes back through onResponse, which recognizes it by the LISTCOLUMNINFO URL.
        MyOkHttpUtil(this)
            .doPost(HttpUrl.LISTCOLUMNINFO, map, this)

    }

    override fun onResponse(json: String, url: String) {
        when {
            url.contains(HttpUrl.LISTCOLUMNINFO) -> {
                val model = Gson().fromJson(json, SpecialSectionModel::class.java)
                    when {
                        model!!.resultInfo!!.resultCode == "200" -> {
                            if (model.data != null) {
                                // On page 1 the response data replaces the allPerson reference,
                                // and later pages are appended; setNewData then rebinds the
                                // adapter to allPerson either way.
                                if (pageNo == 1) {
                                    allPerson = model.data!! as MutableList<SpecialSectionModel>
                                } else {
                                    allPerson.addAll(model.data!! as MutableList<SpecialSectionModel>)
                                }
                                adapter.setNewData(allPerson)
                                totalPage = model.totalPage
                            }
                            // This check also runs when data was null, so an empty first load
                            // still shows empty_layout.
                            if (allPerson.size == 0)
                                adapter.setEmptyView(R.layout.empty_layout, findViewById(R.id.tagRecyclerView))

                        }
                        else -> {
                            // Any result code other than "200" just shows the server's message,
                            // and the list stays as it was.
                            toast(model.resultInfo!!.resultMsg.toString())
                        }
                    }
            }
         }
    }

    private var mList: MutableList<SpecialSectionModel> = ArrayList()

    var adapter: BaseQuickAdapter<SpecialSectionModel, BaseViewHolder> =
        object : BaseQuickAdapter<SpecialSectionModel, BaseViewHolder>(R.layout.specail_item) {
            override fun convert(helper: BaseViewHolder, item: SpecialSectionModel) {
                val classTv = helper.getView<TextView>(R.id.classTv)
                val classIv = helper.getView<ImageView>(R.id.xuanzhongIv)
                val classLL = helper.getView<ConstraintLayout>(R.id.classLL)
                classTv.text = item.columnName
                // Membership is tested by columnId rather than by object identity, because
                // selectedList may hold objects parsed from the intent extra instead of the ones
                // in allPerson.
                var isSelectItem = false
                (0 until selectedList.size).forEach {
                    if (selectedList[it].columnId == item.columnId) {
                        isSelectItem = true
                    }
                }
                if (isSelectItem) {
                    classTv.setTextColor(resources.getColor(R.color.app_color))
                    classLL.setBackgroundColor(Color.parseColor("#14E45D59"))
                    classIv.visibility = View.VISIBLE
                } else {
                    classTv.setTextColor(Color.parseColor("#666666"))
                    classLL.setBackgroundColor(Color.parseColor("#FAFAFA"))
                    classIv.visibility = View.GONE
                }
                // Called on every bind so the button reflects a preselected list as soon as rows
                // appear.
                changeButton()
                // Toggle this column in or out of the selection
                helper.itemView.setOnClickListener {
                    // isSelectItem is captured when the row is bound; notifyDataSetChanged rebinds
                    // every row after each tap, so the captured value matches the current
                    // selection.
                    if (isSelectItem) {
                        val list = ArrayList<SpecialSectionModel>()
                        (0 until selectedList.size).forEach {
                            if (selectedList[it].columnId == item.columnId)
                                list.add(selectedList[it])
                        }
                        selectedList.removeAll(list)
                        // adapterPosition can index allPerson because setNewData handed the
                        // adapter that same list.
                        allPerson[helper.adapterPosition].isSelected = false
                    } else {
                        allPerson[helper.adapterPosition].isSelected = true
                        selectedList.add(item)
                    }
                    // A full refresh is used because changing one row's selection also changes the
                    // button text that every bind recomputes.
                    notifyDataSetChanged()
                    changeButton()

                }

            }
        }
    /**
     * With three columns selected the button reads "确定(3)", is enabled and turns red; with none it
     * reads "确定", is disabled and turns gray.
     */
    fun changeButton() {
        when {
            selectedList.size == 0 -> {
                findViewById<Button>(R.id.btnNext).text = "确定"
                findViewById<Button>(R.id.btnNext).isEnabled = false
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.gray_eee)
                findViewById<Button>(R.id.btnNext).setTextColor(resources.getColor(R.color.color_AEAEAE))
            }
            else -> {
                findViewById<Button>(R.id.btnNext).isEnabled = true
                findViewById<Button>(R.id.btnNext).text = "确定" + "(" + selectedList.size + ")"
                findViewById<Button>(R.id.btnNext).setBackgroundResource(R.drawable.bg_all_red)
                findViewById<Button>(R.id.btnNext).setTextColor(resources.getColor(R.color.white))
            }
        }
    }
    private fun showBackDialog() {
        // When clicked is set, the right-hand "确认" button finishes the screen and the left-hand
        // button does nothing; otherwise back finishes at once.
        if (clicked) {
            val dialog = BaseTwoDialog(this)
                .setTitle("确认取消选择吗？")
                .setLeft("取消")
                .setRight("确认")
                .setRightColor(resources.getColor(R.color.color_red))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickChoose() {
                    }

                    override fun onClickContinue() {
                        finish()
                    }
                })
            dialog.show()
        } else {
            finish()
        }
    }
}

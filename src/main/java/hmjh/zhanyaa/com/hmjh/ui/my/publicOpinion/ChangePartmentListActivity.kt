/*
 * Lets the user choose departments, either by browsing area rows (each holding a subList of
 * departments) or a flat department list, with keyword search. getList_2 posts a request, and the
 * activity itself receives the reply in onResponse. onResponse rebuilds allListArea and allList,
 * re-marks earlier picks, recomputes the area and select-all states and refreshes the adapter. The
 * isDept flag switches between area mode and department mode, and both adapters, the click
 * handlers and the state checks read it. Chosen departments live in selectedList and fully chosen
 * areas in selectedListArea. Confirm saves selectedList to shared preferences as JSON and returns
 * selectedListArea as JSON with result code 444.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleChoicenessContentListModel
import hmjh.zhanyaa.com.hmjh.model.ChangeDepartmentModel
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.dialog.ChossedDeptListDialog
import kotlinx.android.synthetic.main.activity_change_partment_list.*

/**
 * 更改部门界面
 */
class ChangePartmentListActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {

    // initView must run first because getList_2 reads et_search and areaId; isDept starts false,
    // so the first reply is treated as a list of areas.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_partment_list)
        initView()
        getList_2()
    }

    private fun initView() {
        common_title_tv.text = "选择部门"
        keyDeptNameTv.setOnClickListener(this)
        chooseAllCl.setOnClickListener(this)
        hadChooseTv.setOnClickListener(this)
        hadChooseDeatailTv.setOnClickListener(this)
        common_title_back_iv.setOnClickListener(this)
        ll_my_article_state.setOnClickListener(this)
        llArea.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        common_right_title_tv.setOnClickListener(this)
        tv_my_article_all.setOnClickListener(this)
        tv_my_article_pending.setOnClickListener(this)
        tv_my_article_passed.setOnClickListener(this)
        tv_my_article_refused.setOnClickListener(this)
        changeLevel.setOnClickListener(this)
        // The same adapter instance serves both modes; setNewData swaps in allList or allListArea
        // depending on isDept.
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Restores the selection that the confirm branch of onClick saved, so earlier picks show
        // as selected once the list loads; when nothing is stored, selectedList stays empty.
        val selectedListOld = SharedPrefsUtil().getValue(this@ChangePartmentListActivity, AppConfigUtil.USERINFO, "selectedList", "")
        if (selectedListOld.isNotEmpty()) {
            // A TypeToken is needed because Gson cannot recover the element type of a generic
            // MutableList from a plain class literal.
            selectedList = Gson().fromJson(selectedListOld, object : TypeToken<MutableList<ChangeDepartmentModel>>() {}.type)
        }
        initEdit()
        consensusId = intent.getIntExtra("consensusId", 0).toString()

        // Horizontal strip of the areas the user has drilled into, fed from deptNameList.
        deptNameRecycler.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        deptNameRecycler.adapter = adapterDeptName


    }

    private var selectedListAllOld = mutableListOf<ChangeDepartmentModel>()

    /**
     * 一进入Activity时搜索框一开始是未被选中的状态，这时输入键盘是不弹出的，这方法主要是处理光标状态
     **/
    private fun initEdit() {
        // Set here so the search action below responds once the listeners are installed.
        isWorking = true
        // The keyboard search action switches to department mode and reloads, so getList_2 takes
        // the search URL; returning true consumes the event.
        et_search.setOnEditorActionListener { v, actionId, event ->           // 设置部门虚拟键盘搜索按钮事件
            if (actionId == EditorInfo.IME_ACTION_SEARCH && isWorking) {
                isDept = true
                getList_2()
                true
            } else {
                false
            }
        }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // The right-hand label reads "clear" while there is text and "cancel" when the box is
            // empty; the tv_cancer handler below branches on the same length test.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (et_search.length() > 0) {
                    val cancer = tv_cancer as TextView
                    cancer.text = "清空"
                } else {
                    val cancer = tv_cancer as TextView
                    cancer.text = "取消"
                }
            }

        })

        // 重新显示搜索输入框视图
        tr_edlinear.setOnClickListener {
            // 隐藏遮盖搜索框的视图
            tr_edlinear.visibility = View.GONE
            // 显示输入法
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED)   // 强制显示输入法
        }
        // 处理搜索框右侧的清空和取消点击事件
        tv_cancer.setOnClickListener {
            // With text, it clears the box, returns to area mode and reloads the unfiltered list.
            // With an empty box, it puts the cover view back and hides the keyboard.
            if (et_search.length() > 0) {
                et_search.setText("")      // 清空输入框
                val cancer = tv_cancer as TextView
                cancer.text = "取消"

                isDept = false
                getList_2()
                adapter.notifyDataSetChanged()

            } else {
                tr_edlinear.visibility = View.VISIBLE       // 显示搜索框
                hideInput()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    // A non-empty areaId is sent as dataId to load the children of the drilled area. Non-empty
    // search text adds keyWord and picks the search endpoint. The reply arrives in onResponse
    // because the activity is passed as the callback.
    private fun getList_2() {
        val params: MutableMap<String, String> = LinkedHashMap()
        if (areaId.isNotEmpty()) {
            params["dataId"] = areaId
        }
        val url: String
        if (et_search.text.toString().isNotEmpty()) {
            params["keyWord"] = et_search.text.toString()
            url = HttpUrl.GETCHANGEDEPARTMENT_NEW_SEARCH //筛选搜索
        } else {
            url = HttpUrl.GETCHANGEDEPARTMENT_NEW   //正常筛选
        }
        MyOkHttpUtil(this).doPost(url, params, this)
    }

    private var citySelectedIndex = 1
    // Both endpoints are matched with contains, so a reply from either one takes this path;
    // resultInfo!! throws if the reply has no resultInfo.
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETCHANGEDEPARTMENT_NEW) || url.contains(HttpUrl.GETCHANGEDEPARTMENT_NEW_SEARCH)) {
            val model = Gson().fromJson(json, ChangeDepartmentModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                if (model.data != null) {
                    // In department mode the data is used as the flat list. In area mode allList
                    // becomes the concatenation of every area's subList; for example, areas with 3
                    // and 2 departments give an allList of 5.
                    if (isDept) {
                        allList = model.data as MutableList<ChangeDepartmentModel>
                    } else {
                        allListArea = model.data as MutableList<ChangeDepartmentModel>
                        allList.clear()
                        for (i in allListArea.indices) {
                            if (allListArea[i].subList != null) {
                                allList.addAll(allListArea[i].subList as Collection<ChangeDepartmentModel>)
                            }
                        }
                    }

                    // The order matters. Flags are set on allList first, area flags are then
                    // derived from selectedList, and the select-all icon and summary are updated
                    // after that. Only then is the list handed to the adapter, so rows draw with
                    // their final icons.
                    makeSelectTrue()
                    checkAreaSelect()
                    checkDeptSelect()
                    changeButton()
                    if (isDept) {
                        adapter.setNewData(allList)

                    } else {
                        adapter.setNewData(allListArea)
                    }


                    totalPage = model.totalPage   //设置总页数
                }
                // The empty view is attached when data is missing or has zero items; an empty list
                // still passes through the branch above first.
                if (model.data == null || model.data!!.size == 0) {
                    adapter.setEmptyView(R.layout.empty_layout, recycler)

                }
            } else {
                ToastUtils.showLong(model.resultInfo!!.resultMsg)
            }
        }

    }

    /**
     * 保证已选的 在整个列表呈现中也是选中状态
     **/
    private fun makeSelectTrue() {
        // Matching is by dataId because freshly parsed objects differ from the stored ones. It
        // only sets flags to true and never clears a stale one.
        if (selectedList.size > 0) {
            for (index in 0 until selectedList.size) {
                for (t in 0 until allList.size) {
                    if (allList[t].dataId == selectedList[index].dataId) {
                        allList[t].isSelect = true
                    }
                }
            }
        }
    }


    /**
     * 判断区域全部被选中还是有未被选中的部分，区域全选和区域删除选都在其中
     */

    private fun checkAreaSelect() {
        // In area mode, an area counts as selected when every subList dataId appears in
        // selectedList. For example, an area with 3 departments and 3 matches is selected, while 2
        // matches leaves it unselected. An empty subList gives 0 == 0, so it counts as selected.
        // Areas with a null subList are skipped and never added.
        val removeItem = mutableListOf<ChangeDepartmentModel>()


        if (!isDept) {
            selectedListArea.clear()
            for (k in allListArea.indices) {
                val subList = allListArea.get(k).subList
                if (subList != null) {
                    var count = 0
                    for (m in subList.indices) {
                        for (n in 0 until selectedList.size) {
                            if (selectedList[n].dataId == subList[m].dataId) {
                                count++
                            }
                        }

                    }
                    if (count == subList.size) {
                        allListArea.get(k).isSelect = true
                        selectedListArea.add(allListArea[k])

                    } else {
                        removeItem.add(allListArea.get(k))
                        allListArea.get(k).isSelect = false
                    }
                }
            }
            selectedListArea.removeAll(removeItem)
        }

    }

    // Department rows show areaNames and hide the drill arrow. Area rows show dataCount and the
    // arrow.
    var adapter: BaseQuickAdapter<ChangeDepartmentModel, BaseViewHolder> = object : BaseQuickAdapter<ChangeDepartmentModel, BaseViewHolder>(R.layout.adapter_change_area) {

        override fun convert(helper: BaseViewHolder, item: ChangeDepartmentModel) {
            val selectImg = helper.getView<ImageView>(R.id.select_img)
            val moreIv = helper.getView<ImageView>(R.id.moreIv)
            // isSelect!! throws if the model arrives with a null flag.
            if (item.isSelect!!) {
                selectImg.setImageResource(R.mipmap.xuanzhong)
            } else {
                selectImg.setImageResource(R.mipmap.round_red)
            }

            helper.getView<TextView>(R.id.tvUserName).text = item.name

            if (isDept) {
                moreIv.visibility = View.GONE
                helper.getView<TextView>(R.id.tvDeptNum).text = "(" + item.areaNames + ")"

            } else {
                moreIv.visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tvDeptNum).text = "(" + item.dataCount.toString() + "个部门)"

            }

            // In department mode the tap toggles one item through addList or removeList. In area
            // mode it toggles the area in selectedListArea and applies the same flag to all of its
            // subList items. Any deselect turns the select-all icon off.
            selectImg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (isDept) {
                        if (item.isSelect!!) {
                            item.isSelect = false
                            selectImg.setImageResource(R.mipmap.round_red)
                            val list = mutableListOf<ChangeDepartmentModel>()
                            list.add(item)
                            removeList(list)   //从已选列表中删除此条
                            isAll = false
                            chooseAllImg.setImageResource(R.mipmap.round_red)

                        } else {
                            item.isSelect = true
                            selectImg.setImageResource(R.mipmap.xuanzhong)
                            val list = mutableListOf<ChangeDepartmentModel>()
                            list.add(item)
                            addList(list)

                        }
                    } else {
                        if (item.isSelect!!) {
                            item.isSelect = false
                            selectImg.setImageResource(R.mipmap.round_red)
                            selectedListArea.remove(item)
                            selectedList.remove(item)
                            item.subList?.forEach { it.isSelect = false }
                            removeList(item.subList) //如果是全选删除 要从已选列表中删除此条和所有子项
                            isAll = false
                            chooseAllImg.setImageResource(R.mipmap.round_red)

                        } else {
                            item.isSelect = true
                            selectImg.setImageResource(R.mipmap.xuanzhong)
                            selectedListArea.add(item)
                            if (item.subList != null) {
                                item.subList!!.forEach { it.isSelect = true }
                                addList(item.subList!!)
                            }
                        }
                    }

                    // Recomputes the select-all state and refreshes the count and names in the
                    // summary after every toggle.
                    changeButton()

                }
            })


            // Pushes the area onto the breadcrumb. currentLevelOrNot == 0 fetches that area's
            // children from the server in area mode. Any other value shows its subList directly as
            // departments, with no request. The cast throws if subList is null.
            moreIv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    areaId = item.dataId.toString()
                    areaNameAll = item.name!!
                    deptNameList.add(item)
                    adapterDeptName.setNewData(deptNameList)

                    if (item.currentLevelOrNot == 0) {
                        isDept = false
                        getList_2()


                    } else {
                        isDept = true
                        allList = item.subList as MutableList<ChangeDepartmentModel>
                        // Called inside the anonymous adapter, so this is the adapter's own
                        // setNewData.
                        setNewData(allList)

                    }

                    changeButton()

                }

            })

        }
    }


    // allListArea holds the area rows of the current level; allList holds departments, flattened
    // from those areas in area mode.
    private var allListArea = mutableListOf<ChangeDepartmentModel>()
    private var allList = mutableListOf<ChangeDepartmentModel>()
    var map = mutableMapOf<Int, View>()
    var list = mutableListOf<ArticleChoicenessContentListModel>()

    internal var isAll = false
    internal var isDept = false                //用于判断是否为部门
    private var isWorking: Boolean = false     //用于控制第一次点击搜索框不出现软键盘
    private var consensusId = ""
    // Sent as dataId by getList_2; an empty string means the top level.
    var areaId = ""
    var areaNameAll = "部门"
    private var filterMap: ArrayMap<String, String> = ArrayMap()

    /**
     *   当是全选删除时，不只需要删除当前的item已选，同时要删除所绑定的selectedListArea以及子项  所以已选不可以直接用全局已选列表，要用selectedListArea及selectedList
     * **/
    internal var selectedListArea = mutableListOf<ChangeDepartmentModel>()
    // Departments chosen across every level; it is persisted on confirm and always compared by
    // dataId, not by identity.
    internal var selectedList = mutableListOf<ChangeDepartmentModel>()

    // Appends only entries whose dataId is not yet present, so repeated select-all does not
    // duplicate. For example, selected {1,2} plus {2,3} adds only 3.
    internal fun addList(list1: MutableList<ChangeDepartmentModel>) {
        for (i in 0 until list1.size) {
            var index=0
            for (m in 0 until selectedList.size) {            //如果当前点击的部分部门已经在已选列表里 就不再加进已选列表
                if (selectedList[m].dataId == list1[i].dataId) {
                    index++
                }
            }
            if (index == 0) {
                selectedList.add(list1[i])
            }
        }
    }

    // Breadcrumb of drilled areas, appended in moreIv's click handler and trimmed by the
    // breadcrumb adapter below.
    var deptNameList = mutableListOf<ChangeDepartmentModel>()

    // Tapping the crumb at position p drops every crumb after p, makes that crumb the current area
    // and reloads in area mode. For example, crumbs A,B,C with B tapped become A,B and load B's
    // children.
    var adapterDeptName: BaseQuickAdapter<ChangeDepartmentModel, BaseViewHolder> = object : BaseQuickAdapter<ChangeDepartmentModel, BaseViewHolder>(R.layout.layout_dept_name) {

        override fun convert(helper: BaseViewHolder, item: ChangeDepartmentModel) {
            helper.getView<TextView>(R.id.deptNameTv).text = item.name
            helper.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isDept = false
                    areaId = item.dataId.toString()
                    areaNameAll = item.name!!
                    val list = mutableListOf<ChangeDepartmentModel>()
                    deptNameList.forEachIndexed { index, changeDepartmentModel ->
                        if (index > helper.adapterPosition) {
                            list.add(changeDepartmentModel)
                        }
                    }
                    deptNameList.removeAll(list)
                    notifyDataSetChanged()
                    getList_2()

                }

            })

        }
    }


    // Collects the matching entries first and removes them afterwards, which avoids changing
    // selectedList while iterating it. A null argument does nothing.
    internal fun removeList(subList: MutableList<ChangeDepartmentModel>?) {
        val removeList = mutableListOf<ChangeDepartmentModel>()
        if (subList != null) {
            for (i in 0 until selectedList.size) {
                for (k in 0 until subList.size) {
                    if (subList[k].dataId == selectedList[i].dataId) {
                        removeList.add(selectedList[i])
                    }
                }

            }
            selectedList.removeAll(removeList)

        }

    }

    // In department mode select-all follows checkDeptSelect. In area mode it is on when
    // selectedListArea has at least as many entries as allListArea. Names are joined with a
    // trailing comma, so two picks A and B show "A,B," with a count of 2.
    internal fun changeButton() {
        if (isDept) {
            checkDeptSelect()
        } else {
            if (selectedListArea.size >= allListArea!!.size) {
                isAll = true
                chooseAllImg.setImageResource(R.mipmap.xuanzhong)
            } else {
                isAll = false
                chooseAllImg.setImageResource(R.mipmap.round_red)
            }
        }
        val name = StringBuffer().apply {
            for (index in 0 until selectedList.size) {
                append(selectedList[index].name + ",")
            }
        }

        hadChooseTv.text = "已选择" + selectedList.size + "个部门:"
        hadChooseDeatailTv.text = name.toString()
        common_right_title_tv.text = "确定(" + selectedList.size + ")"
        common_right_title_tv.setBackgroundResource(R.drawable.bg_all_red)
        common_right_title_tv.setTextColor(resources.getColor(R.color.white))
    }

    /**
     * 判断部门全部被选中还是有未被选中的部分，区域全选和区域删除选都在其中
     */

    private fun checkDeptSelect() {
        // Counts how many allList items have their dataId in selectedList; select-all is on when
        // the count reaches allList's size, which includes an empty allList (0 >= 0).
        if (isDept) {

            var index = 0
            for (m in allList!!.indices) {
                for (n in 0 until selectedList.size) {
                    if (selectedList[n].dataId == allList!![m].dataId) {
                        index++
                    }
                }

            }
            if (index >= allList!!.size) {
                isAll = true
                chooseAllImg.setImageResource(R.mipmap.xuanzhong)
            } else {
                isAll = false
                chooseAllImg.setImageResource(R.mipmap.round_red)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.common_title_back_iv -> {               // 返回按钮
                showBackDialog()
            }

            // Saves the selection for the next visit and returns fully chosen areas as JSON with
            // code 444; putExtra returns the launching intent, so that intent carries the result.
            R.id.common_right_title_tv -> {
                SharedPrefsUtil().putValue(this@ChangePartmentListActivity, AppConfigUtil.USERINFO, "selectedList", Gson().toJson(selectedList))        //将已选列表储存在本地
                setResult(444, intent.putExtra("selectedListArea", Gson().toJson(selectedListArea)))
                finish()
            }

            R.id.chooseAllCl -> {
                isAll = !isAll
                changeAll()
            }
            // Returns to the top level, clearing the drilled area and the breadcrumb, then reloads
            // the areas.
            R.id.keyDeptNameTv -> {
                areaId = ""
                isDept = false
                deptNameList.clear()
                adapterDeptName.notifyDataSetChanged()
                getList_2()

            }
            R.id.hadChooseTv, R.id.hadChooseDeatailTv -> {
                showDialog()
            }

        }
    }

    // Applies isAll to everything on screen. In department mode it covers allList. In area mode it
    // also marks every area, replaces selectedListArea with allListArea and adds or removes every
    // flattened department in allList. changeButton then refreshes the summary.
    private fun changeAll() {

        if (isDept) {
            if (isAll) {
                for (i in 0 until allList.size) {
                    allList[i].isSelect = true
                }
                addList(allList)
            } else {
                val removeList = mutableListOf<ChangeDepartmentModel>()
                for (i in 0 until allList.size!!) {
                    removeList.add(allList.get(i))

                    allList.get(i).isSelect = false
                }
                removeList(removeList)
            }
            adapter.notifyDataSetChanged()
        } else {
            if (isAll) {
                chooseAllImg.setImageResource(R.mipmap.xuanzhong)
                for (i in 0 until allListArea.size!!) {
                    allListArea.get(i).isSelect = true
                }
                selectedListArea.clear()
                selectedListArea.addAll(allListArea)

                for (i in 0 until allList.size) {
                    allList[i].isSelect = true
                }
                addList(allList)
            } else {
                val removeList = mutableListOf<ChangeDepartmentModel>()
                val removeList2 = mutableListOf<ChangeDepartmentModel>()
                for (i in 0 until allListArea.size!!) {
                    allListArea.get(i).isSelect = false
                    removeList.add(allListArea.get(i))
                }

                for (j in 0 until   allList.size) {
                    removeList2.add(allList.get(j))
                    allList[j].isSelect = false
                }
                selectedListArea.removeAll(removeList)
                removeList(removeList2)

                chooseAllImg.setImageResource(R.mipmap.round_red)
            }
            adapter.setNewData(allListArea)

        }
        changeButton()

    }

    // The dialog returns an edited list that replaces selectedList. An empty result runs a full
    // deselect through changeAll. Otherwise every allList flag is rebuilt from dataIds, which also
    // clears flags for items removed in the dialog, and then area states and the summary are
    // recomputed.
    private fun showDialog() {
        ChossedDeptListDialog(this@ChangePartmentListActivity, selectedList)
                .setOnClickListener(object : ChossedDeptListDialog.DialogOnClickListener {
                    override fun onClickContinue(num: MutableList<ChangeDepartmentModel>) {
                        selectedList = num
                        if(selectedList.size == 0){
                            isAll = false
                            changeAll()
                        }else{
                            for (i in 0 until allList.size) {
                                allList[i].isSelect = selectedList.any { it.dataId == allList[i].dataId }
                            }
                            checkAreaSelect()
                            adapter.notifyDataSetChanged()
                            changeButton()
                        }
                    }
                })
                .show()
    }

    // Confirming finishes without calling setResult or saving, so the caller gets no selection
    // back.
    private fun showBackDialog() {
        BaseTwoDialog(this@ChangePartmentListActivity)
                .setTitle("确认取消选择部门吗？")
                .setLeft("取消")
                .setRight("确认")
                .setRightColor(resources.getColor(R.color.app_color))
                .setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
                    override fun onClickChoose() {
                    }

                    override fun onClickContinue() {
                        finish()
                    }
                })
                .show()
    }


    override fun onDestroy() {
        super.onDestroy()
        hideInput()
    }

    // peekDecorView can return null before the window's decor exists, so the keyboard is hidden
    // only when a view is present.
    protected fun hideInput() {
        var inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var v = getWindow().peekDecorView()
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0)
        }
    }

}

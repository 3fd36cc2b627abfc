/*
 * Builds a filter drawer of four three-column grids of choosable items and turns the user's picks
 * into a map of request parameters. One grid is filled from three fixed entries. The other three
 * are filled from POST responses that all arrive at onResponse, which tells them apart by URL and
 * swaps in the parsed list. Each grid's click listener flips the chosen flags, redraws its adapter
 * and rewrites its own key in mFilterMap. The confirm button hands that map to the host
 * ManuscriptReviewActivity, refreshes it and closes its drawer, while the reset button replaces
 * the map with paging defaults and runs initView again.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.ChooseRightAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.ChooseRightModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.util.ArrayList
import java.util.LinkedHashMap

class ChooseRightFragment : BaseFragment(),View.OnClickListener,OkCallBack.MyCallBack {

    /**
     * Holds the filter parameters built from the selections: auditStatus, columnId, contentTypeId
     * and labelIds, plus pageNo and count after a reset. Values may be null, as labelIds is when
     * no label is chosen.
     */
    private var mFilterMap = ArrayMap<String, Any?>()
    var wengaoxinxiAdapter = ChooseRightAdapter()
    /**
     * Replaced wholesale in onResponse; the click listener reads this property on every click, so
     * it always sees the current list.
     */
    var wengaoxinxiList = mutableListOf<ChooseRightModel>()

    var xinxiguanliAdapter = ChooseRightAdapter()
    var xinxiguanliList = mutableListOf<ChooseRightModel>()

    var wengaobiaoqianAdapter = ChooseRightAdapter()
    var wengaobiaoqianList = mutableListOf<ChooseRightModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_choose_right, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {

        // view is non-null here because initView runs from onViewCreated or from a button click.
        view!!.findViewById<Button>(R.id.yesButton).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.chongzhiButton).setOnClickListener(this)
        //       稿件管理
        val qunquanguanliAdapter = ChooseRightAdapter()
        view!!.findViewById<RecyclerView>(R.id.qunquanguanliRecycler).layoutManager = GridLayoutManager(activity as Context?,3)
        view!!.findViewById<RecyclerView>(R.id.qunquanguanliRecycler).adapter = qunquanguanliAdapter
        val qunquanguanliList = mutableListOf<ChooseRightModel>()
        qunquanguanliList.add(ChooseRightModel(1, "待审核", false))
        qunquanguanliList.add(ChooseRightModel(2, "已通过", false))
        qunquanguanliList.add(ChooseRightModel(3, "已拒绝", false))
        qunquanguanliAdapter.setNewData(qunquanguanliList)
        qunquanguanliAdapter.setOnItemClickListener { _, _, i ->
            changeStatus(i, qunquanguanliList, qunquanguanliAdapter)
            // The key is cleared first and then set from the single chosen entry. For example,
            // choosing the id-2 entry gives auditStatus "2", and clicking it again leaves "".
            mFilterMap["auditStatus"] = ""
            for (s in qunquanguanliList.indices) {
                if (qunquanguanliList[s].isChoosed) {
                    if (qunquanguanliList[s].id == 1) {
                        mFilterMap["auditStatus"] = "1"
                    } else if (qunquanguanliList[s].id == 2) {
                        mFilterMap["auditStatus"] = "2"
                    } else if (qunquanguanliList[s].id == 3) {
                        mFilterMap["auditStatus"] = "3"
                    } else {
                        mFilterMap["auditStatus"] = ""
                    }
                }
            }

        }

//        文稿信息
        view!!.findViewById<RecyclerView>(R.id.wengaoxinxiRecycler).layoutManager = GridLayoutManager(activity as Context?,3)
        view!!.findViewById<RecyclerView>(R.id.wengaoxinxiRecycler).adapter = wengaoxinxiAdapter
        wengaoxinxiAdapter.setOnItemClickListener { _, _, i ->
            changeStatus(i, wengaoxinxiList, wengaoxinxiAdapter)
            // changeStatus keeps at most one entry chosen, so this loop leaves columnId as that
            // entry's id, or as "" when none is chosen.
            mFilterMap["columnId"] = ""
            for (s in wengaoxinxiList.indices) {
                if (wengaoxinxiList[s].isChoosed) {
                    mFilterMap["columnId"] = wengaoxinxiList[s].id.toString()
                }
            }

        }
        // The request is sent after the listener is set; the grid stays empty until onResponse
        // fills wengaoxinxiList.
        getCustomList()


//        信息管理
        view!!.findViewById<RecyclerView>(R.id.xinxiguanliRecycler).layoutManager = GridLayoutManager(activity as Context?,3)
        view!!.findViewById<RecyclerView>(R.id.xinxiguanliRecycler).adapter = xinxiguanliAdapter
        xinxiguanliAdapter.setOnItemClickListener { _, _, i ->
            changeStatus(i, xinxiguanliList, xinxiguanliAdapter)
            mFilterMap["contentTypeId"] = ""
            for (s in xinxiguanliList.indices) {
                if (xinxiguanliList[s].isChoosed) {
                    mFilterMap["contentTypeId"] = xinxiguanliList[s].id.toString()
                }
            }
        }
        getFeiLei()


//        文稿标签
        view!!.findViewById<RecyclerView>(R.id.wodejifenRecycler).layoutManager = GridLayoutManager(activity as Context?,3)
        view!!.findViewById<RecyclerView>(R.id.wodejifenRecycler).adapter = wengaobiaoqianAdapter
        // Unlike the other grids, labels toggle independently of each other, so several can be
        // chosen at once.
        wengaobiaoqianAdapter.setOnItemClickListener { _, _, i ->
            if (wengaobiaoqianList[i].isChoosed) {
                wengaobiaoqianList[i].isChoosed = false
            } else {
                wengaobiaoqianList[i].isChoosed = true
            }
            wengaobiaoqianAdapter.setNewData(wengaobiaoqianList)
            // Reset to null, then set only if at least one label is chosen; for example, choosing
            // ids 4 and 7 yields labelIds [4, 7].
            mFilterMap["labelIds"] = null
            val arr = ArrayList<Int>()
            for (s in wengaobiaoqianList.indices) {
                if (wengaobiaoqianList[s].isChoosed) {
                    arr.add(wengaobiaoqianList[s].id)
                }
            }
            if (arr.size > 0) {
                mFilterMap["labelIds"] = arr
            }
        }
        getList()

    }

    private fun getCustomList(){
        val columnInfoRequest = ArrayMap<String,Any>()
        columnInfoRequest["queryType"] = "1"
        MyOkHttpUtil(activity!!).doPost(HttpUrl.LISTCOLUMNINFO, columnInfoRequest, this)
    }
    private fun getFeiLei() {
        val request = LinkedHashMap<String, Any>()
        MyOkHttpUtil(activity!!).doPost(HttpUrl.GETCONTENTTYPELIST, request, this)
    }
    private fun getList() {

        val labelRequest = LinkedHashMap<String, Any>()
        labelRequest["count"] = 1000
        MyOkHttpUtil(activity!!).doPost(HttpUrl.GETLABALLIST, labelRequest, this)
    }
    /**
     * All three requests pass this fragment as the callback, so replies are routed by URL: the
     * first test uses contains, while the other two need an exact match. The same model class
     * parses each reply, with its data field holding the item list, and that list is used only
     * when resultCode is "200".
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.LISTCOLUMNINFO)){
            val model = Gson().fromJson(json, ChooseRightModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")){
                wengaoxinxiList = model.data as MutableList<ChooseRightModel>
                wengaoxinxiAdapter.setNewData(wengaoxinxiList)
            }
        }
        else if (url.contentEquals( HttpUrl.GETCONTENTTYPELIST )) {
            val model = Gson().fromJson<ChooseRightModel>(json, ChooseRightModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                xinxiguanliList = model.data as MutableList<ChooseRightModel>
                xinxiguanliAdapter.setNewData(xinxiguanliList)
            }
        } else if (url.contentEquals(HttpUrl.GETLABALLIST)) {
            val model = Gson().fromJson(json, ChooseRightModel::class.java)
            if (model.resultInfo!!.resultCode.equals("200")) {
                wengaobiaoqianList = model.data as MutableList<ChooseRightModel>
                wengaobiaoqianAdapter.setNewData(wengaobiaoqianList)
            }
        }

    }

    /**
     * Single-choice toggle: clicking a chosen entry clears it and leaves none chosen, while
     * clicking another entry chooses it and clears all others. For example, with entries 0 to 2
     * and entry 1 chosen, clicking 2 leaves only 2 chosen. The adapter is then given the same list
     * to redraw.
     */
    private fun changeStatus(position: Int, mList: List<ChooseRightModel>, mAdapter: ChooseRightAdapter) {

        if (mList[position].isChoosed) {
            mList[position].isChoosed = false
        } else {
            mList[position].isChoosed = true
            for (s in mList.indices) {
                if(s != position){
                    mList[s].isChoosed = false
                }
            }
        }
        mAdapter.setNewData(mList)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {
        when (v.id) {

            // The map is handed to the host by reference, so later picks in this drawer also
            // change the activity's map until a reset replaces it.
            R.id.yesButton -> {
                (activity as ManuscriptReviewActivity).mFilterMap = mFilterMap as ArrayMap<String, Any>
                (activity as ManuscriptReviewActivity).refreshData()
                (activity as ManuscriptReviewActivity).findViewById<DrawerLayout>(R.id.mDrawerLayout).closeDrawers()

            }
            R.id.chongzhiButton -> {
                // A fresh map drops every chosen filter. initView then rebuilds the fixed grid
                // with nothing chosen and re-sends the three requests, whose replies replace the
                // other lists.
                mFilterMap = ArrayMap<String, Any?>()
                mFilterMap["pageNo"] = 1
                mFilterMap["count"] = "20"
                initView()
            }
        }
    }
}

/*
 * Lists the sub-areas of one administrative area and passes the tapped one back to the hosting
 * activity. Once the view exists, it sets a linear layout manager, posts the area id to the server
 * and registers the click handler. The response callback parses the JSON, replaces the list and
 * attaches the adapter. The adapter and the click handler read the same data field, and the host
 * must be a SelectCityActivity.
 */
package hmjh.zhanyaa.com.hmjh.ui.fragment.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.AreaModel
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectCityActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * The constructor's index is the area id whose child areas are requested.
 */
@SuppressLint("ValidFragment")
/**
 * 加载城市的fragment
 */
class SelectCityFragment(var index: Int) : BaseFragment(), OkCallBack.MyCallBack {

    var data = mutableListOf<AreaModel>()
    /**
     * The adapter starts with the empty list and is refilled by setNewData when a response
     * arrives.
     */
    var adapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_selected_city_item, data) {
        override fun convert(helper: BaseViewHolder, item: AreaModel) {
            helper.run {
                setText(R.id.tvCityName, item.areaName)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_select_city, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerCity).layoutManager = LinearLayoutManager(context)
        getCityList()
        adapterOnItemClick()
    }

    /**
     * 获取下级行政列表
     */
    private fun getCityList() {
        val map = mutableMapOf<String, String>()
        map.put("areaId", index.toString())
        Log.e("index", index.toString())
        // Passing this as the callback routes the server reply to onResponse.
        MyOkHttpUtil(context!!).doPost(HttpUrl.GETALLSUBNODEAREA, map, this)
    }

    override fun onResponse(json: String, url: String) {
        var area: AreaModel = Gson().fromJson(json, AreaModel::class.java)
        // Reassigning data keeps the click lookup in step with the list the adapter now shows.
        data = area.data as MutableList<AreaModel>
        adapter.setNewData(data)

        // The adapter is only attached once the view still exists, so a reply after the view is
        // destroyed just updates data.
        if (view?.findViewById<RecyclerView>(R.id.recyclerCity) != null) {
            view!!.findViewById<RecyclerView>(R.id.recyclerCity).adapter = adapter
        }
    }

    /**
     * 点击改变之后事件的监听
     */
    private fun adapterOnItemClick() {
        // The position indexes data, which holds the same items the adapter displays.
        adapter.setOnItemClickListener { _, _, position ->
            (context as SelectCityActivity).updateCityMapAndList(data[position])
        }
    }

}

/*
 * Shows a paged list of users for one area and lets the user narrow it through a panel of up to
 * three stacked area menus. The user list and each menu level are both fetched by POST with this
 * activity as callback, and onResponse tells the two replies apart by URL. areaId is the shared
 * filter: getAuditList sends it, menu clicks rewrite it, and it must be set before getAreaDataList
 * runs, because the reply prepends an "All" row carrying it. citySelectedIndex picks which menu
 * the next area reply fills, so clicks set it before requesting children. pageNo is reset to 1
 * before every fresh load and raised only by load-more.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.personmanager

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.AreaModel
import hmjh.zhanyaa.com.hmjh.model.UserManagerBean
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_person_manager_list.*

class PersonManagerListActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    private var needChoiceness: String = "true"
    private var filterChoiceness: String = ""
    private var needRecursion: String = "true"
    // Which menu level the next area reply fills: 1, 2 or 3 choose recyclerOne, recyclerTwo or
    // recyclerThree, and any other value fills none. It starts at 1, so the first reply fills the
    // top menu.
    private var citySelectedIndex: Int = 1
    // Rows of the latest area reply, with the "All" row at index 0 whenever the reply had any
    // rows.
    private var areaList: MutableList<AreaModel> = mutableListOf()
    private var mFilterMap: ArrayMap<String, String> = ArrayMap()
    // Area sent as the filter with every list request; onCreate replaces the empty start value
    // with the stored user info value.
    var areaId = ""
    // Label for the chosen area; the "All" rows of the lower menus fall back to it when the parent
    // row is not found in the menu above.
    var areaName = "全部"
    var selectedIndex = -1
    // Keyed by areaType, this holds the row view currently highlighted at that menu level, so a
    // new click can reset its text color before highlighting the new row.
    var map: MutableMap<Int, View> = mutableMapOf()
    // Row binder for the user list; its rows arrive through setNewData in onResponse.
    var adapter = object : BaseQuickAdapter<UserManagerBean, BaseViewHolder>(R.layout.adapter_person_manager_item) {
        override fun convert(helper: BaseViewHolder, item: UserManagerBean) {
            val logoImg = helper.getView<ImageView>(R.id.ivLogo)
            // Only gender 1 gets the man image; every other value gets the woman image.
            if (item.gender == 1) {
                Utils.glideLoadImg(this@PersonManagerListActivity, R.mipmap.img_man, item.logoUrl, logoImg)
            } else {
                Utils.glideLoadImg(this@PersonManagerListActivity, R.mipmap.img_woman, item.logoUrl, logoImg)

            }
            // userType is compared as a string, so only exactly "1" shows the manager badge.
            if (item.userType == "1") {
                helper.setVisible(R.id.tvManagerLogo, true)
            } else {
                helper.setVisible(R.id.tvManagerLogo, false)
            }
            helper.setText(R.id.tvSystemName, item.name)
                    .setText(R.id.tvAuditAction, item.mobile)
                    .setText(R.id.tvAddTime, "参与培训${item.trainCount}次")
                    .setText(R.id.tvJob, item.department)

            // A new listener is attached on every bind and replaces the old one, so a recycled row
            // opens the item it currently shows.
            val btnDetail = helper.getView<Button>(R.id.btnDetail)
            btnDetail.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Reuses the activity's own launching intent, retargeted to the detail screen,
                    // so any extras already on it travel along with userId.
                    startActivity(
                            intent.setClass(this@PersonManagerListActivity, PersonManagerDetailActivity::class.java)
                                    .putExtra("userId", item.userId.toString())
                    )
                }

            })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_manager_list)
        title_back_iv.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        llArea.setOnClickListener(this)
        // The user's own area is both the first list filter and the parent whose sub-areas fill
        // the top menu; the list itself is loaded by onResume, which runs after onCreate.
        areaId = getUserInfo("areaId")
        getAreaDataList(areaId)
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Page 1 makes onResponse replace the list rather than append to it.
                pageNo = 1
                getAuditList()

            }
        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {

                // Example: with totalPage 3, pageNo 2 requests page 3, while at pageNo 3 the
                // footer is ended instead.
                if (totalPage <= pageNo) {
                    adapter.loadMoreEnd(false)
                } else {
                    pageNo = pageNo + 1
                    getAuditList()
                }


            }

        }, recycler)


    }


    // Runs after onCreate and on every return, for example from the detail screen, so the list is
    // reloaded from page 1 with the current areaId each time.
    override fun onResume() {
        super.onResume()
        pageNo = 1
        getAuditList()
    }

    private fun getAuditList() {
        var params = mutableMapOf<String, String>()
        // pageSize goes out as count, the number of rows per page.
        params.put("count", pageSize.toString())
        params.put("pageNo", pageNo.toString())
        params.put("areaId", areaId)
        // The reply arrives in onResponse, matched by the GETUSERLIST URL.
        MyOkHttpUtil(this).doPost(HttpUrl.GETUSERLIST, params, this)


    }

    // strId should equal the current areaId, because onResponse builds the "All" row from areaId,
    // not from strId.
    private fun getAreaDataList(strId: String) {
        var params = mutableMapOf<String, String>()
        params.put("areaId", strId)
        MyOkHttpUtil(this).doPost(HttpUrl.GETALLSUBNODEAREA, params, this)


    }

    // Name of the row with this areaId in the given menu, or the current areaName if absent.
    private fun menuAreaName(menu: RecyclerView, id: String): String {
        // filterIsInstance keeps only the AreaModel rows of the untyped adapter data.
        val rows = (menu.adapter as BaseQuickAdapter<*, *>).data.filterIsInstance(AreaModel::class.java)
        // Ids are compared as strings; for example, id "12" matches a row whose areaId is 12.
        return rows.firstOrNull { it.areaId.toString() == id }?.areaName?.toString() ?: areaName
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETUSERLIST)) {
            swipe.isRefreshing = false
            val result = Gson().fromJson(json, UserManagerBean::class.java)
            // Page 1 replaces the list, and later pages are appended to the rows already shown.
            if (pageNo == 1) {
                //第一页
                adapter.setNewData(result.data!! as MutableList<UserManagerBean>)
            } else {
                //从第二页开始
                var oldAppointmList = mutableListOf<UserManagerBean>()
                // This is the adapter's own list, so addAll grows it in place before it is handed
                // back.
                oldAppointmList = adapter.data
                oldAppointmList.addAll(result.data!! as MutableList<UserManagerBean>)
                adapter.setNewData(oldAppointmList)
            }
            adapter.notifyDataSetChanged()
            // The totalPage of each reply drives the load-more check.
            totalPage = result.totalPage

            // Only this reply's rows are checked, so an empty later page also shows the empty
            // view.
            if (result.data == null || result.data!!.size == 0) {
                llEmpty.visibility = View.VISIBLE
                swipe.visibility = View.GONE
            } else {
                llEmpty.visibility = View.GONE
                swipe.visibility = View.VISIBLE
            }

        } else if (url.contains(HttpUrl.GETALLSUBNODEAREA)) {
            //获取区域列表
            val result = Gson().fromJson(json, AreaModel::class.java)
            // A reply with no rows leaves areaList empty and still fills the chosen menu, which
            // clears it.
            areaList = result.data as MutableList<AreaModel>
            if (areaList.size > 0) {
                if (citySelectedIndex == -1) {
                    citySelectedIndex = areaList.get(0).areaType
                }
                // The "All" row carries the requested parent areaId, which must parse as Int, and
                // copies the first child's areaType, so it shares a highlight slot in map with its
                // siblings. Example: children of area 12 with type 3 become [AreaModel(12, "全部",
                // 3), child1, child2, …].
                areaList.add(0, AreaModel(areaId.toInt(), "全部", areaList.get(0).areaType))
            }


            // Each level's adapter is built fresh over this list; the click that asked for it has
            // already set citySelectedIndex to the target level.
            when (citySelectedIndex) {
            //第一个菜单
                1 -> {
                    val adapterOne = city1Adapter(areaList)
                    recyclerOne.layoutManager = LinearLayoutManager(this)
                    recyclerOne.adapter = adapterOne
                }
            //第二个菜单
                2 -> {
                    val adapterTwo = city2Adapter(areaList)
                    recyclerTwo.layoutManager = LinearLayoutManager(this)
                    recyclerTwo.adapter = adapterTwo
                }
            //第三个菜单
                3 -> {
                    val adapterThree = city3Adapter(areaList)
                    recyclerThree.layoutManager = LinearLayoutManager(this)
                    recyclerThree.adapter = adapterThree
                }

            }

        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> {
                finish()


            }
            // Only shows or hides the area panel; nothing is fetched.
            R.id.llArea -> {
//筛选菜单
                if (viewCity.visibility == View.GONE) {
                    viewCity.visibility = View.VISIBLE
                } else {
                    viewCity.visibility = View.GONE

                }

            }

            // Reloads page 1 for the current areaId; the panel is closed first.
            R.id.btnConfirm -> {
                viewCity.visibility = View.GONE
                pageNo = 1
                getAuditList()


            }


        }

    }

    //第一个菜单
    private fun city1Adapter(cityList: MutableList<AreaModel>): BaseQuickAdapter<AreaModel, BaseViewHolder> {
        var tifAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_choice_city_item, cityList) {
            override fun convert(helper: BaseViewHolder, item: AreaModel) {
                helper.setText(R.id.tvCityName, item.areaName)
            }

        }
        tifAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // position indexes the filtered list, and it lines up with the adapter rows
                // because every row here is an AreaModel.
                var data = adapter.data.filterIsInstance(AreaModel::class.java)
                val areaModel = data.get(position)
                // The clicked area becomes the filter at once, even when its children still have
                // to be fetched.
                areaId = areaModel.areaId.toString()
                areaName = areaModel.areaName.toString()
                // Set before getAreaDataList, so the reply fills the second menu.
                citySelectedIndex = 2
                // Resets the previous highlight at this level before marking the clicked row.
                if (map.containsKey(areaModel.areaType)) {
                    val oldView = map.get(areaModel.areaType)!!
                    oldView.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#222222"))
                }
                view.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#FF3A3C"))
                map.put(areaModel.areaType, view)

                // Row 0 is the prepended "All", whose areaId is the parent requested for this
                // menu, so the list is filtered by that parent and the label shows the "All" text.
                if (position == 0) {//全部
                    pageNo = 1
                    tvChoiceAreaName.text = areaModel.areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    getAuditList()
                } else {
                    // areaType 5 ends the drill-down: the list is loaded and the panel is closed,
                    // with no further menu.
                    if (areaModel.areaType == 5) {//无下级数据
                        pageNo = 1
                        viewCity.visibility = View.GONE
                        tvChoiceAreaName.text = areaModel.areaName
                        tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                        getAuditList()
                    } else {
                        // Otherwise the children load into the second menu; the panel stays open
                        // and the list is not reloaded until a later pick or btnConfirm.
                        getAreaDataList(areaModel.areaId.toString())

                    }
                    // citySelectedIndex is 2 on this path, so the second menu is shown and any
                    // third menu from before is hidden.
                    if (citySelectedIndex == 2) {
                        recyclerTwo.visibility = View.VISIBLE
                        recyclerThree.visibility = View.GONE
                    } else if (citySelectedIndex == 3) {
                        recyclerThree.visibility = View.VISIBLE

                    }


                }


            }

        }
        return tifAdapter
    }

    //第二个菜单
    private fun city2Adapter(cityList: MutableList<AreaModel>): BaseQuickAdapter<AreaModel, BaseViewHolder> {
        var tifAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_choice_city_item, cityList) {
            override fun convert(helper: BaseViewHolder, item: AreaModel) {
                helper.setText(R.id.tvCityName, item.areaName)
            }

        }
        tifAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            // Same flow as the first menu one level down; only the "All" row differs, taking its
            // name from the menu above.
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var data = adapter.data.filterIsInstance(AreaModel::class.java)
                val areaModel = data.get(position)
                if (map.containsKey(areaModel.areaType)) {
                    val oldView = map.get(areaModel.areaType)!!
                    oldView.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#222222"))
                }
                view.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#FF3A3C"))
                map.put(areaModel.areaType, view)
                if (position == 0) {//全部
                    // "All" at this level takes the parent areaId carried by the prepended entry
                    // and its name from the menu above, so the list is filtered by the parent area.
                    areaId = areaModel.areaId.toString()
                    areaName = menuAreaName(recyclerOne, areaId)
                    pageNo = 1
                    tvChoiceAreaName.text = areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    getAuditList()
                } else {

                    areaId = areaModel.areaId.toString()
                    areaName = areaModel.areaName.toString()
                    // The third menu becomes the target of the next area reply.
                    citySelectedIndex = 3
                    if (areaModel.areaType == 5) {//无下级数据
                        pageNo = 1
                        viewCity.visibility = View.GONE
                        tvChoiceAreaName.text = areaModel.areaName
                        tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                        getAuditList()
                    } else {
                        getAreaDataList(areaModel.areaId.toString())

                    }
                    if (citySelectedIndex == 2) {
                        recyclerTwo.visibility = View.VISIBLE
                        recyclerThree.visibility = View.GONE
                    } else if (citySelectedIndex == 3) {
                        recyclerThree.visibility = View.VISIBLE

                    }


                }


            }

        }
        return tifAdapter
    }

    //第三个菜单
    private fun city3Adapter(cityList: MutableList<AreaModel>): BaseQuickAdapter<AreaModel, BaseViewHolder> {
        var tifAdapter = object : BaseQuickAdapter<AreaModel, BaseViewHolder>(R.layout.adapter_choice_city_item, cityList) {
            override fun convert(helper: BaseViewHolder, item: AreaModel) {
                helper.setText(R.id.tvCityName, item.areaName)
            }

        }
        tifAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var data = adapter.data.filterIsInstance(AreaModel::class.java)
                val areaModel = data.get(position)
                if (map.containsKey(areaModel.areaType)) {
                    val oldView = map.get(areaModel.areaType)!!
                    oldView.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#222222"))
                }
                view.findViewById<TextView>(R.id.tvCityName).setTextColor(Color.parseColor("#FF3A3C"))
                map.put(areaModel.areaType, view)


                if (position == 0) {//全部
                    areaId = areaModel.areaId.toString()
                    // As in the second menu, the "All" name is looked up by the parent id in the
                    // menu above.
                    areaName = menuAreaName(recyclerTwo, areaId)
                    pageNo = 1
                    tvChoiceAreaName.text = areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    getAuditList()
                } else {

                    // A pick in the third menu always ends the selection, whatever its areaType.
                    areaId = areaModel.areaId.toString()
                    areaName = areaModel.areaName.toString()
                    // 4 matches no menu in onResponse, so no later area reply overwrites a menu
                    // until a higher level is picked again.
                    citySelectedIndex = 4
                    pageNo = 1
                    tvChoiceAreaName.text = areaModel.areaName
                    tvChoiceAreaName.setTextColor(Color.parseColor("#FF3A3C"))
                    viewCity.visibility = View.GONE
                    getAuditList()
                }


            }

        }
        return tifAdapter
    }


}

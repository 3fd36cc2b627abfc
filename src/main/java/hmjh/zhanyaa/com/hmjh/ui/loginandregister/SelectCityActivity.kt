/*
 * Lets the user drill down through nested areas on a dialog-styled screen and returns the chosen
 * area to the caller. cityMap holds the chosen levels under contiguous keys 0..n-1. cityList holds
 * one SelectCityFragment per level, keyed by area id. pageAdapter reads both maps to show one page
 * per level. updateCityMapAndList appends a level, and delSelectDate drops every level after a
 * given one; both rebuild the adapter and the tab row.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.widget.QMUITabSegment

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseDialogActivity
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.AreaModel
import hmjh.zhanyaa.com.hmjh.ui.fragment.login.SelectCityFragment
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.CommonUtils
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil

import kotlinx.android.synthetic.main.activity_select_city.*

class SelectCityActivity : BaseDialogActivity(), View.OnClickListener {
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.tvClose -> finish()
            R.id.tvConfirm -> {
                // Example: levels {0: start city, 1: B, 2: C} give C's areaId and areaType and the
                // areaName "B C " with a trailing space, since key 0 is left out of the name. With
                // only key 0, its id is still taken but the name stays empty, so the default city
                // name is returned.
                var areaId = 0
                var areaType = 0
                var areaName = ""
                //遍历当前map集合选取区域id和名字；
                for ((key, value) in cityMap) {
                    if (key == cityMap.size - 1) {
                        areaId = cityMap[key]?.areaId!!
                        areaType = cityMap[key]?.areaType!!
                    }
                    if (key == 0) continue
                    areaName = areaName + value.areaName + " "
                }
                if (areaName == "") areaName = "金华市"
                setResult(1000, getIntent().putExtra("areaId", areaId)
                    .putExtra("areaNames", areaName).putExtra("areaType", areaType))
                finish()
            }
        }
    }

    var fromRegister: Boolean = false//记录从注册界面进入地市选择界面
    var cityMap: MutableMap<Int, AreaModel> = mutableMapOf()//用于装在选中的区域（key==0时为当前定位城市，或注册时设置为金华地市）
    private val cityList: MutableMap<Int, BaseFragment> = mutableMapOf() //保存地市fragemnt集合；
        get() = field


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
        //设置定位窗口宽度（始终与屏幕宽度保持一致）
        val win = window
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<TextView>(R.id.tvClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)

        //根据请求是否来自注册操作初始化fragment集合
        var areaId = 199800
        var areaName = "金华市"
        fromRegister = intent.getBooleanExtra("fromRegister", false)
        // Outside registration, the starting level comes from the stored user info, where the id
        // is kept as a string and parsed here.
        if (!fromRegister) {
            areaName = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "areaName", "").toString()
            areaId =
                (SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "areaId", "") as String).toInt()
        }
        cityList.put(areaId, SelectCityFragment(areaId))
        //fragment集合添加完成
        val areaModel = AreaModel(areaId, areaName)

        // Later levels are appended at key cityMap.size, which keeps the keys contiguous; the
        // last-key checks and the adapter's position lookup depend on that.
        cityMap.put(0, areaModel)
        CommonUtils().controlViewPagerSpeed(this, pager, 2000)
        pager.setAdapter(pageAdapter(supportFragmentManager, cityList, cityMap))
        // A page limit equal to the level count keeps every level's fragment alive while swiping.
        pager.setOffscreenPageLimit(cityList.size)
        setTab()
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping back to an earlier page discards the deeper selections; landing on the last
            // page changes nothing.
            override fun onPageSelected(position: Int) {

                if (position == cityMap.size - 1) return
                delSelectDate(position)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })


    }

    // Removes keys index+1..size-1 from cityMap and their fragments from cityList by area id, then
    // rebuilds the pager and the tabs. Example: with levels 0, 1 and 2, index 1 removes key 2 and
    // leaves two pages.
    fun delSelectDate(index: Int) {
        //根据选中的区域，删除已选区域内容fragment,mapList里的内容；重新开始选择；
        var length = cityMap.size
        for (i in index + 1 until length) {
            cityList.remove(cityMap[i]!!.areaId)
            cityMap.remove(i)
        }
        pager.setAdapter(pageAdapter(supportFragmentManager, cityList, cityMap))
        pager.setOffscreenPageLimit(cityList.size)
        setTab()
    }

    // Rebuilds the tab row from scratch, one TextView per level in map order. A tab click
    // truncates back to that level, and the last level is highlighted and made the current page.
    private fun setTab() {
        findViewById<LinearLayout>(R.id.llMuen).removeAllViews()
        for ((key, value) in cityMap) {
            val tvTab = TextView(this)
            tvTab.setPadding(10, 5, 10, 5)
            tvTab.setText(value.areaName)
            findViewById<LinearLayout>(R.id.llMuen).addView(tvTab)

            tvTab.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    delSelectDate(key)
                }

            })

            if (key == cityMap.size - 1) {
                tvTab.setTextColor(Color.parseColor("#ffff403e"))
                pager.setCurrentItem(key)
            }
        }

    }

    //添加当前界面地市信息

    fun updateCityMapAndList(model: AreaModel) {
        // A model that containsValue already finds is ignored; otherwise it becomes the next level
        // with its own fragment.
        if (!cityMap.containsValue(model)) {
            cityMap.put(cityMap.size, model)
            var tab = QMUITabSegment.Tab(model.areaName)

            cityList.put(model.areaId, SelectCityFragment(model.areaId))
            pager.setAdapter(pageAdapter(supportFragmentManager, cityList, cityMap))
            pager.setOffscreenPageLimit(cityList.size)
            setTab()
        }
    }
    class pageAdapter(
        fragmentManager: FragmentManager,
        cityList: Map<Int, BaseFragment>,
        cityMap: Map<Int, AreaModel>
    ) :
        FragmentPagerAdapter(fragmentManager) {

        private var cityMap: MutableMap<Int, AreaModel> = mutableMapOf()
        private var cityList: MutableMap<Int, BaseFragment> = mutableMapOf()

        /**
         * The casts do not copy, so the adapter reads the activity's live maps; position p maps to
         * cityMap[p], and its fragment is looked up in cityList by that area id.
         */
        init {
            this.cityMap = cityMap as MutableMap<Int, AreaModel>
            this.cityList = cityList as MutableMap<Int, BaseFragment>

        }

        override fun getItem(position: Int): BaseFragment? {

            return cityList[cityMap[position]!!.areaId]
        }

        override fun getItemId(position: Int): Long {
            // Returning the area id makes FragmentPagerAdapter tag and reuse each fragment by area
            // rather than by position.
            return cityMap[position]!!.areaId.toLong()
        }


        override fun getCount(): Int {
            return cityList.size
        }
    }
}

/*
 * onViewCreated reads the user's area and wires three adapters onto one RecyclerView. load() then
 * fetches the totals and the current ranking. onResponse routes each reply by its URL, either to
 * show() for a list or into the totals header. A tab click swaps the adapter and re-requests only
 * the list. A period pick changes chooseSeason and reloads both. One pageNo serves every ranking,
 * so whatever resets or raises it affects the list on screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ContentBaseInfoModel
import hmjh.zhanyaa.com.hmjh.model.ContentStatisticsModel
import hmjh.zhanyaa.com.hmjh.model.PersonshareDeptModel
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.dialog.ChooseMouthDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * Home tab 数据: totals of the user's area and four rankings on one list (rankingType 1 areas, 2 units,
 * 3 articles, 4 shares), for a period chosen in the period dialog. The same screen as CityAreaActivity,
 * for the user's own area; the row adapters read the public fields below and open the drill-down
 * screens. Loads when first shown.
 */
class CityStatisticFragment : BaseFragment(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Selected ranking, 1 to 4. getInfo uses it to choose the request URL and selectTab uses it to
     * choose the adapter. Types 1 and 2 share listRank and statisticAdapter.
     */
    var rankingType = 1
    var areaId = ""
    var areaType = ""
    var deptId = 0
    /**
     * Period value sent to the server: the raw content from the period dialog, such as "2019Q2".
     * tvTime holds the label shown for it.
     */
    var chooseSeason: String? = HttpUrl.DEFAULT_TIME
    var tvTime: String = HttpUrl.DEFAULT_TIME

    /**
     * One page counter for whichever ranking is showing; load() and selectTab reset it to 1, and
     * load more raises it.
     */
    private var pageNo = 1
    /**
     * Set by the first load so that onHiddenChanged loads only once; pull-to-refresh and period
     * changes load again regardless.
     */
    private var loaded = false
    private val listRank = ArrayList<ContentStatisticsModel>()
    private val listArticle = ArrayList<ContentBaseInfoModel>()
    private val listShare = ArrayList<PersonshareDeptModel>()
    private lateinit var statisticAdapter: StatisticAdapter
    private lateinit var articleAdapter: ArticleRankAdapter
    private lateinit var shareAdapter: CityStatisticShareAdapter
    private lateinit var recycler: RecyclerView
    private lateinit var swiper: SwipeRefreshLayout

    /** Support Fragment 28 has no requireView(); the adapters look up the header views through it. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_city_statistic, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val base = activity as BaseActivity
        areaId = base.getUserInfo("areaId")
        areaType = base.getUserInfo("areaType")
        deptId = base.getUserInfoInt("deptId")
        view.findViewById<TextView>(R.id.tv_areaname_city_area).text = base.getUserInfo("areaName")
        view.findViewById<TextView>(R.id.tv_citysta_timetitle).text = tvTime
        listOf(R.id.tv_citysta_timetitle, R.id.tv_city_area, R.id.tv_city_unit, R.id.tv_citysta_article, R.id.tv_city_share)
                .forEach { view.findViewById<View>(it).setOnClickListener(this) }

        recycler = view.findViewById(R.id.rlv_cityarea)
        recycler.layoutManager = LinearLayoutManager(context)
        statisticAdapter = StatisticAdapter(this, R.layout.adapter_statistic_item, listRank)
        articleAdapter = ArticleRankAdapter(this, R.layout.adapter_statistic_article_item, listArticle)
        shareAdapter = CityStatisticShareAdapter(this, R.layout.adapter_statistic_share_item, listShare)
        // Only article rows open a detail screen; the row position indexes listArticle, which
        // backs articleAdapter.
        articleAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context, ArticleDetailWebActivity::class.java).putExtra("contentId", listArticle[position].contentId))
        }
        // Every adapter pages through getInfo, which picks the URL from the current rankingType,
        // so scrolling the visible list loads the next page of that ranking.
        listOf(statisticAdapter, articleAdapter, shareAdapter).forEach {
            it.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                pageNo++
                getInfo()
            }, recycler)
        }
        recycler.adapter = statisticAdapter
        swiper = view.findViewById(R.id.swiper_cityarea)
        swiper.setOnRefreshListener { load() }
        // A fragment that is added hidden waits for onHiddenChanged to load.
        if (!isHidden) load()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Loads once, on the first show after the view exists; onResponse needs the swiper and the
        // adapters set up in onViewCreated.
        if (!hidden && !loaded && view != null) load()
    }

    private fun load() {
        loaded = true
        // Restarting at page 1 makes show() replace the list instead of appending to it.
        pageNo = 1
        getCountInfo()
        getInfo()
    }

    /** "2019年3月" style labels go out as periodLabel "20193"; all time ("" or the default) sends none. */
    private fun putPeriod(map: HashMap<String, Any>) {
        val season = chooseSeason
        if (!season.isNullOrEmpty() && season != HttpUrl.DEFAULT_TIME) {
            map["periodLabel"] = season.replace("年", "").replace("月", "")
        }
    }

    private fun getCountInfo() {
        // The totals request sends areaId as a number (0 when it does not parse) and pageNo as a
        // number, whereas getInfo sends both as strings.
        val map = hashMapOf<String, Any>("count" to "20", "needpath" to true, "pageNo" to pageNo, "areaId" to (areaId.toIntOrNull() ?: 0))
        putPeriod(map)
        MyOkHttpUtil(context!!).doPost(HttpUrl.GETTOPCOUNTBUAREA, map, this)
    }

    private fun getInfo() {
        val map = hashMapOf<String, Any>("count" to "20", "pageNo" to pageNo.toString(), "areaId" to areaId)
        putPeriod(map)
        val url = when (rankingType) {
            1 -> HttpUrl.GETAREALIST
            2 -> HttpUrl.GETUNITLISTBUUNIT
            3 -> HttpUrl.GETARTICLELIST
            else -> {
                map["currentArea"] = true
                HttpUrl.GETPERSONSHARELIST
            }
        }
        MyOkHttpUtil(context!!).doPost(url, map, this)
    }

    override fun onResponse(json: String, url: String) {
        // A response can arrive after the view is destroyed; without this check, swiper and
        // requireView would be used with no view.
        if (view == null) return
        // Any finished request stops the pull-to-refresh spinner, including the totals request.
        swiper.isRefreshing = false
        when {
            // Areas and units share one row type, list and adapter.
            url.contains(HttpUrl.GETAREALIST) || url.contains(HttpUrl.GETUNITLISTBUUNIT) ->
                show(listRank, statisticAdapter, Gson().fromJson(json, ContentStatisticsTypeToken().type))
            url.contains(HttpUrl.GETARTICLELIST) ->
                show(listArticle, articleAdapter, Gson().fromJson(json, ContentBaseInfoTypeToken().type))
            url.contains(HttpUrl.GETPERSONSHARELIST) ->
                show(listShare, shareAdapter, Gson().fromJson(json, PersonshareDeptTypeToken().type))
            url.contains(HttpUrl.GETTOPCOUNTBUAREA) -> {
                val model = Gson().fromJson(json, ContentStatisticsModel::class.java)
                val data = model.data
                // Totals are written only when resultCode is "200" and data is present; otherwise
                // the previous numbers stay.
                if (model.resultInfo?.resultCode == "200" && data != null) {
                    requireView().findViewById<TextView>(R.id.tv_article_count_city_area).text = Utils.toNum(data.totalCount)
                    requireView().findViewById<TextView>(R.id.tv_sharecount).text = Utils.toNum(data.shareCount)
                    requireView().findViewById<TextView>(R.id.tv_readcount_city_area).text = Utils.toNum(data.totalReadCount)
                }
            }
        }
    }

    /** Page 1 replaces the list, later pages append; load more stays on while pages remain. */
    private fun <T> show(list: MutableList<T>, adapter: BaseQuickAdapter<T, BaseViewHolder>, model: BaseModel<List<T>>) {
        // pageNo is read when the response arrives, so it must still match the page that was
        // requested.
        if (pageNo == 1) list.clear()
        model.data?.let { list.addAll(it) }
        // The empty view appears only when no rows have come back at all.
        if (list.isEmpty()) adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
        adapter.setNewData(list)
        // Example: with totalPage 3, load more stays on after pages 1 and 2 and turns off after
        // page 3.
        adapter.setEnableLoadMore(model.totalPage > pageNo)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_city_area -> selectTab(1, v)
            R.id.tv_city_unit -> selectTab(2, v)
            R.id.tv_citysta_article -> selectTab(3, v)
            R.id.tv_city_share -> selectTab(4, v)
            R.id.tv_citysta_timetitle -> {
                val title = v as TextView
                ChooseMouthDialog(context!!).setTextView(title).setOnClickListener(object : ChooseMouthDialog.DialogOnClickListener {
                    // type 0 all time, 1 a year "2019", 2 a quarter "2019Q2", 3 a month "20193".
                    override fun onClickChoose(type: Int, content: String) {
                        // Worked labels: type 1 "2019" gives "2019年", type 2 "2019Q2" gives
                        // "2019年第2季度", and type 3 "20193" gives "2019年3月".
                        title.text = when (type) {
                            0 -> "综合"
                            1 -> content + "年"
                            2 -> content.replace("Q", "年第") + "季度"
                            // Type 3 content must have at least four characters with the year
                            // first, or substring throws.
                            3 -> content.substring(0, 4) + "年" + content.substring(4) + "月"
                            else -> return
                        }
                        // An unknown type returns above before any state changes. The raw content,
                        // not the label, goes to the server through putPeriod.
                        chooseSeason = content
                        tvTime = title.text.toString()
                        // A new period reloads the totals and the current ranking from page 1.
                        load()
                    }
                }).show()
            }
        }
    }

    private fun selectTab(type: Int, tab: View) {
        rankingType = type
        val root = requireView()
        root.findViewById<TextView>(R.id.tv_area_Bar).text = when (type) {
            2 -> "单位名称"
            3 -> "文稿标题"
            else -> "区域名称"
        }
        // The article-count column shows only for the area and unit rankings.
        root.findViewById<View>(R.id.tv_city_article_count).visibility = if (type <= 2) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.tv_citysta_sharekey).text = if (type == 4) "精选分享" else "分享量"
        root.findViewById<TextView>(R.id.tv_citysta_readkey).text = if (type == 4) "其他分享" else "阅读量"
        root.findViewById<View>(R.id.tvLookUnit).visibility = View.GONE
        root.findViewById<View>(R.id.tvLookPerson).visibility = View.GONE
        // All four tabs are reset to the unselected style before the chosen one is highlighted.
        listOf(R.id.tv_city_area, R.id.tv_city_unit, R.id.tv_citysta_article, R.id.tv_city_share).forEach {
            val t = root.findViewById<TextView>(it)
            t.setBackgroundColor(Color.TRANSPARENT)
            t.setTextColor(Color.parseColor("#0596FF"))
        }
        (tab as TextView).setTextColor(Color.WHITE)
        // The first and last tabs get end-rounded backgrounds, and the middle two get a plain
        // fill.
        when (type) {
            1 -> tab.setBackgroundResource(R.drawable.mix_blue_left)
            4 -> tab.setBackgroundResource(R.drawable.mix_blue_right)
            else -> tab.setBackgroundColor(Color.parseColor("#0596FF"))
        }
        // After the switch, the new adapter still shows its old rows until page 1 arrives and
        // clears them.
        recycler.adapter = when (type) {
            1, 2 -> statisticAdapter
            3 -> articleAdapter
            else -> shareAdapter
        }
        pageNo = 1
        // Only the ranking list is fetched, because the totals do not depend on the tab.
        getInfo()
    }
}

/*
 * Home screen that fetches the user's column list from the server and builds one tab and one child
 * page per column. It also shows a banner summarizing the local video upload state. onViewCreated
 * reads the upload counts and registers on EventBus before requesting the column list. The network
 * callback then parses the list and rebuilds the tabs and pager. The list is fetched again on an
 * EventBus refresh event, and when the settings screen returns OK. The finished flag is shared by
 * the handler, hasUnfinishVedio and onClick: message 2 sets it and turns the banner into a
 * completion notice.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.QMUITabSegment

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController
import hmjh.zhanyaa.com.hmjh.model.ArticleModel
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleItemFragment
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleSettingActivity
import hmjh.zhanyaa.com.hmjh.ui.article.HomeSearchActivity
import hmjh.zhanyaa.com.hmjh.ui.article.MyVedioUploadListActivity
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.fragment_article.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class ArticleFragment : BaseFragment(), OkCallBack.MyCallBack, View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    /**
     * Counters are filled from database counts in hasUnfinishVedio. finished is set only by
     * handler message 2, and nothing shown resets it.
     */
    var errorNum = 0L
    var uploading = 0L
    var finished = 0L
    var waitNum = 0L
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in onViewCreated so the synthetic banner views already exist.
        hasUnfinishVedio()
        // Registered here and unregistered in onDestroyView. Column refresh events call
        // getColumnDateList on the main thread.
        EventBus.getDefault().register(this)
        iv_set.setOnClickListener(this)
        iv_article_search.setOnClickListener(this)

        typeTabs.setDefaultNormalColor(resources.getColor(R.color.textcolor_1))
        typeTabs.setDefaultSelectedColor(resources.getColor(R.color.textcolor_3))
        getColumnDateList()
        // The tabs are added by hand in loadColumn from the column names.
        typeTabs.setupWithViewPager(pager, false)
        typeTabs.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                val tab: QMUITabSegment.Tab = typeTabs.getTab(index)
                // The +0.5 rounds to the nearest pixel before truncation. At scaledDensity 3 this
                // gives 16*3+0.5=48.5, so 48 px; the unselected size below gives 14*3+0.5=42.5, so
                // 42 px.
                tab.setTextSize((16 * resources.displayMetrics.scaledDensity + 0.5f).toInt())
            }

            override fun onTabUnselected(index: Int) {
                val tab: QMUITabSegment.Tab = typeTabs.getTab(index)
                tab.setTextSize((14 * resources.displayMetrics.scaledDensity + 0.5f).toInt())
                typeTabs.notifyDataChanged()
            }

            override fun onTabReselected(index: Int) {

            }

            override fun onDoubleTap(index: Int) {

            }

        })
        // The host must be a BaseActivity, or these casts throw ClassCastException.
        val intoValue = (context as BaseActivity).getUserInfo("areaName")
        tv_area_name.text = intoValue
        // 用户类型 10、7、8 不显示栏目设置入口
        if ((context as BaseActivity).userType == 10 || (context as BaseActivity).userType == 7 || (context as BaseActivity).userType == 8) {
            iv_set.visibility = View.GONE
        } else {
            iv_set.visibility = View.VISIBLE
        }

    }

    /**
     * super runs first so normal message handling still happens. Message 0 re-runs the upload
     * count check. Message 2 switches the banner to the completion notice. Any other what value is
     * ignored, and a null message throws.
     */
    private var handler: Handler = object : Handler() {
        override fun dispatchMessage(msg: Message?) {
            super.dispatchMessage(msg)
            when {
                msg!!.what == 0 -> hasUnfinishVedio()
                msg.what == 2 -> {
                    finished = 1
                    unfinish_upload_ll.visibility = View.VISIBLE
                    unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_blue))
                    tv_upload.text = "视频上传完成"
                    click_in.text = "知道了"
                    click_in.setOnClickListener(this@ArticleFragment)
                }
            }
        }
    }

    /**
     * Exposes the handler so messages 0 and 2 can be posted from outside this fragment.
     */
    fun getHandler(): Handler {
        return handler
    }

    fun setHandler(handler: Handler) {
        this@ArticleFragment.handler = handler
    }

    var userId = "0"
    private fun hasUnfinishVedio() {

        // The stored userId defaults to 0. Prefixing "" turns it into a string, so "0" means no
        // user is stored.
        userId = "" + SharedPrefsUtil().getValue(context!!, AppConfigUtil.USERINFO, "userId", 0)

        // With no user, the banner and its click listener are left untouched.
        if (!userId.equals("0")) {
            errorNum = VedioActificleController.findCount(userId, 100)
            uploading = VedioActificleController.findCount(userId, 2)
            waitNum = VedioActificleController.findCount(userId, 1) + VedioActificleController.findCount(userId, 3)
            // The first matching branch wins: errors, then uploading, then waiting, then finished.
            // For example, errorNum 1 with uploading 3 shows the error banner with count 1.
            when {
                errorNum > 0 -> {
                    unfinish_upload_ll.visibility = View.VISIBLE
                    unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_error))
                    tv_upload.text = "视频上传出现错误$errorNum" + "个"
                    click_in.text = "点击进入"

                }
                uploading > 0 -> {
                    unfinish_upload_ll.visibility = View.VISIBLE
                    unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_red))
                    tv_upload.text = "视频正在上传$uploading" + "个"
                    click_in.text = "点击进入"
                }
                waitNum > 0 -> {
                    unfinish_upload_ll.visibility = View.VISIBLE
                    unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_red))
                    tv_upload.text = "您有未完成任务"
                    click_in.text = "点击进入"

                }
                finished > 0 -> {
                    unfinish_upload_ll.visibility = View.VISIBLE
                    unfinish_upload_ll.setBackgroundColor(resources.getColor(R.color.color_blue))
                    tv_upload.text = "视频上传完成"
                    click_in.text = "知道了"
                }
                else -> unfinish_upload_ll.visibility = View.GONE
            }
            // The listener is attached even when the banner is hidden.
            click_in.setOnClickListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register in onViewCreated. EventBus throws if the same subscriber registers
        // twice, so a recreated view would otherwise fail.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only the refresh tag spelled as in the code triggers a refetch. Other tags, including the
     * one this fragment posts itself, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(model: MyArticleListEvent) {
        //刷新栏目
        if (model.tag.equals("refrsh_column")) getColumnDateList()
    }

    /**
     * Keyed by position in the column list. loadColumn rebuilds it, and the pager adapter reads
     * it.
     */
    var mapFragment = mutableMapOf<Int, BaseFragment>()

    /**
     * Sends no parameters. The reply arrives in onResponse, which matches on the URL.
     */
    private fun getColumnDateList() {
        val params = mutableMapOf<String, Any>()
        MyOkHttpUtil(context!!).doGet(HttpUrl.GETUSERCUSTOMIZECOLUMNLIST, params, this)
    }

    /**
     * Clears the old tabs and pages before rebuilding, so repeated refreshes do not stack tabs.
     * columnType 0 maps to page kind 0, types 1 to 3 map to kind 1, and any other type maps to
     * kind 2 (type 5 gives 2).
     */
    private fun loadColumn(dataList: List<ArticleModel>) {
        typeTabs.reset()
        mapFragment.clear()
        dataList.forEachIndexed { index, article ->
            if (article.columnType == 0) {
                mapFragment[index] = ArticleItemFragment(0, article.columnId, article.hideViewCount, index)
            } else if (article.columnType == 1 || article.columnType == 2 || article.columnType == 3) {
                mapFragment[index] = ArticleItemFragment(1, article.columnId, article.hideViewCount, index)
            } else {
                mapFragment[index] = ArticleItemFragment(2, article.columnId, article.hideViewCount, index)
            }
            val tab: QMUITabSegment.Tab = QMUITabSegment.Tab(article.columnName)
            typeTabs.addTab(tab)

        }
        val adapter = pagerAdapter()

        pager.adapter = adapter
        // Keeps every page alive off screen; for example, 6 columns give a limit of 6. ViewPager
        // raises values below 1 to 1.
        pager.offscreenPageLimit = mapFragment.size
        adapter.notifyDataSetChanged()

        typeTabs.setMode(0)
        // After a rebuild, the indicator and selection are placed back on the first tab.
        typeTabs.updateIndicatorPosition(0, 1f)
        typeTabs.selectTab(0)
        typeTabs.notifyDataChanged()
    }

    /**
     * A fresh adapter is created on each load, so the pager sees the new map and count.
     */
    private fun pagerAdapter() = object : FragmentStatePagerAdapter(childFragmentManager) {
        override fun getItem(p0: Int) = mapFragment[p0]

        override fun getCount() = mapFragment.size

    }


    /**
     * Only the column list response is handled. Its JSON is parsed into ArticleModel, whose data
     * field must hold the list.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETUSERCUSTOMIZECOLUMNLIST)) {
//刷新栏目
            val entity = Gson().fromJson(json, ArticleModel::class.java)
            loadColumn(entity.data!!)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.iv_set -> {

                // Resets the selection to the first tab before opening settings. Request code 1000
                // is matched in onActivityResult.
                typeTabs.selectTab(0)
                startActivityForResult(Intent(context, ArticleSettingActivity::class.java), 1000)
            }
            R.id.click_in -> {
                // When the banner shows the finished notice, a tap dismisses it and broadcasts the click.
                // Otherwise it opens the upload list.
                if (finished > 0 && click_in.text.toString() == "知道了") {
                    // Both checks are needed because finished stays 1 once set. hasUnfinishVedio
                    // can later show an error, uploading or waiting state with a different label,
                    // and that tap should open the list.
                    unfinish_upload_ll.visibility = View.GONE
                    val event = MyArticleListEvent()
                    event.tag = ("finish_click_fragment")
                    // Posted to every registered subscriber.
                    EventBus.getDefault().post(event)
                } else {

                    startActivity(Intent(context, MyVedioUploadListActivity::class.java))
                }
            }
            R.id.iv_article_search -> startActivity(Intent(context, HomeSearchActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored. Only an OK result for request 1000 reloads the
        // columns.
        if (resultCode != Activity.RESULT_OK) {
            return

        }
        //刷新栏目
        if (requestCode == 1000) {
            getColumnDateList()
        }
    }


}

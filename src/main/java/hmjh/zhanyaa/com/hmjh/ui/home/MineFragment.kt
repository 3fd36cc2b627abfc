/*
 * Builds the user's profile screen: a header with name, department and avatar, plus five grids of
 * menu tiles whose entries depend on the host activity's userType. onViewCreated fills the header
 * and the grids once. onResume fills the header again and sends a POST request, with this fragment
 * as its callback. onResponse receives the reply, and when the result code is "200" with a
 * non-null payload, stores it as an integer under "readStatus" in the USERINFO preferences. The
 * host must be a BaseActivity, because every userType and department lookup casts context to that
 * type.
 */
package hmjh.zhanyaa.com.hmjh.ui.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.MenuAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.base.BaseFragment
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.MenuModel
import hmjh.zhanyaa.com.hmjh.ui.my.MyInfoActivity
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import hmjh.zhanyaa.com.hmjh.utils.Utils
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import hmjh.zhanyaa.com.hmjh.view.RoundImageView

/**
 * Acts as its own click listener for the header row and as the HTTP callback for the status
 * request, so both paths end in methods of this class.
 */
class MineFragment : BaseFragment(),View.OnClickListener,OkCallBack.MyCallBack{
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot leaves attaching the view to the fragment manager; the
        // layout must contain every view id looked up later through view!!.
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header is filled here and again in onResume, so on first display initView runs
        // twice; it only sets text, an image and a listener, so repeating it gives the same
        // result.
        initView()

        // The menus are built only here, not in onResume, so a change to userType while the view
        // exists is not shown until the view is created again.
        areaTypeV()
    }

    /** Fills each menu section according to the current user type. */
    private fun areaTypeV() {

        // Each index builds exactly one section and the sections share no state, so the order of
        // the indices does not change the result. A userType with no branch (for example 9, or 0)
        // gets an empty list in all five sections.
        for (i in 0..4) {

            // Tile ids are distinct across sections (1–4 here, 5–10, 11–14, 15–16, 17–19), so one
            // id maps to one entry wherever MenuAdapter handles it.
            if (i==0){//群权管理
                val qunquanAdapter = MenuAdapter()
                val qunquanRecycler = view!!.findViewById<RecyclerView>(R.id.qunquanguanliRecycler)
                // Four columns per row: userType 1 gets six document tiles in the next section,
                // which lay out as one full row of four and a second row of two.
                qunquanRecycler.layoutManager =  GridLayoutManager(activity, 4)
                qunquanRecycler.adapter = qunquanAdapter
                val qunquanList = ArrayList<MenuModel>()

                // Each branch casts context again; if the host is not a BaseActivity, the cast
                // throws ClassCastException before anything is added.
                if ((context as BaseActivity).userType == 1) {
                    qunquanList.add(MenuModel(1, "微信群数据", R.mipmap.icon_wechat_data))
                    qunquanList.add(MenuModel(3, "统筹群管理", R.mipmap.chat_namager))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))

                } else if ((context as BaseActivity).userType == 2) {
                    qunquanList.add(MenuModel(1, "微信群数据", R.mipmap.icon_wechat_data))

                    qunquanList.add(MenuModel(3, "统筹群管理", R.mipmap.chat_namager))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))

                } else if ((context as BaseActivity).userType == 3) {

                    qunquanList.add(MenuModel(1, "微信群数据", R.mipmap.icon_wechat_data))
                    qunquanList.add(MenuModel(2, "统筹群上报", R.mipmap.ic_upload))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))

                } else if ((context as BaseActivity).userType == 4) {

                    qunquanList.add(MenuModel(2, "统筹群上报", R.mipmap.ic_upload))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))

                } else if ((context as BaseActivity).userType == 5) {
                    qunquanList.add(MenuModel(2, "统筹群上报", R.mipmap.ic_upload))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))

                } else if ((context as BaseActivity).userType == 6) {
                    qunquanList.add(MenuModel(2, "统筹群上报", R.mipmap.ic_upload))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))
                } else if ((context as BaseActivity).userType == 7) {
                    qunquanList.add(MenuModel(2, "统筹群上报", R.mipmap.ic_upload))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))
                } else if ((context as BaseActivity).userType == 8) {
                    qunquanList.add(MenuModel(2, "统筹群上报", R.mipmap.ic_upload))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))
                } else if ((context as BaseActivity).userType == 10) {
                    // userType 10 reuses id 1 with a different label from types 1–3, so anything
                    // keyed on the id treats it the same as the tile with id 1.
                    qunquanList.add(MenuModel(1, "微信群上报", R.mipmap.icon_wechat_data))
                    qunquanList.add(MenuModel(4, "组织培训记录", R.mipmap.ic_study))

                }
                // The list is handed to the adapter only after every add, so the grid is filled in
                // one step; an unmatched userType passes an empty list.
                qunquanAdapter.setNewData(qunquanList)
            } else if(i==1){//文稿信息需求

                val wengaoAdapter = MenuAdapter()
                val wengaoRecycler = view!!.findViewById<RecyclerView>(R.id.wengaoxinxiRecycler)
                wengaoRecycler.layoutManager =  GridLayoutManager(activity, 4)
                wengaoRecycler.adapter = wengaoAdapter
                val wengaoList = ArrayList<MenuModel>()

                // Only userType 1 gets ids 5 and 10; types 2 and 3 get 6–9; types 4–8 get 6–8;
                // type 10 gets only 6 and 8.
                if ((context as BaseActivity).userType == 1) {
                    wengaoList.add(MenuModel(5, "我的栏目", R.mipmap.icon_my_selection))
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))
                    wengaoList.add(MenuModel(9, "文稿审核", R.mipmap.icon_article_review))
                    wengaoList.add(MenuModel(10, "文稿精选", R.mipmap.ic_my_choice))

                } else if ((context as BaseActivity).userType == 2) {
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))
                    wengaoList.add(MenuModel(9, "文稿审核", R.mipmap.icon_article_review))
                } else if ((context as BaseActivity).userType == 3) {
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))
                    wengaoList.add(MenuModel(9, "文稿审核", R.mipmap.icon_article_review))
                } else if ((context as BaseActivity).userType == 4) {

                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))

                } else if ((context as BaseActivity).userType == 5) {

                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))
                } else if ((context as BaseActivity).userType == 6) {
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))

                } else if ((context as BaseActivity).userType == 7) {
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))

                } else if ((context as BaseActivity).userType == 8) {
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(7, "需求归集", R.mipmap.xuqiuguiji))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))
                } else if ((context as BaseActivity).userType == 10) {
                    wengaoList.add(MenuModel(6, "我的需求", R.mipmap.wodexuqiu))
                    wengaoList.add(MenuModel(8, "我的文稿", R.mipmap.ic_article))
                }
                wengaoAdapter.setNewData(wengaoList)
            }else if(i==2){//信息管理
                val xinxiAdapter = MenuAdapter()
                val xinxiRecycler = view!!.findViewById<RecyclerView>(R.id.xinxiguanliRecycler)
                xinxiRecycler.layoutManager =  GridLayoutManager(activity, 4)
                xinxiRecycler.adapter = xinxiAdapter
                val xinxiList = ArrayList<MenuModel>()


                // Types 1 and 2 get all four tiles (11–14); type 3 drops 14; types 4–8 start at
                // 12; type 10 gets only 12.
                if ((context as BaseActivity).userType == 1) {
                    xinxiList.add(MenuModel(11, "信息统计", R.mipmap.lricy_my))
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                    xinxiList.add(MenuModel(14, "日常上报", R.mipmap.icon_public_opinion_review))

                } else if ((context as BaseActivity).userType == 2) {
                    xinxiList.add(MenuModel(11, "信息统计", R.mipmap.lricy_my))
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                    xinxiList.add(MenuModel(14, "日常上报", R.mipmap.icon_public_opinion_review))
                } else if ((context as BaseActivity).userType == 3) {
                    xinxiList.add(MenuModel(11, "信息统计", R.mipmap.lricy_my))
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                } else if ((context as BaseActivity).userType == 4) {

                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                    // Inside the type-4 branch userType is 4, so this check always passes and tile
                    // 14 is added; the same holds in the type-5 branch.
                    if ((context as BaseActivity).userType != 6) {
                        xinxiList.add(MenuModel(14, "日常上报", R.mipmap.icon_public_opinion_review))
                    }

                } else if ((context as BaseActivity).userType == 5) {

                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                    if ((context as BaseActivity).userType != 6) {
                        xinxiList.add(MenuModel(14, "日常上报", R.mipmap.icon_public_opinion_review))
                    }

                } else if ((context as BaseActivity).userType == 6) {
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                    // Inside the type-6 branch this check always fails, so type 6 ends with only
                    // tiles 12 and 13.
                    if ((context as BaseActivity).userType != 6) {
                        xinxiList.add(MenuModel(14, "日常上报", R.mipmap.icon_public_opinion_review))
                    }

                } else if ((context as BaseActivity).userType == 7) {
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))

                } else if ((context as BaseActivity).userType == 8) {
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))
                    xinxiList.add(MenuModel(13, "信息处理", R.mipmap.xinxichuli_my))
                } else if ((context as BaseActivity).userType == 10) {
                    xinxiList.add(MenuModel(12, "信息上报", R.mipmap.icon_lyric_report))

                }
                xinxiAdapter.setNewData(xinxiList)
            }else if(i==3){   //我的积分
                val jifenAdapter = MenuAdapter()
                val jifenRecycler = view!!.findViewById<RecyclerView>(R.id.wodejifenRecycler)
                jifenRecycler.layoutManager =  GridLayoutManager(activity, 4)
                jifenRecycler.adapter = jifenAdapter
                val jifenList = ArrayList<MenuModel>()


                // Only userType 1 gets the second tile (16); every other listed type gets just
                // tile 15.
                if ((context as BaseActivity).userType == 1) {
                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))
                    jifenList.add(MenuModel(16, "积分统计", R.mipmap.jifentongji))

                } else if ((context as BaseActivity).userType == 2) {
                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))

                } else if ((context as BaseActivity).userType == 3) {
                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))

                } else if ((context as BaseActivity).userType == 4) {

                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))


                } else if ((context as BaseActivity).userType == 5) {

                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))

                } else if ((context as BaseActivity).userType == 6) {

                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))

                } else if ((context as BaseActivity).userType == 7) {
                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))

                } else if ((context as BaseActivity).userType == 8) {
                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))
                } else if ((context as BaseActivity).userType == 10) {
                    jifenList.add(MenuModel(15, "我的积分", R.mipmap.wodejifen))

                }
                jifenAdapter.setNewData(jifenList)
            }else if(i==4){   //系统支撑
                val xitongAdapter = MenuAdapter()
                val xitongRecycler = view!!.findViewById<RecyclerView>(R.id.xitongzhichengRecycler)
                xitongRecycler.layoutManager =  GridLayoutManager(activity, 4)
                xitongRecycler.adapter = xitongAdapter
                val xitongList = ArrayList<MenuModel>()

                // Types 1–3 get three tiles, including 17; types 4–8 and 10 get only 18 and 19.
                if ((context as BaseActivity).userType == 1) {
                    xitongList.add(MenuModel(17, "人员管理", R.mipmap.person_manager))
                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))
                } else if ((context as BaseActivity).userType == 2) {
                    xitongList.add(MenuModel(17, "人员管理", R.mipmap.person_manager))
                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))
                } else if ((context as BaseActivity).userType == 3) {
                    xitongList.add(MenuModel(17, "人员管理", R.mipmap.person_manager))
                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))
                } else if ((context as BaseActivity).userType == 4) {

                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))

                } else if ((context as BaseActivity).userType == 5) {


                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))

                } else if ((context as BaseActivity).userType == 6) {

                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))


                } else if ((context as BaseActivity).userType == 7) {
                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))

                } else if ((context as BaseActivity).userType == 8) {
                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))
                } else if ((context as BaseActivity).userType == 10) {
                    xitongList.add(MenuModel(18, "通知公告", R.mipmap.tongzhigonggao))
                    xitongList.add(MenuModel(19, "设置", R.mipmap.ic_set))

                }
                xitongAdapter.setNewData(xitongList)
            }
        }

    }


    /**
     * super.onResume() runs first, and then the header refresh and the network request follow on
     * every resume, not just the first one.
     */
    override fun onResume() {
        super.onResume()
        // Rerunning initView here means profile values saved to preferences while another screen,
        // such as MyInfoActivity, was in front appear when this fragment returns.
        initView()

        // The request is sent on each resume, so each return to this screen can overwrite the
        // stored readStatus through onResponse.
        gettongzhistate()
    }
    /**
     * Reads every header value on each call rather than caching it, so the header always reflects
     * the current preference contents.
     */
    private fun initView() {
        view!!.findViewById<LinearLayout>(R.id.llUserInfo).setOnClickListener(this)
        // The name falls back to an empty string when no "name" entry exists, leaving the text
        // view blank rather than failing.
        view!!.findViewById<TextView>(R.id.tvReanlName).text=SharedPrefsUtil().getValue(context!!,
            AppConfigUtil.USERINFO,"name","")
        view!!.findViewById<TextView>(R.id.tvDepartment).text=
            (context as BaseActivity).getUserInfo("department")


        // Only the exact string "1" selects img_man; any other value, including the empty default
        // when "gender" is absent, goes to the img_woman branch.
        if( SharedPrefsUtil().getValue(context!!,
                AppConfigUtil.USERINFO,"gender","")=="1"){
            // The logoUrl from preferences is passed together with the chosen drawable into the
            // same RoundImageView; the empty default is passed unchanged when no URL is stored.
            Utils.glideLoadImg(context!!,R.mipmap.img_man,
                SharedPrefsUtil().getValue(context!!,
                    AppConfigUtil.USERINFO,"logoUrl",""),view!!.findViewById<RoundImageView>(R.id.ivHeadImg))
        }else{
            Utils.glideLoadImg(context!!,R.mipmap.img_woman,
                SharedPrefsUtil().getValue(context!!,
                    AppConfigUtil.USERINFO,"logoUrl",""),view!!.findViewById<RoundImageView>(R.id.ivHeadImg))

        }

    }

    /**
     * Sends an empty parameter map, so the request carries no fields of its own from this
     * fragment.
     */
    private fun gettongzhistate() {
        val tmap=LinkedHashMap<String,String>()
        // The fragment is passed as the callback, so the reply returns through onResponse;
        // context!! throws if the fragment is not attached when this runs.
        MyOkHttpUtil(context!!, false).doPost(HttpUrl.GET_TONGZHISTATE,tmap,this)
    }

    /**
     * Only llUserInfo has this listener set in initView; clicks from any other id match no branch
     * and do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.llUserInfo -> {
                // Starts MyInfoActivity with no extras, so that screen gets nothing from this
                // fragment except the context.
                val intent = Intent(context, MyInfoActivity::class.java)
                startActivity(intent)
            }

        }


    }

    /**
     * Every reply routed to this callback arrives here, so the URL is checked to decide which
     * request the json belongs to.
     */
    override fun onResponse(json: String, url: String) {
        // A substring match, so a reply URL that contains GET_TONGZHISTATE together with extra
        // path or query text still matches.
        if(url.contains(HttpUrl.GET_TONGZHISTATE)){
            // A new Gson instance parses the reply into BaseModel; malformed json makes fromJson
            // throw before any check below runs.
            val baseModel= Gson().fromJson(json, BaseModel::class.java)
            // resultInfo!! throws a NullPointerException if the reply has no resultInfo; any code
            // other than the string "200" leaves the stored readStatus unchanged.
            if(baseModel.resultInfo!!.resultCode=="200"){
                // A null payload skips the write, so the last stored readStatus stays as it was.
                if(baseModel.data!=null){
                    // Store the notice read status returned by the server
                    context?.let { SharedPrefsUtil().putValue(it, AppConfigUtil.USERINFO,"readStatus", (baseModel.data!! as Number).toInt()) }

                }
            }



        }

    }



}

/*
 * Lets the user pick which article columns they follow by moving items between two three-wide
 * grids: the chosen columns (dataList in recyclerData) and the remaining ones (customList in
 * recyclerCustom). Every onResume fetches both lists from the server, and onResponse installs them
 * in the two adapters. Taps on either grid move an item to the other list, re-sort both by
 * columnId and set isChange. The title-bar button posts dataList when isChange is set and finishes
 * with RESULT_OK after the save reply; otherwise it just finishes.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.ArticleCustomModel
import hmjh.zhanyaa.com.hmjh.model.ResultMsgBaseModel
import hmjh.zhanyaa.com.hmjh.ui.my.columnmanager.MySelectionActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import java.util.LinkedHashMap

class ArticleSettingActivity : BaseActivity(), OkCallBack.MyCallBack,View.OnClickListener {

    //判断是否改变栏目选择
    var isChange = false
    /**
     * Chosen columns: shown by dataAdapter and sent as the saved selection; customList is filled
     * from the server's allColumn field and receives columns removed from dataList.
     */
    var dataList = mutableListOf<ArticleCustomModel>()
    var customList = mutableListOf<ArticleCustomModel>()
    //自定义删除列表适配器
    private var dataAdapter = object : BaseQuickAdapter<ArticleCustomModel, BaseViewHolder>(R.layout.adapter_article_setting_del_item, dataList) {
        // Fixed columns are drawn grey with the delete icon INVISIBLE rather than GONE, so the
        // icon's space is kept and fixed cells line up with removable ones.
        override fun convert(helper: BaseViewHolder, item: ArticleCustomModel) {
            helper.setText(R.id.tvCustom, item.columnName)
            if (item.fixed ){
                helper.setTextColor(R.id.tvCustom, Color.parseColor("#C6C6C6") )
                helper.getView<ImageView>(R.id.ivDel).visibility=View.INVISIBLE
            }else{
                helper.setTextColor(R.id.tvCustom, Color.parseColor("#333333") )
                helper.getView<ImageView>(R.id.ivDel).visibility=View.VISIBLE
            }
        }
    }
    //自定义添加列表适配器
    private var customAdapter = object : BaseQuickAdapter<ArticleCustomModel, BaseViewHolder>(R.layout.adapter_article_setting_item, customList) {
        override fun convert(helper: BaseViewHolder, item: ArticleCustomModel) {
            helper.setText(R.id.tvCustom, item.columnName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_setting)

        initView()

    }

    private fun initView() {
       // The title-bar image is the save/exit button handled in onClick; the adapters are attached
       // to the grids only later, in onResponse.
       findViewById<ImageView>(R.id.title_right_iv).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_add_special).setOnClickListener(this)//添加专栏

        findViewById<RecyclerView>(R.id.recyclerData).apply {
            layoutManager = getGridLayoutManeger(3)
        }

        findViewById<RecyclerView>(R.id.recyclerCustom).apply {
            layoutManager = getGridLayoutManeger(3)
        }

        //仅区域类型为1或2时显示添加专栏
        if (getUserInfo("areaType") == "1"||getUserInfo("areaType") == "2"){
            findViewById<LinearLayout>(R.id.ll_add_special).visibility=View.VISIBLE
        }
        else {
            findViewById<LinearLayout>(R.id.ll_add_special).visibility=View.GONE
        }

        customAdapterOnItemClick()
        dataAdapterOnItemClick()
    }
    private fun getCustomDataList() {
        val params = LinkedHashMap<String, Any>()
        // No query parameters are sent; the reply arrives in onResponse, which tells the two
        // requests apart by URL.
        MyOkHttpUtil(this@ArticleSettingActivity).doGet(HttpUrl.GETCUSTOMIZEDCOLUMNLISTV2, params, this@ArticleSettingActivity)
    }
    private fun saveCustomzed() {
        val params = LinkedHashMap<String, Any>()
        // The whole current dataList, in its columnId-sorted order, is posted as the columns
        // value.
        params["columns"]=dataList
        MyOkHttpUtil(this@ArticleSettingActivity).doPost(HttpUrl.SAVEUSERCUSTOMIZEDCOLUMN, params, this@ArticleSettingActivity)
    }

    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETCUSTOMIZEDCOLUMNLISTV2)) {//获取栏目
            var mData = Gson().fromJson<ArticleCustomModel>(json, ArticleCustomModel::class.java)
            if (mData.data != null) {
                // The field itself is replaced and handed to setNewData, because the click
                // handlers edit dataList and customList directly and then only call
                // notifyDataSetChanged, so each adapter must show these same list objects.
                dataList = mData.data as MutableList<ArticleCustomModel>
                dataAdapter.setNewData(dataList)
                findViewById<RecyclerView>(R.id.recyclerData).apply {
                    adapter = dataAdapter
                }
            }
            // Each part of the reply is applied only when present, so a reply missing allColumn
            // leaves the previous customList on screen.
            if (mData.allColumn != null) {
                customList = mData.allColumn as MutableList<ArticleCustomModel>
                customAdapter.setNewData(customList)
                findViewById<RecyclerView>(R.id.recyclerCustom).apply {
                    adapter = customAdapter
                }
            }
        } else if (url.contains(HttpUrl.SAVEUSERCUSTOMIZEDCOLUMN)) {//保存
            var mData = Gson().fromJson<ResultMsgBaseModel>(json, ResultMsgBaseModel::class.java)
            // After a save reply the server message is shown, the caller gets RESULT_OK, and the
            // screen closes.
            toast("${mData.resultInfo.resultMsg}")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun customAdapterOnItemClick() {
        //设置item点击//由自定义到已定义移动
        customAdapter.setOnItemClickListener { adapter, view, position ->
            var itemModel = customList[position]
            // Any move marks the selection as changed so the title-bar button saves instead of
            // just closing.
            isChange = true
            customList.removeAt(position)
            dataList.add(itemModel)
            //更新数据时，先升序排序
            if (customList.size > 1) {
                customList.sortBy { it.columnId }
            }
            if (dataList.size > 1) {
                dataList.sortBy { it.columnId }
            }


            // Both adapters are refreshed because an item left one list and joined the other.
            dataAdapter.notifyDataSetChanged()
            customAdapter.notifyDataSetChanged()
        }
    }

    private fun dataAdapterOnItemClick() {
        //由已定义到删除
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            if (dataList[position].fixed ){
                // Fixed columns ignore taps, matching their grey look and hidden delete icon.
                return@setOnItemClickListener
            }
            isChange = true
            var itemModel = dataList[position]
            // Columns with columnType 1 stay in the chosen list and are not moved.
            if (itemModel.columnType == 1) {
                return@setOnItemClickListener
            } else {
                // The item is removed by object rather than by position, since it was read from
                // dataList[position] just before.
                dataList.remove(itemModel)
                customList.add(itemModel)
                //更新数据时，先升序排序
                if (customList.size > 1) {
                    customList.sortBy { it.columnId }
                }
                if (dataList.size > 1) {
                    dataList.sortBy { it.columnId }
                }


                customAdapter.notifyDataSetChanged()
                dataAdapter.notifyDataSetChanged()
            }
        }


    }

    override  fun onClick(v: View){
        when (v.id) {
            R.id.title_right_iv -> {
                // The save runs only after a move; its reply in onResponse closes the screen.
                if (isChange) {
                    saveCustomzed()
                }else{
                    finish()
                }
            }
            R.id.ll_add_special -> {
                // The add-special-column screen is opened without waiting for a result; any change
                // there is picked up by the reload in onResume.
                startActivity(Intent(this@ArticleSettingActivity, MySelectionActivity::class.java)
                        .putExtra("isMine",false))
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Reloading on every resume also covers the return from MySelectionActivity; it replaces
        // both lists with server data, so local moves not yet saved are discarded.
        getCustomDataList()
    }

}

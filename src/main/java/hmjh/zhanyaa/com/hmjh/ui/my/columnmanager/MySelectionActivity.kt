/*
 * Lists columns fetched with queryType "1" each time the activity starts: the current columns,
 * then a divider row and the taken-down columns when the server returns any. A header row opens
 * AddColumnActivity. The title-bar action, shown only when the "isMine" extra is true, opens
 * ManagerColumnActivity. Every response is parsed as a column list and replaces the adapter data.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.columnmanager

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.CustomizedSelectionAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.CustomizedModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_my_selection.*

class MySelectionActivity : BaseActivity(), OkCallBack.MyCallBack {

    // Read once from the launching intent; it defaults to false, which hides the manage action.
    private var isMine: Boolean = false
    private var customSeleAdapter: CustomizedSelectionAdapter = CustomizedSelectionAdapter(null)
    private var data: MutableList<CustomizedModel> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_selection)
        initView()
    }

    private fun initView() {
        // The header is inflated without a parent, so its layout params are set by hand below.
        val headerView = LayoutInflater.from(this).inflate(R.layout.view_customized_recycler_head, null)
        val intent = intent
        if (null != intent) {
            isMine = intent.getBooleanExtra("isMine", false)
        }
        title_right_ll.visibility = if (isMine) View.VISIBLE else View.GONE
        // Full width, with a fixed height of 130 pixels.
        headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 130)
        headerView.setOnClickListener {
            val intent1 = Intent(this, AddColumnActivity::class.java)
            startActivity(intent1)
        }
        title_back_iv.setOnClickListener {
            finish()
        }
        title_right_ll.setOnClickListener {
            val intent1 = Intent(this, ManagerColumnActivity::class.java)
            startActivity(intent1)
        }
        rlv_my_selection.layoutManager = LinearLayoutManager(this)
        rlv_my_selection.adapter = customSeleAdapter
        customSeleAdapter.addHeaderView(headerView)
    }


    fun getColumnInfoList() {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["queryType"] = "1"
        MyOkHttpUtil(this).doPost(HttpUrl.LISTCOLUMNINFO, map, this)
    }

    // Handles replies without checking the URL; the only request this screen sends is
    // LISTCOLUMNINFO.
    override fun onResponse(json: String, url: String) {
        val model = Gson().fromJson<CustomizedModel>(json, CustomizedModel::class.java)
        val listIn2: MutableList<CustomizedModel> = mutableListOf()
        val listIn3: MutableList<CustomizedModel> = mutableListOf()
        // Current columns keep the type the server sent; unlike in ManagerColumnActivity, they are
        // not reset to 3.
        listIn3.addAll(model.data!!.toMutableList())

        val offData = model.offData
        if (offData != null && !offData.isEmpty()) {
            val model3 = CustomizedModel()
            model3.type = 2
            model3.columnName = "已下架栏目"
            listIn3.add(model3)

            // Taken-down rows get type 4 only, and their status is left as received.
            for (i: Int in 0 until offData.size) {
                val customModel = offData.get(i)
                customModel.type = 4
                listIn2.add(customModel)
            }
        }
        // Final order is current columns, divider, then taken-down columns.
        listIn3.addAll(listIn2)
        customSeleAdapter.setNewData(listIn3)
    }

    // Fetching here reloads the list when the user comes back from AddColumnActivity or
    // ManagerColumnActivity.
    override fun onStart() {
        super.onStart()
        getColumnInfoList()
    }

}

/*
 * Shows the departments of the user's area, lets the user pick one and returns it. getUnitList
 * posts the user id, area id and area type to the department-list endpoint, with this activity as
 * the callback. onResponse parses the reply, pre-marks the department passed in by the caller and
 * fills deptAdapter. Item clicks move the single selection and copy its id, name and type into the
 * fields that the confirm button returns with RESULT_OK.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.DeptListAreaIdModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class SelectUnitActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    /**
     * Holds the current choice: it starts from the caller's extras and is replaced by each item
     * click.
     */
    private var deptId: Int = 0
    private var userDeptType: Int = 0
    private var deptName: String = ""

    private var deptAdapter: DeptAdapter = DeptAdapter(R.layout.adapter_dept_list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_unit)
        //先请求接口获取列表，然后将点击数据返回给调用界面；
        getUnitList()
        findViewById<TextView>(R.id.tvDeptClose).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDeptConfirm).setOnClickListener(this)
        var areaId = getUserInfo("areaName")
        findViewById<TextView>(R.id.tvDeptMenu).setText(areaId)

        // onResponse matches the list against these three values, so they must be set before the
        // reply is handled.
        deptName = intent.getStringExtra("name")
        deptId = intent.getIntExtra("deptId", 0)
        userDeptType = intent.getIntExtra("userDeptType",0)

        findViewById<RecyclerView>(R.id.rlvDept).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rlvDept).adapter = deptAdapter
        deptAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                //设置选中类型调用为修改当前部门名字；

                for (item in deptAdapter.data) {
                    if (item.selected) {
                        item.selected = false
                        break
                    }
                }
                val model = deptAdapter.data[position]
                model.selected = true
                deptName = model.name
                deptId = model.deptId
                userDeptType = model.deptType

                // A full refresh redraws both the old and the new selected rows through
                // DeptAdapter.convert.
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDeptClose -> finish()
            R.id.tvDeptConfirm -> {
                setResult(
                    Activity.RESULT_OK,
                    getIntent().putExtra("deptId", deptId).putExtra("deptName", deptName)
                        .putExtra("userDeptType", userDeptType)
                )
                finish()
            }
        }

    }

    private fun getUnitList() {
        // All three values are read with getUserInfo helpers and sent as strings.
        val map = mutableMapOf<String, String>()
        val use_id = getUserInfoInt("userId").toString()
        var areaId = getUserInfo("areaId")
        var areaType = getUserInfo("areaType")
        map.put("userId", use_id)
        map.put("areaId", areaId)
        map.put("areaType", areaType)
        //请求网络数据
        var httpUtil = MyOkHttpUtil(this)
        httpUtil.doPost(HttpUrl.DEPTLISTBYAREAID, map, this)
    }

    override fun onResponse(json: String, url: String) {
        //根据用户当前类型，显示当前单位信息
        if (url.contains(HttpUrl.DEPTLISTBYAREAID, false)) {
            var deptInfo: DeptListAreaIdModel = Gson().fromJson<DeptListAreaIdModel>(json, DeptListAreaIdModel::class.java)
            // Only the result code "200" fills the list; any other code leaves it unchanged and
            // shows nothing.
            if (deptInfo.resultInfo!!.resultCode.equals("200")) {
                //将列表数据放入到适配器中，单位圆形默认选中；
                LogUtils.e("deptList json data " , GsonUtils.toJson(deptInfo.data))
                if (deptInfo.data!=null){
                    for (item in deptInfo.data!!){
                        // Preselects only the first item whose id, name and type all equal the
                        // caller's department.
                        if (item.deptId == deptId && item.name == deptName && item.deptType.equals(userDeptType)){
                            item.selected = true
                            break
                        }
                    }
                    deptAdapter.setNewData(deptInfo.data)
                }else{
                    ToastUtils.showShort("无数据")
                }

            }

        }

    }


}

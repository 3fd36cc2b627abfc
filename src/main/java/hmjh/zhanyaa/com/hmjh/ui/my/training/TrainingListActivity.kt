/*
 * Shows a paged list of training records fetched by POST, with pull-to-refresh, load-more, per-row
 * edit and delete, and links to detail, add and search screens. The list request and the delete
 * request share one callback, onResponse, which tells them apart by URL. pageNo decides whether a
 * list response replaces or extends mList, so every path that wants a fresh list sets it to 1
 * before calling getDataList. A successful delete resets the page and refetches, so the screen
 * shows the server's state rather than removing the row locally.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.training

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.TrainCondModel
import hmjh.zhanyaa.com.hmjh.ui.my.AddOrRegTrainingActivity
import hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao.TrainingDetailActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_training_list.*

class TrainingListActivity:BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    // Holds every loaded page in order; it is replaced when page 1 arrives and appended to for
    // later pages, then handed to the adapter.
    private var mList = mutableListOf<TrainCondModel>()
    var adapter = object : BaseQuickAdapter<TrainCondModel, BaseViewHolder>(R.layout.adapter_training_item){
        override fun convert(helper: BaseViewHolder, item: TrainCondModel) {
            helper.setText(R.id.tvTitle,item.trainName)
                    .setText(R.id.tvAddress,item.address)
                    .setText(R.id.tvTime,item.time)
                    .setText(R.id.tvTeacher,"培训讲师："+item.master)
                    .setText(R.id.tvNum,"参与人数："+item.userCount.toString())
            // Both branches set visibility because rows are recycled, so a row must not keep the
            // state left by a previous item.
            if (getUserInfo("areaType") == "5") {
                helper.getView<TextView>(R.id.tvNum).visibility = View.GONE

            } else {
                helper.getView<TextView>(R.id.tvNum).visibility = View.VISIBLE

            }
            // Only rows with updateRole 1 show the edit and delete actions.
            if (item.updateRole == 1) {
                helper.getView<RelativeLayout>(R.id.rlAction).visibility = View.VISIBLE
            } else {
                helper.getView<RelativeLayout>(R.id.rlAction).visibility = View.GONE
            }
            // Listeners are set again on each bind so they capture the item now shown in this row.
            helper.getView<LinearLayout>(R.id.llDel).setOnClickListener { _ ->
                QMUIDialog.MessageDialogBuilder(this@TrainingListActivity)
                        .setMessage("确定要删除吗？")
                        .addAction("确认删除") { dialog, i ->
                            this@TrainingListActivity.delTraining(item.trainId.toString())
                            dialog.dismiss()
                        }.addAction("取消") { dialog, i ->
                            dialog.dismiss()
                        }
                        .show()
            }
            helper.getView<LinearLayout>(R.id.llEdit).setOnClickListener { v ->
                startActivity(Intent(this@TrainingListActivity,
                        AddOrRegTrainingActivity::class.java).putExtra("trainId",item.trainId.toString()))
            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_list)
        title_back_iv.setOnClickListener(this)
        title_right_ll.setOnClickListener(this)
        go_search.setOnClickListener(this)
        getDataList()
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        swipe.setOnRefreshListener {
            pageNo = 1
            getDataList()
        }
        adapter.setOnLoadMoreListener({
            // With totalPage 3, pageNo 3 ends loading, while pageNo 2 becomes 3 and fetches the
            // next page.
            if(totalPage <= pageNo){
                adapter.loadMoreEnd(false)
            }else{
                pageNo++
                getDataList()
            }
        },recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val model = adapter.getData()[position] as TrainCondModel
            startActivity(Intent(this,TrainingDetailActivity::class.java).putExtra("trainId",model.trainId.toString()))
        }
    }

    // Reloads on returning from another screen, such as add or edit, starting again from page 1.
    override fun onRestart() {
        super.onRestart()
        pageNo = 1
        getDataList()
    }
    // Sends the page size as "count" and the current page as "pageNo".
    private fun getDataList(){
        val json = mutableMapOf<String, String>()
        json["count"] = pageSize.toString()
        json["pageNo"] = pageNo.toString()
        MyOkHttpUtil(this).doPost(HttpUrl.GETTRAINRECORDLIST,json,this)
    }
    fun delTraining(trainingId: String){
        val json = mutableMapOf<String, String>()
        json["trainId"] = trainingId
        MyOkHttpUtil(this).doPost(HttpUrl.DELTRAINRECORD,json,this)
    }
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETTRAINRECORDLIST)){
            // Stops the refresh spinner on every list response, whether it came from a refresh or
            // from load-more.
            swipe.isRefreshing = false
            val model = Gson().fromJson(json, TrainCondModel::class.java)
            // On page 1 the list is swapped for the server's data, and on later pages the new rows
            // are added to the end.
            if (pageNo == 1){
                mList = model.data as MutableList<TrainCondModel>
            }else{
                mList.addAll(model.data!!)
            }
            adapter.setNewData(mList)
            totalPage = model.totalPage
            // The empty view is set only when the first page comes back with no rows.
            if (mList.size == 0 && pageNo ==1){
                adapter.setEmptyView(R.layout.view_my_article_list_empty, recycler)
            }
        }else if (url.contains(HttpUrl.DELTRAINRECORD)){
            val model = Gson().fromJson(json, BaseModel::class.java)
            // A "200" result reloads from page 1, and the server's message is shown as a toast
            // whether or not the delete succeeded.
            if (model.resultInfo!!.resultCode == "200") {
                pageNo = 1
                getDataList()
            }
            toast(model.resultInfo!!.resultMsg.toString())
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.title_back_iv -> {
                finish()
            }
            R.id.title_right_ll ->{
                // Reuses this activity's own intent with a new target, so its extras go along; no
                // trainId is added, unlike the edit path.
                startActivity(getIntent().setClass(this,AddOrRegTrainingActivity::class.java))
            }
            R.id.go_search ->{
                startActivity(Intent(this,TrainingSearchActivity::class.java))
            }
        }
    }
}

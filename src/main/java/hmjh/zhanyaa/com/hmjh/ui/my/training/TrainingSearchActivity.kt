/*
 * Searches training records by a typed keyword and shows them in a paged list that supports
 * pull-to-refresh, load-more and per-row delete and edit actions. getDataList and delTraining post
 * form fields and hand this activity in as the callback, so both replies come back through
 * onResponse, which tells them apart by URL. pageNo is the shared paging state: refresh, a search
 * key press and a successful delete set it to 1, load-more increments it, and onResponse reads it
 * to decide whether to replace or extend list. A blank keyword stops any list request before it is
 * sent.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.training

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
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

class TrainingSearchActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    /**
     * Rows gathered across pages; page 1 replaces it, later pages append to it, and the whole list
     * is then passed to the adapter.
     */
    private var list: MutableList<TrainCondModel>? = mutableListOf()
    var adapter: BaseQuickAdapter<TrainCondModel, BaseViewHolder> = object : BaseQuickAdapter<TrainCondModel, BaseViewHolder>(R.layout.adapter_training_item) {
        override fun convert(helper: BaseViewHolder, item: TrainCondModel) {
            helper.setText(R.id.tvTitle, item.trainName)
                    .setText(R.id.tvAddress, item.address)
                    .setText(R.id.tvTime, item.time)
                    .setText(R.id.tvName, "培训讲师：" + item.master)
                    .setText(R.id.tvNum, "参与人数：" + item.userCount)
            // Both branches set visibility explicitly because recycled row views keep the previous
            // row's state; the participant count is hidden only when areaType is "5".
            if (getUserInfo("areaType") == "5") {
                helper.getView<TextView>(R.id.tvNum).visibility = View.GONE
            } else {
                helper.getView<TextView>(R.id.tvNum).visibility = View.VISIBLE
            }
            // The edit/delete bar appears only for rows whose updateRole is 1.
            if (item.updateRole == 1) {
                helper.getView<RelativeLayout>(R.id.rlAction).visibility = View.VISIBLE
            } else {
                helper.getView<RelativeLayout>(R.id.rlAction).visibility = View.GONE
            }
            // The delete request is sent only from the confirm action; the list reloads later, in
            // onResponse, once the server reports success.
            helper.getView<LinearLayout>(R.id.llDel).setOnClickListener {
                QMUIDialog.MessageDialogBuilder(this@TrainingSearchActivity)
                        .setMessage("确定要删除吗？")
                        .addAction("确认删除") { dialog, _ ->
                            delTraining(item.trainId.toString())
                            dialog.dismiss()
                        }
                        .addAction("取消") { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
            }
            // The edit screen gets trainId as a string extra, and nothing here reloads the list
            // when it returns.
            helper.getView<LinearLayout>(R.id.llEdit).setOnClickListener {
                val intent = Intent(this@TrainingSearchActivity, AddOrRegTrainingActivity::class.java)
                startActivity(intent.putExtra("trainId", item.trainId.toString()))
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training_search)
        findViewById<TextView>(R.id.text_none).setOnClickListener(this)
        // Pull-to-refresh always restarts from the first page with the current keyword.
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            pageNo = 1
            getDataList()
        }
        // pageNo is advanced before fetching, so onResponse sees a value above 1 and appends
        // instead of replacing.
        adapter.setOnLoadMoreListener({
            pageNo++
            getDataList()
        }, findViewById<RecyclerView>(R.id.recycler))
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClickListener { adapter, _, i ->
            val model = adapter.data[i] as TrainCondModel
            startActivity(Intent(this, TrainingDetailActivity::class.java)
                    .putExtra("trainId", model.trainId.toString()))
        }
        // Only the keyboard's search action starts a query; returning true consumes it, while
        // other actions return false and keep their default handling.
        findViewById<EditText>(R.id.search_edit).setOnEditorActionListener { _: TextView, i: Int, _: KeyEvent? ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                pageNo = 1
                getDataList()
                true
            } else {
                false
            }
        }
    }

    private fun getDataList() {
        // A blank or whitespace-only keyword ends the refresh spinner and shows a prompt without
        // sending a request.
        if (findViewById<EditText>(R.id.search_edit).text.toString().trim() == "") {
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            toast("请输入关键字")
            return
        }
        val hashMap: MutableMap<String, String> = mutableMapOf()
        hashMap.put("count", pageSize.toString())
        hashMap.put("pageNo", pageNo.toString())
        hashMap.put("name", findViewById<EditText>(R.id.search_edit).text.toString().trim())
        MyOkHttpUtil(this).doPost(HttpUrl.GETTRAINRECORDLIST, hashMap, this)
    }

    fun delTraining(trainingId: String) {
        val hashMap = mutableMapOf<String, String>()
        hashMap.put("trainId", trainingId)
        MyOkHttpUtil(this).doPost(HttpUrl.DELTRAINRECORD, hashMap, this)
    }

    /**
     * The URL check routes the reply, because both the list request and the delete request
     * register this activity as their callback.
     */
    override fun onResponse(json: String, url: String) {
        if (url.contains(HttpUrl.GETTRAINRECORDLIST)) {
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            val model = Gson().fromJson<TrainCondModel>(json, TrainCondModel::class.java)
            // On the first page, a null or empty result shows the empty view; the adapter still
            // receives the possibly null list.
            if (pageNo == 1) {
                list = model.data as MutableList<TrainCondModel>?
                if (list != null) {
                    if (list!!.size == 0) {
                        adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById<RecyclerView>(R.id.recycler))
                    }
                } else {
                    adapter.setEmptyView(R.layout.view_my_article_list_empty, findViewById<RecyclerView>(R.id.recycler))
                }

            } else {
                list!!.addAll(model.data!!)
            }
            adapter.setNewData(list)
            // Load-more stays enabled only while pages remain, e.g. totalPage 3 with pageNo 2
            // keeps it on, and pageNo 3 turns it off.
            if (model.totalPage > pageNo) {
                adapter.setEnableLoadMore(true)
            } else {
                adapter.setEnableLoadMore(false)
            }
        } else if (url.contains(HttpUrl.DELTRAINRECORD)) {
            val model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            // A resultCode of "200" reloads page 1 with the same keyword; the server message is
            // shown whatever the code.
            if (model?.resultInfo!!.resultCode == "200") {
                pageNo = 1
                getDataList()
            }
            toast(model?.resultInfo!!.resultMsg.toString())
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The text_none view is the only click handled here, and it closes the screen.
            R.id.text_none -> {
                finish()
            }
        }
    }
}

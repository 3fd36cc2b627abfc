/*
 * Shows members of a chat group, fetched page by page from the server and filtered by the search
 * box text, and lets the user pick one as the new group owner. The first load, swipe-to-refresh
 * and the keyboard search action all set pageNo to 1 and call getData, while scrolling to the end
 * raises pageNo. Both the list request and the owner-change request report back to onResponse,
 * which tells them apart by URL. The list reply replaces or extends articleList. The owner-change
 * reply closes the screen on code "200". Click positions index articleList directly, so it has to
 * match the rows the adapter shows.
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.ChatPersonListModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.BaseTwoDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.chat_person_search.*

class ChatPersonSearchActivity : BaseActivity(), View.OnClickListener, OkCallBack.MyCallBack {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_person_search)
        title_back_iv.setOnClickListener(this)

        getData();

        adapterItemClick()
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // With pageNo at 1, onResponse replaces articleList instead of appending to it.
                pageNo = 1
                getData()
            }
        })
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                // A pageNo above 1 makes onResponse append the new page to the rows already held.
                pageNo += 1
                getData()
            }
        }, recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // actionId 3 is the keyboard's search action
        edtSearch.setOnEditorActionListener({ textView, actionId, keyEvent ->
            if (actionId == 3) {
                pageNo = 1
                getData()
                return@setOnEditorActionListener true
            }
            false
        })
    }

    // Holds every row loaded so far across pages.
    private var articleList: MutableList<ChatPersonListModel>? = mutableListOf()
    private fun getData() {
        val params = mutableMapOf<String, String>()
        // count is the page size, and pageNo and searchKey choose which slice of the filtered list
        // comes back; groupId comes from the launching intent.
        params.put("count", pageSize.toString())
        params.put("pageNo", pageNo.toString())
        var groupId = intent.getStringExtra("groupId")
        params.put("groupId", groupId)
        params.put("searchKey", edtSearch.text.toString())
        MyOkHttpUtil(this).doPost(HttpUrl.GETCHATPERSONLIST, params, this)
    }

    override fun onResponse(json: String, url: String) {
        // Stops the refresh spinner for both request types.
        swipe.isRefreshing = false

        when{
            url.contains(HttpUrl.GETCHATPERSONLIST) ->{
                var entity = Gson().fromJson(json, ChatPersonListModel::class.java)
                when(pageNo){
                    1 ->{
                        // Page 1 replaces the held rows, and null or empty data shows the
                        // empty-search layout.
                        articleList = entity.data as MutableList<ChatPersonListModel>?
                        when(articleList){
                            null ->{
                                adapter.setEmptyView(R.layout.view_search_empty, recycler)
                            }
                            else ->{
                                if(articleList!!.size == 0){
                                    adapter.setEmptyView(R.layout.view_search_empty, recycler)
                                }
                            }
                        }
                    }
                    else ->{
                        articleList!!.addAll(entity.data!!)
                    }
                }
                adapter.setNewData(articleList)
                // For example, with totalPage 3, load-more stays on after page 2 and turns off
                // once page 3 has arrived.
                if (entity.totalPage > pageNo) {
                    adapter.setEnableLoadMore(true)
                } else {
                    adapter.setEnableLoadMore(false)
                }

            }
            url.contains(HttpUrl.SALEGROUP) ->{
                var entity = Gson().fromJson(json, BaseModel::class.java)
                // Code "200" means the owner change was accepted, so the screen closes; otherwise
                // the server message is shown as a toast.
                if(entity.resultInfo!!.resultCode == "200"){
                    finish()
                }else{
                    toast(entity.resultInfo!!.resultMsg.toString())
                }
            }
        }
    }

    var adapter = object : BaseQuickAdapter<ChatPersonListModel, BaseViewHolder>(R.layout.adapter_chat_person_item) {
        override fun convert(helper: BaseViewHolder, item: ChatPersonListModel) {
            var name: TextView = helper.getView<TextView>(R.id.nameValue)
            var gender: TextView = helper.getView<TextView>(R.id.sexValue)
            var phone: TextView = helper.getView<TextView>(R.id.phoneValue)

            // A gender of 2 shows 女 (female), and any other value shows 男 (male).
            when (item.gender) {
                2 -> {
                    gender.setText("女")
                }
                else -> {
                    gender.setText("男")
                }
            }
            name.setText(item.name)
            phone.setText(item.mobile)
        }
    }


    private fun adapterItemClick() {
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // position is the adapter row index and is used against articleList.
                showConfrimDialog(position)
            }
        }

    }

    private fun showConfrimDialog(position: Int) {
        var dialog = BaseTwoDialog(this)
        // The title asks the user to confirm the chosen member's name as the new group owner.
        dialog.setTitle("确认选择 "+articleList!![position].name!!+" 为新群主？")
        dialog.setRight("确认")
        dialog.setLeft("取消")
        dialog.setRightColor(resources.getColor(R.color.app_color))

        dialog.setOnClickListener(object : BaseTwoDialog.DialogOnClickListener {
            // This callback takes no action; only onClickContinue sends the request.
            override fun onClickChoose() {

            }

            override fun onClickContinue() {
                postData(position)
            }
        })
        dialog.show()
    }

    private fun postData(position: Int) {
        var params = HashMap<String, Any>()
        var groupId = intent.getStringExtra("groupId")
        params.put("groupId", groupId)
        // Sends the chosen member's userId with the group id, and the SALEGROUP branch of
        // onResponse handles the reply.
        params.put("groupUserId", articleList!![position].userId)
        MyOkHttpUtil(this).doPost(HttpUrl.SALEGROUP, params, this)
    }

    override fun onClick(v: View) {
        // Only the back arrow is registered with this listener.
        when (v.id) {
            R.id.title_back_iv -> {
                finish()
            }
        }
    }

}

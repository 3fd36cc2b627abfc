/*
 * Binds job postings into rows showing name, company and salary, plus a nested horizontal list of
 * tags built from the posting. The delete label is shown only when the hosting activity reports
 * userType 1. Tapping it opens DeleteDialog, and confirming sends a delete request carrying the
 * jobId. When the server answers with code 0, the registered listener gets the row position, so
 * removing the row from the list is left to the caller.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModelJob
import hmjh.zhanyaa.com.hmjh.model.JobModel
import hmjh.zhanyaa.com.hmjh.utils.dialog.DeleteDialog
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBackJob

class JobAdapter : BaseQuickAdapter<JobModel, BaseViewHolder>(R.layout.adapter_job_list){

    private var mListener: AdapterOnClickListener? = null

    override fun convert(helper: BaseViewHolder, item: JobModel?) {
        val deleteTv = helper.getView<TextView>(R.id.deleteTv)
        helper.setText(R.id.tvTitle,item!!.jobName)
                .setText(R.id.tvContent,item.company)
                .setText(R.id.tvPrice,item.salary)
        val tagRecyclerView = helper.getView<RecyclerView>(R.id.tagRecyclerView)
        // A new layout manager and JobTagAdapter are created on every bind, so recycled rows never
        // show a previous job's tags.
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        tagRecyclerView.layoutManager = layoutManager
        val adapter = JobTagAdapter()
        tagRecyclerView.adapter = adapter
        val list = mutableListOf<String>()
        // Only non-empty demand and experience become tags, and the head-count tag is always last;
        // e.g. demand "A", empty experience and jobNum 3 give ["A", "招聘3人"].
        if (item.jobDemand != null){
            val jobDemand = item.jobDemand
            if (jobDemand != null && jobDemand.isNotEmpty()){
                list.add(jobDemand)
            }
        }
        if (item.jobExperience != null){
            val jobExperience = item.jobExperience
            if (jobExperience != null && jobExperience.isNotEmpty()){
                list.add(jobExperience)
            }
        }
        list.add("招聘"+item.jobNum+"人")
        adapter.setNewData(list)
        // mContext must be a BaseActivity here, otherwise the cast throws.
        if ((mContext as BaseActivity).userType == 1){
            deleteTv.visibility = View.VISIBLE
        }else{
            deleteTv.visibility = View.GONE
        }


        deleteTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // adapterPosition is read at tap time, so it reflects moves made after the row was
                // bound.
                showDeletDialog(item.jobId,helper.adapterPosition)
            }
        })
    }
    fun setOnClickListener(listener: AdapterOnClickListener): JobAdapter {
        mListener = listener
        return this
    }

    private fun showDeletDialog( id:Int ,position: Int){
        val deleteDialog = DeleteDialog(mContext)
                .setOnClickListener(object : DeleteDialog.DialogOnClickListener{
                    override fun onClickContinue() {
                        deleteItem(id,position)
                    }

                    override fun onClickChoose() {
                    }
                })
        deleteDialog.show()
    }

    private fun deleteItem(id: Int,position: Int) {
        val params = mutableMapOf<String,Any>()
        params.put("jobId",id)
        MyOkHttpUtil(mContext).doPostJob(HttpUrl.DELETEJOB,params,object : OkCallBackJob.MyCallBack{
            override fun onResponse(json: String, url: String) {
                val object1: BaseModelJob<*> = GsonUtils.fromJson(json,object : TypeToken<BaseModelJob<Any>>(){}.type)
                // Code 0 means success; the position passed on is the one captured when the dialog
                // was opened, not re-read after the request returns.
                if(object1.code == 0){
                    mListener?.onClickSure(position)
                    ToastUtils.showShort("删除成功")
                }else{
                    ToastUtils.showShort(object1.msg)
                }
            }
        })
    }
}

/*
 * Shows a full-width dialog pinned to the bottom of the screen that lists the chosen departments,
 * each row with a delete button. Deleting a row removes it from the list passed in, redraws the
 * rows and updates the count header. The continue button and cancelling the dialog both dismiss it
 * and hand the current list to the listener. With no listener set through setOnClickListener,
 * closing the dialog only dismisses it.
 */
package hmjh.zhanyaa.com.hmjh.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.ChangeDepartmentModel

/**
 * Description : 已选择部门名称列表
 */
class ChossedDeptListDialog(context: Context, model1: MutableList<ChangeDepartmentModel>) : Dialog(context, R.style.Dialog) {

    private var mListener: DialogOnClickListener? = null
    /**
     * This is the caller's own list object, not a copy, so rows deleted here are also gone from
     * the caller's list.
     */
    private var selectedList: MutableList<ChangeDepartmentModel> = model1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choosed_dept_list)
        val layoutParams = window?.attributes
        layoutParams?.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.BOTTOM)
        setCancelable(true)

        //已选择xx个部门
        val hadChooseTv = findViewById<TextView>(R.id.hadChooseTv)
        hadChooseTv.text = "已选择${selectedList.size}个部门"

        val continueAddBtn = findViewById<TextView>(R.id.common_right_title_tv)
        // Dismisses first, then reports the list, which may now be shorter or empty if rows were
        // deleted.
        continueAddBtn.setOnClickListener {
            dismiss()
            mListener?.onClickContinue(selectedList)
        }

        // Because setCancelable(true) allows closing with back or an outside tap, this callback
        // makes sure the caller gets the edited list whichever way the dialog closes.
        setOnCancelListener {//添加取消点击事件回调
            dismiss()
            mListener?.onClickContinue(selectedList)
        }

        val mAdapter = object : BaseQuickAdapter<ChangeDepartmentModel, BaseViewHolder>(R.layout.dialog_dept_choosed_item) {
            override fun convert(helper: BaseViewHolder, item: ChangeDepartmentModel?) {
                val num = helper.getView<TextView>(R.id.num)
                val deleteTV = helper.getView<TextView>(R.id.deleteTV)
                // Row text is the name with the area names in brackets, for example name 财务部 and
                // areaNames A区 give 财务部(A区).
                num.text = "${item!!.name}(${item!!.areaNames})"
                deleteTV.setOnClickListener {
                    // Removes the first equal element from selectedList, then refreshes the rows
                    // and rewrites the header from the new size, so 3 departments become 2.
                    selectedList.remove(item)
                    notifyDataSetChanged()
                    val hadChooseTv = findViewById<TextView>(R.id.hadChooseTv)
                    hadChooseTv.text = "已选择${selectedList.size}个部门"
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter.setNewData(selectedList)
    }

    /**
     * Returns this so the call can be chained, for example before show().
     */
    fun setOnClickListener(listener: DialogOnClickListener): ChossedDeptListDialog {
        mListener = listener
        return this
    }

    interface DialogOnClickListener {
        fun onClickContinue(num: MutableList<ChangeDepartmentModel>)
    }

}

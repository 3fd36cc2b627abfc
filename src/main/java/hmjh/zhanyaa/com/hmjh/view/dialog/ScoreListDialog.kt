/*
 * Shows a centred dialog sized to its content that lists score options taken from the BaseModel
 * passed in, whose data is expected to be a list of strings. Tapping a row dismisses the dialog
 * and passes that row's text to the listener. A second path, getScore, posts to the score-list
 * endpoint. On result code "200" it opens a single-column wheel picker over the returned strings,
 * and the chosen entry is written into the given TextView. Any other code shows the server's
 * message as a toast.
 */
package hmjh.zhanyaa.com.hmjh.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.reflect.TypeToken
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

/**
 * Description : 积分列表选择
 */
class ScoreListDialog(context: Context, model1: BaseModel<Any>) : Dialog(context, R.style.Dialog) {

    private var mListener: DialogOnClickListener? = null
    private var sortId: Int = 0
    /**
     * Holds the most recently built picker and is replaced each time setFeiLeiSelector runs.
     */
    private var pvOptionsFenLei: OptionsPickerView<String>? = null

    /**
     * Supplies the rows shown in onCreate; its data is cast to MutableList<String> there.
     */
    private var model: BaseModel<Any> = model1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_score_list)
        val layoutParams = window?.attributes
        layoutParams?.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
        window?.setGravity(Gravity.CENTER)

        val mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.dialog_score_item) {
            override fun convert(helper: BaseViewHolder, item: String?) {
                val num = helper.getView<TextView>(R.id.num)
                num.text = item

                helper.itemView.setOnClickListener {
                    dismiss()
                    // The text read back is the row's own item, so the listener gets exactly the
                    // tapped string.
                    mListener?.onClickContinue(num.text.toString())
                }
            }
        }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        mAdapter.setNewData(model.data as MutableList<String>)
    }

    fun setOnClickListener(listener: DialogOnClickListener): ScoreListDialog {
        mListener = listener
        return this
    }

    /**
     * The picker's result goes into num_et rather than to mListener.
     */
    private fun getScore(num_et: TextView) {
        val params = mutableMapOf<String, Any>()
        // The params map is empty, so the POST carries no parameters.
        MyOkHttpUtil(context).doPost(HttpUrl.GETSCORELIST, params, object : OkCallBack.MyCallBack {
            override fun onResponse(json: String, url: String) {
                val axBean = GsonUtils.fromJson<BaseModel<Any>>(json, object : TypeToken<BaseModel<Any>>() {}.type)
                // Only result code "200" counts as success, and only then is data treated as a
                // list of strings.
                val resultInfo = axBean.resultInfo!!
                if (resultInfo.resultCode == "200") {
                    setFeiLeiSelector(axBean.data as MutableList<String>, num_et)
                } else
                    ToastUtils.showShort(resultInfo.resultMsg)

            }
        })
    }


    private fun setFeiLeiSelector(datas: List<String>?, mTv: TextView) {
        // A null or empty list shows a toast and opens no picker.
        if (datas == null || datas.isEmpty()) {
            ToastUtils.showShort("未获取到积分列表")
            return
        }
        // Copies the entries into a new list, so the picker and the selection callback share one
        // list of their own.
        val cwjManageBeen = ArrayList<String>()
        for (i in datas.indices) {
            cwjManageBeen.add(datas[i])
        }
        // The picker uses the top activity as its context, not the dialog's context.
        pvOptionsFenLei = OptionsPickerBuilder(ActivityUtils.getTopActivity(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // options1 is an index into cwjManageBeen; choosing the second entry gives
                // options1 = 1 and writes cwjManageBeen[1] into mTv.
                if (cwjManageBeen.size > 0) {
                    mTv.text = cwjManageBeen[options1]
                }
            }
        }).setOptionsSelectChangeListener(SetFeiLeiSelector2).isRestoreItem(true).setSubmitColor(context.resources.getColor(R.color.app_color))
                .setCancelColor(context.resources.getColor(R.color.cancle_color)).build()
        // Only the first level is set, so option2 and options3 in the callback carry no meaning
        // here.
        pvOptionsFenLei!!.setPicker(cwjManageBeen)
        pvOptionsFenLei!!.show()
    }

    private object SetFeiLeiSelector2 : OnOptionsSelectChangeListener {
        override fun onOptionsSelectChanged(options1: Int, option2: Int, options3: Int) {

        }
    }

    /**
     * onClickContinue receives the tapped row's text.
     */
    interface DialogOnClickListener {
        fun onClickContinue(num: String)
    }

}

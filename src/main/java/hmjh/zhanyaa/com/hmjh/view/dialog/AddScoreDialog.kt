/*
 * Centered, content-sized dialog for choosing a score adjustment held as text in num_et. The minus
 * and plus buttons step that value, and tapping num_et fetches the score list from the server and
 * opens ScoreListDialog, whose choice replaces the text. The confirm button hands the current text
 * to the DialogOnClickListener registered with setOnClickListener, which must be called before
 * confirming.
 */
package hmjh.zhanyaa.com.hmjh.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.dialog_add_score.*

/**
 * @description 积分
 */
class AddScoreDialog(context: Context) : Dialog(context, R.style.Dialog) {
    // While null, tapping the confirm button does nothing.
    private var mListener: DialogOnClickListener? = null
    private var pvOptionsFenLei: OptionsPickerView<String>? = null
    private var sortId = 0
    private var scoreNum = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_score)
        val params = window?.attributes
        // Both dimensions are WRAP_CONTENT, so the window takes the layout's own size; it is then
        // centered on screen.
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        window?.setGravity(Gravity.CENTER)
        jian_buttom.setOnClickListener {
            // The text must parse as an integer. Decrement is skipped only at exactly -3 and
            // increment only at exactly 3, so from a start inside that range the buttons stay
            // within -3..3, e.g. 1 → 2 → 3, then plus stops.
            if (num_et.text.toString().toInt() != -3)
                num_et.text = (num_et.text.toString().toInt() - 1).toString()
        }
        jia_buttom.setOnClickListener {
            if (num_et.text.toString().toInt() != 3)
                num_et.text = (num_et.text.toString().toInt() + 1).toString()
        }
        img_close.setOnClickListener {
            dismiss() }
        sureButton.setOnClickListener {
            // Only empty text is rejected; any other text, including a value picked from the
            // server list, is passed on as a string, and the dialog stays open.
            if (num_et.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入积分")
            } else {
                if(mListener != null){

                    mListener!!.onClickContinue(num_et.text.toString())
                }
            }
        }
        num_et.setOnClickListener {
            // Each tap sends a new request instead of reusing an earlier list.
            getScore(num_et)
        }

    }
    /**
     * 设置确认回调
     */
    fun setOnClickListener(listener: DialogOnClickListener): AddScoreDialog {
        mListener = listener
        return this
    }
    /**
     * 获取积分列表
     */
    private fun getScore(num_et: TextView) {

        val params = LinkedHashMap<String, Any?>()
        // Posts an empty parameter map; the reply arrives in the MyCallBack below.
        MyOkHttpUtil(context).doPost(
                HttpUrl.GETSCORELIST,
                params, object : OkCallBack.MyCallBack {
            override fun onResponse(json: String, url: String) {
                // The TypeToken gives Gson the generic BaseModel<Any> type, so the payload stays
                // untyped and the whole model is passed on.
                var model = GsonUtils.fromJson<BaseModel<Any>>(json, object : TypeToken<BaseModel<Any>>() {

                }.type) as BaseModel<Any>
                // Success is only the string code "200"; any other code shows the server's
                // resultMsg as a toast and opens no list.
                if (model.resultInfo!!.resultCode.equals("200")) {
                    showScoreListDialog(model)
                } else {
                    ToastUtils.showShort(model.resultInfo!!.resultMsg)
                }
            }
        })
    }

    private fun showScoreListDialog(model: BaseModel<Any>) {
        // The list dialog is created on the top activity instead of this dialog's context. Its
        // selection replaces num_et's text, which the confirm button then forwards.
        var dialog = ScoreListDialog(ActivityUtils.getTopActivity(), model ).setOnClickListener(object : ScoreListDialog.DialogOnClickListener{
            override fun onClickContinue(num: String) {
                var numView = num_et as TextView
                numView.setText(num.toString())
            }
        })
        dialog!!.show()
    }

    interface DialogOnClickListener {
        /**
         * Receives the score text exactly as shown in num_et at confirm time.
         */
        fun onClickContinue(num : String)
    }

    private fun setFeiLeiSelector(data: List<String>?, num_et: TextView) {
        if (data == null || data.isEmpty()) {
            ToastUtils.showShort("未获取到积分列表")
            return
        }
        var menu = ArrayList<String>()
        for (i in 0 until data.size) {
            menu.add(data[i])
        }

        pvOptionsFenLei = OptionsPickerBuilder(ActivityUtils.getTopActivity(), object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                if (menu.size > 0) {
                        num_et.text = menu[options1]
                }

            }

        }).setOptionsSelectChangeListener(object : OnOptionsSelectChangeListener{
            override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
            }
        }).isRestoreItem(true)
                .setSubmitColor(context.resources.getColor(R.color.app_color))
                .setCancelColor(context.resources.getColor(R.color.cancle_color))
                .build<String>()
        pvOptionsFenLei!!.setPicker(menu)
        pvOptionsFenLei!!.show()

    }

}

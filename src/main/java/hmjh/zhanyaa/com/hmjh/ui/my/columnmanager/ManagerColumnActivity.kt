/*
 * Shows an editable list of columns: the server's current columns, then, if there are any, a
 * divider row and the taken-down columns. Tapping a current column toggles its type between 3 and
 * 1, and sltColumnCount counts the type-1 rows into the bottom button's label. That button asks
 * for confirmation and posts the selected ids to DELETECOLUMN, and tapping a type-4 row offers to
 * post its id to PUBLISHCOLUMN. onResponse handles all three requests: a successful delete or
 * publish posts a "refrsh_column" event on EventBus and fetches the list again, and the list reply
 * rebuilds the adapter data.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.columnmanager

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.adapter.CustomizedSelectionAdapter
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.model.CustomizedModel
import hmjh.zhanyaa.com.hmjh.model.MyArticleListEvent
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

import kotlinx.android.synthetic.main.activity_manager_column.*

import org.greenrobot.eventbus.EventBus

class ManagerColumnActivity : BaseActivity(), OkCallBack.MyCallBack {

    /**
     * Starts with no data and is filled only through setNewData when the LISTCOLUMNINFO reply
     * arrives.
     */
    var customSeleAdapter: CustomizedSelectionAdapter = CustomizedSelectionAdapter(null)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_column)
        initView()
    }

    private fun initView() {
        title_back_iv.setOnClickListener {
            finish()
        }
        tv_del_column.setOnClickListener {
            delColumn()
        }
        sltColumnCount()
        // Only rows of type 1 and 3 toggle, type 4 rows open a confirmation dialog, and the type-2
        // divider row falls through unchanged. The recount and redraw below run right after the
        // tap, before any dialog answer.
        customSeleAdapter.setOnItemClickListener { adapter, view, position ->
            if ((adapter.data[position] as CustomizedModel).type == 1) {
                (adapter.data[position] as CustomizedModel).type = 3
            } else if ((adapter.data[position] as CustomizedModel).type == 3) {
                (adapter.data[position] as CustomizedModel).type = 1
            } else if ((adapter.data[position] as CustomizedModel).type == 4) {
                // Read now so the dialog message names the column; the publish call reads the row
                // again when "是" is tapped.
                val titleName: String = (adapter.data[position] as CustomizedModel).columnName
                QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("上架栏目 $titleName？")
                        .addAction("是", QMUIDialogAction.ActionListener { p0, p1 ->
                            onLineColumn((adapter.data[position] as CustomizedModel).columnId)
                            p0.dismiss()
                        })
                        .addAction("否", QMUIDialogAction.ActionListener { p0, p1 ->
                            p0.dismiss()
                        })
                        .show()
            }
            // Recounts after the toggle so the button label follows the selection, e.g. switching
            // two rows from 3 to 1 gives a count of 2.
            sltColumnCount()
            customSeleAdapter.notifyDataSetChanged()
        }
        // Puts the adapter into its manager item type before it is attached to the list.
        customSeleAdapter.iType = CustomizedSelectionAdapter.CustomizedItemType.CUSTOMIZEDMANAGER
        rlv_my_selection.layoutManager = LinearLayoutManager(this)
        rlv_my_selection.adapter = customSeleAdapter
    }

    /**
     * Counts the rows of type 1. With zero rows the button shows gray text; otherwise it shows red
     * text with the count, e.g. three type-1 rows give "下架  3 个栏目".
     */
    internal fun sltColumnCount() {
        val columnIds = ArrayList<Int>()
        for (b: CustomizedModel in customSeleAdapter.data!!) {
            if (b.type == 1) {
                columnIds.add(b!!.columnId)
            }
        }
        val size: Int = columnIds.size
        if (size == 0) {
            tv_del_column.text = "已选择 $size 个栏目"
            tv_del_column.setTextColor(resources.getColor(R.color.color_gray_4))
        } else {
            tv_del_column.text = "下架  $size 个栏目"
            tv_del_column.setTextColor(resources.getColor(R.color.color_red_9))
        }
    }

    /**
     * queryType "2" requests the list for this screen, while MySelectionActivity sends "1"; the
     * reply is handled under LISTCOLUMNINFO.
     */
    private fun getColumnInfoList() {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["queryType"] = "2"
        MyOkHttpUtil(this).doPost(HttpUrl.LISTCOLUMNINFO, map, this)
    }

    /**
     * Collects the type-1 ids when the button is tapped, and the dialog then sends that list as
     * delColumnIds. It also runs with nothing selected, so the dialog can show a count of 0.
     */
    private fun delColumn() {
        val columnIds = ArrayList<Int>()
        for (b: CustomizedModel in customSeleAdapter.data!!) {
            if (b.type == 1) {
                columnIds.add(b!!.columnId)
            }
        }
        val size = columnIds.size
        QMUIDialog.MessageDialogBuilder(this)
                .setMessage("确定下架 $size 个栏目？")
                .addAction("否", QMUIDialogAction.ActionListener { p0, p1 ->
                    p0.dismiss()
                })
                .addAction("是", QMUIDialogAction.ActionListener { p0, p1 ->
                    val map: MutableMap<String, Any> = mutableMapOf()
                    // Sends the list captured before the dialog opened, so taps made while it is
                    // open don't change what is sent.
                    map["delColumnIds"] = columnIds//栏目id
                    MyOkHttpUtil(this).doPost(HttpUrl.DELETECOLUMN, map, this)
                    p0.dismiss()
                })
                .show()
    }

    /**
     * Sends a single column id; the reply comes back to onResponse under PUBLISHCOLUMN.
     */
    internal fun onLineColumn(columnId: Int) {//上架
        val map: MutableMap<String, Any> = mutableMapOf()
        map["columnId"] = columnId//栏目id
        MyOkHttpUtil(this).doPost(HttpUrl.PUBLISHCOLUMN, map, this)
    }

    /**
     * Routes on the request URL; a reply for any other URL is ignored.
     */
    override fun onResponse(json: String, url: String) {
        if (url == HttpUrl.PUBLISHCOLUMN) {
            val model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            // On "200", other screens are told to refresh through the event and this list is
            // fetched again; on any other code the server's message is shown as a toast.
            if (model.resultInfo!!.resultCode == "200") {
                val myArticleListEvent = MyArticleListEvent()
                myArticleListEvent.tag = "refrsh_column"
                EventBus.getDefault().post(myArticleListEvent)
                getColumnInfoList()
            } else {
                toast(model.resultInfo!!.resultMsg!!)
            }
        } else if (url == HttpUrl.DELETECOLUMN) {
            val model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)
            if (model.resultInfo!!.resultCode == "200") {
                val myArticleListEvent = MyArticleListEvent()
                myArticleListEvent.tag = "refrsh_column"
                EventBus.getDefault().post(myArticleListEvent)
                getColumnInfoList()
            } else {
                toast(model.resultInfo!!.resultMsg!!)
            }
        } else if (url == HttpUrl.LISTCOLUMNINFO) {
            // Every current column is reset to type 3, so a reload clears any earlier selection
            // and the button count returns to 0.
            val model = Gson().fromJson<CustomizedModel>(json, CustomizedModel::class.java)
            for (i: Int in 0 until model.data!!.size) {
                model.data!![i].type = 3
            }
            val listIn2: MutableList<CustomizedModel> = mutableListOf()
            val listIn3: MutableList<CustomizedModel> = mutableListOf()
            listIn3.addAll(model.data!!.toMutableList())
            val offData = model.offData

            // The divider row and the taken-down rows are added only when offData has entries.
            // Each taken-down row gets type 4 and status 2, and type 4 is what makes the click
            // handler offer publishing.
            if (offData != null && !offData.isEmpty()) {
                val model3 = CustomizedModel()
                model3.type = 2
                model3.columnName = "已下架栏目"
                listIn3.add(model3)

                for (i: Int in 0 until offData.size) {
                    val customModel = offData.get(i)
                    customModel.type = 4
                    customModel.status = 2
                    listIn2.add(customModel)
                }
            }
            // Final order is current columns, divider, then taken-down columns, e.g. 3 current and
            // 2 off give 6 rows.
            listIn3.addAll(listIn2)
            customSeleAdapter.setNewData(listIn3)
            // Recounts after the data is replaced.
            sltColumnCount()
        }
    }

    /**
     * Fetching in onStart rather than onCreate reloads the list each time the user returns to this
     * screen.
     */
    override fun onStart() {
        super.onStart()
        getColumnInfoList()
    }

}

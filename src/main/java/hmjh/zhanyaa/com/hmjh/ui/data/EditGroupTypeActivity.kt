/*
 * Lets the user change one group's type and save it to the server. initView reads groupType and
 * groupId from the intent, shows the matching label, and binds the label to a bottom sheet and the
 * save button to a POST. The sheet sets groupType to 1 or 3. setGroupTypeEdit sends groupType and
 * groupId together, and onResponse shows the server message, closing the screen only when the
 * result code is "200".
 */
package hmjh.zhanyaa.com.hmjh.ui.data

import android.os.Bundle

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.model.BaseModel
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack
import kotlinx.android.synthetic.main.activity_edit_group_type.*

class EditGroupTypeActivity : BaseActivity(), OkCallBack.MyCallBack {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_type)
        this.initView()
    }

    private fun initView() {
        edit_title_back_iv.setOnClickListener { finish() }
        this.groupTypeIntent = intent.getIntExtra("groupType", 0)
        // getIntExtra returns 0 when the extra is missing, so groupType starts at the intent's
        // value or 0.
        this.groupType = groupTypeIntent ?: 0
        this.groupId= intent.getIntExtra("groupId", 0)
        // Only codes 1 and 3 get a label; any other value leaves the label as the layout set it.
        if (groupTypeIntent == 1) tv_grouptype_edit.text = "主群" else if (groupTypeIntent == 3) tv_grouptype_edit.text = "兴趣群"
        tv_grouptype_edit.setOnClickListener { chooseTypeDialog() }
        btnSaveEdit.setOnClickListener { setGroupTypeEdit() }
    }



    // Keeps the type code from the intent; it is read only to pick the first label.
    private var groupTypeIntent: Int? = null
    private var groupId : Int = 0
    // groupType starts as the intent value and changes when an item is picked in the sheet.
    var groupType: Int = 0

    private fun setGroupTypeEdit() {
        // groupType is sent as it stands, so the intent's value goes out when the sheet was never
        // used.
        var map = LinkedHashMap<String, Any>()
        map.put("groupType", groupType)
        map.put("groupId", groupId)

        MyOkHttpUtil(this).doPost(HttpUrl.CHANGEWECHATGROUPTPE, map, this)

    }

    private fun chooseTypeDialog() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("主群")
                .addItem("兴趣群")
                .addItem("取消")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // Position 2, the cancel item, only dismisses the sheet and leaves groupType
                    // unchanged.
                    if (position == 0) {
                        tv_grouptype_edit.text = "主群"
                        groupType = 1
                    } else if (position == 1) {
                        tv_grouptype_edit.text = "兴趣群"
                        groupType = 3
                    }
                }
                .build().show()
    }


    override fun onResponse(json: String, url: String) {
        when {
            // The message is shown for any result code; resultInfo is asserted non-null.
            url.contains(HttpUrl.CHANGEWECHATGROUPTPE) -> { val model = Gson().fromJson<BaseModel<*>>(json, BaseModel::class.java)

                toast("${model.resultInfo!!.resultMsg}")
                // On any code other than "200" the screen stays open, so the user can pick again
                // and resave.
                if(model.resultInfo!!.resultCode.equals("200")){
                    finish()
                }
            }

        }
    }
}

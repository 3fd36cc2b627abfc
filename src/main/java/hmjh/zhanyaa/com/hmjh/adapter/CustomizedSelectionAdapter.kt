/*
 * Renders a mixed list of column entries, choosing one of four row layouts from each model's item
 * type, and switches between a list mode and a manager mode through iType. Binding first sets the
 * identification icon's visibility from the current mode and the row's type. It then fills the
 * title, time, counts and publisher text for every type except 2. Because iType is a plain
 * property, a new value only reaches rows when they are bound again.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.CustomizedModel

class CustomizedSelectionAdapter(data: MutableList<CustomizedModel>?) : BaseMultiItemQuickAdapter<CustomizedModel, BaseViewHolder>(data){

    /**
     * Maps each item type to its own row layout; the layouts differ, which is why convert
     * null-checks the identification icon before touching it.
     */
    init {
        addItemType(CustomizedModel.SELECTED, R.layout.adapter_customized_selection)
        addItemType(CustomizedModel.UNSELECTED, R.layout.adapter_customized_un_selection)
        addItemType(CustomizedModel.TITLE, R.layout.adapter_customized_title)
        addItemType(CustomizedModel.MANAGERSTATUS, R.layout.adapter_customized_del)
    }

    var iType: CustomizedItemType = CustomizedItemType.CUSTOMIZEDLIST

    // 类型 4 在管理模式下不显示标识；类型 2 不填写文字
    override fun convert(helper: BaseViewHolder?, item: CustomizedModel?) {
        when (iType){
            CustomizedItemType.CUSTOMIZEDLIST -> {
                // The null check skips layouts that have no identification icon; in list mode the
                // icon is hidden on every row that has one.
                if (null != helper!!.getView<View>(R.id.iv_Identification)){
                    val image = helper.getView<ImageView>(R.id.iv_Identification)
                    image.visibility = View.GONE
                }
            }
            CustomizedItemType.CUSTOMIZEDMANAGER -> {
                if (null != helper!!.getView<View>(R.id.iv_Identification)){
                    if (item!!.type == 4){
                        val image = helper.getView<ImageView>(R.id.iv_Identification)
                        image.visibility = View.GONE
                    }else{
                        val image = helper.getView<ImageView>(R.id.iv_Identification)
                        image.visibility = View.VISIBLE
                    }
                }
            }
        }
        when(item!!.type){
            2->{

            }
            else->{
                helper!!.setText(R.id.tv_title,item.columnName)
                helper.setText(R.id.tv_push_time,item.createTime)
                helper.setText(R.id.tv_custom_articles,"文稿 "+item.contentCount)
                helper.setText(R.id.tv_custom_reads,"阅读 "+item.readCount)
                helper.setText(R.id.tv_title_publisher,"发布人："+item.authorName)
            }
        }
    }

    enum class CustomizedItemType{
        CUSTOMIZEDLIST, CUSTOMIZEDMANAGER
    }
}

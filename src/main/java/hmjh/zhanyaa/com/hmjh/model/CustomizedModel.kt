/*
 * Customized-column entry that reports its mutable type field as the item type a multi-type list
 * adapter uses to choose a layout.
 */
package hmjh.zhanyaa.com.hmjh.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**定制栏目
 */
class CustomizedModel : BaseModel<List<CustomizedModel>>(),MultiItemEntity {
    /**
     * Defaults to 1, the same value as SELECTED.
     */
    var type:Int=1
    companion object {
        var SELECTED=1
        var UNSELECTED=3
        var TITLE=2
        var MANAGERSTATUS=4
    }

    var title:String="定制栏目"
    var authorName:String=""
    var columnName:String=""
    var columnId=0
    var contentCount=0
    var readCount=0
    var createTime=""
    var status=-1
    override fun getItemType(): Int {
        return type
    }

    var showOperation=false
}

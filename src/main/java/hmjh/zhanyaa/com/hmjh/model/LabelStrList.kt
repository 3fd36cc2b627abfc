/*
 * Content label record: Gson maps zyContentLabelId and zyContentLabelName onto tagId and tagName,
 * so it uses the same field names as LabelList.
 */
package hmjh.zhanyaa.com.hmjh.model

import com.google.gson.annotations.SerializedName

data class LabelStrList(
        @SerializedName("zyContentLabelId")
        var tagId :Int?=1,
        var type:Int?=1,
        @SerializedName("zyContentLabelName")
        var tagName:String?="",
        var isSelect:Boolean=false,
        var checked: Boolean = false) :
        BaseModel<List<LabelStrList>>()

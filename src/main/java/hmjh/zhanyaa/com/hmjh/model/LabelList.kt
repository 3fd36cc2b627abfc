/*
 * Label record: Gson fills tagId and tagName from the JSON keys lableId and lableName.
 */
package hmjh.zhanyaa.com.hmjh.model

import com.google.gson.annotations.SerializedName

data class LabelList(
        @SerializedName("lableId")
        var tagId :Int?=1,
        var type:Int?=1,
        @SerializedName("lableName")
        var tagName:String?="",var isSelect:Boolean=false,
        var checked: Boolean = false):
        BaseModel<List<LabelStrList>>()

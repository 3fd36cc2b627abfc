/*
 * Holds one content-type entry, read from JSON with renamed keys.
 */
package hmjh.zhanyaa.com.hmjh.model

import com.google.gson.annotations.SerializedName

data class FenLieiModel(
        var addTime: String? = "",
        var remark: String? = "",
        @SerializedName(value = "zyContentTypeName")
        var sname: String? = "",
        @SerializedName(value = "zyContentTypeId")
        var sno: Int = 0
) : BaseModel<MutableList<FenLieiModel>>()

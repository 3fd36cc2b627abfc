package hmjh.zhanyaa.com.hmjh.model

import com.google.gson.annotations.SerializedName

/**
 * 资讯类型model
 */
data class ChooseRightModel( @SerializedName(value = "columnId", alternate = arrayOf("zyContentTypeId", "zyContentLabelId")) var id: Int,
		@SerializedName(value = "columnName", alternate = arrayOf("zyContentTypeName", "zyContentLabelName"))var name: String,
		var isChoosed: Boolean = false): BaseModel<List<ChooseRightModel>>()

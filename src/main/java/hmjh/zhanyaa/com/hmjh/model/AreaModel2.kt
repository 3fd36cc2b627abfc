package hmjh.zhanyaa.com.hmjh.model

/**
 * 地区
 */
data class AreaModel2(
    /** 是否已经选中 */
    var isSelect: Boolean? = false,
    /** 地区ID */
    var areaId: Int = 0,

    /** 地区名称 */
    var areaName: String? = "",

    /** 地区类型 */
    var areaType: Int = 0
) :BaseModel<List<AreaModel>>()

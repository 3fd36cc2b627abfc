package hmjh.zhanyaa.com.hmjh.model

/**
 * 所有的区域
 */
data class AreaPathModel(
    /** 地区ID */
    var areaId: Int = 0,

    /** 地区名称 */
    var areaName: String = "",

    /** 地区类型 */
    var areaType: Int = 0
) :BaseModel<AreaPathModel>()

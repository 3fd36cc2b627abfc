/*
 * Mutable holder for one user record; gender is a String here, whereas UserInfoAuDitModel stores
 * it as an Int.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * BaseModel is parameterized with a list of this type.
 */
data class UserInfoListModel(
        var name: String? = "",
        var userId: Int = 0,
        var mobile: String? = "",
        var gender: String? = "",
        var areaId: Int = 0,
        var department: String? = "",
        var position: String? = "",
        var auditStatus: Int = 0,
        var token: String? = "",
        var areaType: String? = "",
        var areaNames: String? = "",
        var areaName: String? = "",
        var logoUrl: String? = "",
        var addTime: String? = ""
) : BaseModel<List<UserInfoListModel>>()

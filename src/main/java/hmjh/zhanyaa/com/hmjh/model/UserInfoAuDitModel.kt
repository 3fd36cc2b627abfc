/*
 * Mutable holder for one user's audit details, with nullable strings defaulting to empty and
 * integer codes to zero.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * BaseModel takes this single type here, not a list.
 */
data class UserInfoAuDitModel(
        var areaNames: String? = "",
        var auditStatus: Int = 0,
        var department: String? = "",
        var gender: Int = 0,
        var mobile: String? = "",
        var name: String? = "",
        var position: String? = "",
        var remark: String? = "",
        var userId: Int = 0
) : BaseModel<UserInfoAuDitModel>()

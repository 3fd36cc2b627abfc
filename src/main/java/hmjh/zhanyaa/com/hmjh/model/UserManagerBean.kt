/*
 * Holds one user's profile, area, department, audit status and token values as a mutable data
 * class, and extends BaseModel typed with a list of this same class.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Every property has a default, so a no-argument constructor exists; strings start empty rather
 * than null, yet may still be set to null.
 */
data class UserManagerBean(
    var addTime: String? = "",
    var areaId: Int = 0,
    var areaName: String? = "",
    var areaNames: String? = "",
    var areaType: String? = "",
    var auditStatus: Int = 0,
    var auditTime: String? = "",
    var defaultDeptType: String? = "",
    var department: String? = "",
    var deptId: String? = "",
    var deptName: String? = "",
    var deptType: String? = "",
    var gender: Int = 0,
    var logoUrl: String? = "",
    var mobile: String? = "",
    var name: String? = "",
    var needFillDept: Boolean = false,
    var position: String? = "",
    var token: String? = "",
    var trainCount: Int = 0,
    var userId: Int = 0,
    var userRoleType: String? = "",
    var userType: String? = "",
    var xcjhToken: String? = ""

    ) : BaseModel<List<UserManagerBean>>()

/*
 * Holds one user's account data: contact details, area, audit state, score, token and department
 * settings, with the last five defaulting so a caller can leave them out.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Every one of the twenty-one properties is a var, so any field can be reassigned after
 * construction.
 */
data class UserMsgModel(
        var addTime: String,
        var areaId: Int,
        var areaName: String,
        var areaNames: String,
        var areaType: String,
        var auditStatus: Int,
        var auditTime: String,
        var department: String,
        var gender: Int,
        var logoUrl: String,
        var mobile: String,
        var name: String,
        var position: String,
        var score: Int,
        var token: String,
        var userId: Int,
        var defaultDeptType: Int = 0,//默认部门类型
        var deptId: Int = 0,//部门ID
        var deptName: String = "",//部门名称
        var deptType: Int = 0,//部门类型
        var needFillDept: Boolean = false//需要填入部门
)  :BaseModel<UserMsgModel>()

/*
 * Holds one user's profile, login tokens, area and department settings as a mutable data class
 * typed to itself through BaseModel; every property has a default, so it can be built with no
 * arguments.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Most string properties default to an empty string, but wyyxToken and wyyxAccont default to null,
 * and all strings are nullable.
 */
data class UserInfoModel(
    var isShowRcsb: Int = 0,//是否显示农保
    var userRoleType: Int = 0,//角色
    var wyyxToken: String? = null,//网易云信
    var wyyxAccont: String? = null,//网易云信
    var name: String? = "",//姓名
    var userId: Int = 0,//用户ID
    var mobile: String? = "",//手机号
    var gender: String? = "",//性别
    var areaId: Int = 0,//区域ID
    var department: String? = "",//科室
    var position: String? = "",//职称
    var auditStatus: Int = 0,
    var token: String? = "",//token
    var areaType: String? = "",
    var areaNames: String? = "",//区域名称
    var areaName: String? = "",//区域店铺名称
    var logoUrl: String? = "",//区域头像
    var auditTime: String? = "",//审核时间
    var defaultDeptType: Int = 0,
    var deptId: Int = 0,
    var deptName: String? = "",
    var deptType: Int = 0,
    var needFillDept: Boolean = false,

    ) : BaseModel<UserInfoModel>()

/*
 * Holds a user's account, area, department and token fields in one mutable data class that extends
 * BaseModel typed with itself.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * needFillDept is the only parameter without a default, so every construction must supply it;
 * nullable strings start empty rather than null, and equals, hashCode and copy cover every
 * property.
 */
data class UserManagerInfoModel(var registerType:Int = 0, var status:Int = 0, var addTime:String? = "", var areaId:Int = 0, var areaName:String? = "", var areaNames:String? = "",
                                var areaType:Int = 0, var auditStatus:Int = 0, var auditTime:String? = "", var defaultDeptType:String? = "",
                                var department:String? = "", var deptId:Int = 0, var deptName:String? = "", var deptType:Int = 0, var gender:Int = 0,
                                var logoUrl:String? = "", var mobile:String? = "",var name:String? = "", var needFillDept:Boolean, var position:String? = "",
                                var token:String? = "", var trainCount:String? = "", var userId:Int = 0,  var userRoleType:String? = "",
                                var userType:Int = 0, var xcjhToken:String? = ""): BaseModel<UserManagerInfoModel>()

/*
 * One department node: child departments nest recursively in subList, alongside parentId, a
 * selection flag and a current-level marker.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Extends BaseModel, typed as a list of this same class.
 */
data class ChangeDepartmentModel(

        var dataId: Int =0,
        var dataType: Int =0,
        var dataCount: Int =0,
        var deptType: Int =0,
        var name: String? =null,
        var parentId: Int =0,
        var isSelect: Boolean? =false,    //是否选中

        var subList: MutableList<ChangeDepartmentModel>? =null,   //下一级科室
        var areaNames:String?=null,
        var currentLevelOrNot:Int=0    //当前层级   1是当前，默认为0
): BaseModel<List<ChangeDepartmentModel>>()

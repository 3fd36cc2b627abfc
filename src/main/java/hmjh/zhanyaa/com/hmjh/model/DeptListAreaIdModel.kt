/*
 * Holds one department entry: ids, name, type, area and a selection flag.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * All properties have defaults, so a no-argument constructor exists.
 */
data class DeptListAreaIdModel(
        var deptId: Int = 0,
        var parentId: Int = 0,
        var name: String = "",
        var deptType: Int = 0,
        var areaId: Int = 0,
        var areaType: Int = 0,
        var selected: Boolean = false,
        var subList: ArrayList<Int>? = null
) : BaseModel<List<DeptListAreaIdModel>>()

/*
 * Immutable area record with ID, name and type, none nullable or defaulted.
 */
package hmjh.zhanyaa.com.hmjh.model

data class AreaPath(
    val areaId: Int,
    val areaName: String,
    val areaType: Int
)

/*
 * Pairs a menu entry's name with its type and srcId values.
 */
package hmjh.zhanyaa.com.hmjh.model

data class MenuModel(
    var type: Int,
    var name: String,
    var srcId: Int
)

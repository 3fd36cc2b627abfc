/*
 * Holds one score entry as immutable fields (title, score, type and year, month and date labels),
 * and passes a list of itself as BaseModel's type argument.
 */
package hmjh.zhanyaa.com.hmjh.model

data class IntegralREcordModel(
        val addTime: String,
        val areaId: Int,
        val dataId: Int,
        val dateLabel: Int,
        val deptId: Int,
        val monthLabel: Int,
        val score: Int,
        val scoreId: Int,
        val scoreType: Int,
        val titile: String,
        val userId: Int,
        val yearLabel: Int
):BaseModel<ArrayList<IntegralREcordModel>>()

/*
 * Holds one row of an area score ranking, with rank, score and averages, and adds explicit getters
 * for four of its properties.
 */
package hmjh.zhanyaa.com.hmjh.model

data class IntegralTotalAreaListModel(
        val areaId: String,
        val areaName: String,
        val areaType: Int,
        val averageClassicScore: Int,
        val averageTotalScore: Int,
        val averagefingertipScore: Int,
        val deptId: String,
        val deptName: String,
        val rank: Int,
        val score: Int,
        val userName: String,
        val userId: Int
):BaseModel<ArrayList<IntegralTotalAreaListModel>>() {
    @JvmName("areaIdOf") fun getAreaId() = areaId
    @JvmName("areaNameOf") fun getAreaName() = areaName
    @JvmName("areaTypeOf") fun getAreaType() = areaType
    @JvmName("scoreOf") fun getScore() = score
}

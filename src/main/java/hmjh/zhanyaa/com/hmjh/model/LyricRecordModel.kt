/*
 * Data class for one record's titles, area, audit and status fields and its ItemInfo2 items,
 * extending BaseModel typed with a list of itself.
 */
package hmjh.zhanyaa.com.hmjh.model

data class LyricRecordModel(
    val adoptStatus: Any,
    val appendUserName: Any,
    val approveTime: String,
    val areaName: String,
    val areaType: Int,
    val auditId: Int,
    val auditName: String,
    val deptName: Any,
    val handleType: Int,
    val isDailyReport: Int,
    val isReported: Int,
    val itemInfos: List<ItemInfo2>,
    val recordType: Int,
    val remark: String,
    val score: Any,
    val scoreHandleUserId: Any,
    val scoreRemark: Any,
    val showTitle: String,
    val status: Int,
    val targetId: Int,
    val topTitle: Any,
    val btnScore: Int
):BaseModel<List<LyricRecordModel>>()

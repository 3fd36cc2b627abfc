/*
 * Holds one audit entry's area type, status, remark, auditor and time, each with a default.
 */
package hmjh.zhanyaa.com.hmjh.model

data class RecordListModel(
        var areaType: Int = 0,
        var auditStatus: Int = 0,
        var remark: String? = "",
        var auditorUser: String? = "",
        var auditTime: String? = ""
) : BaseModel<List<RecordListModel>>()

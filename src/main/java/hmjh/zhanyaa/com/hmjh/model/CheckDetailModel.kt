/*
 * A mutable data class that carries one record's detail fields, including several audit lists and
 * a button model, and passes itself as the type argument to BaseModel. Kotlin derives equals,
 * hashCode, copy and toString from every constructor property.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only auditId has no default, so every construction must supply it. Nullable strings start as
 * empty strings, but lists and consensusAuditBtnModel start as null and need null checks before
 * use.
 */
data class CheckDetailModel(
        var isGreenChannel: Int = 0,
        var addTime: String? = "",
        var approveAreaId: String? = "",
        var approveDeptId: String? = "",
        var areaName: String? = "",
        var attachment: String? = "",
        var auditId: Int,
        var auditListReply: List<Audit>? = null,
        var auditListHandle: List<Audit>? = null,
        var auditListCommon: List<Audit>? = null,
        var mauditList: List<AuditListModel>? = null,
        var auditListFinish: List<Audit>? = null,
        var auditList: List<Audit>? = null,
        var authorName: String? = "",
        var canReport: Boolean = false,
        var consensusId: Int = 0,
        var content: String? = "",
        var examineAble: Boolean = false,
        var isRelease: Int = 0,
        var level: Int = 0,
        var status: Int = 0,
        var consensusListModels: List<consensusListModels>? = null,
        var title: String? = "",
        var url: String? = "",
        var sort: Int = 0,
        var sortName: String? = "",
        var authorId: String? = "",
        var consensusAuditBtnModel: ConsensusAuditBtnModel? = null
) : BaseModel<CheckDetailModel>()

/*
 * Holds one public opinion record with its report, consensus and audit details; every field has a
 * default, so it can be built with no arguments.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Extends BaseModel with a list of this same class as its type argument.
 */
data class PublicOpinionModel(
        var recordType: Int = 0,
        var levelConfigColor: String? = "",
        var reportStatus: Int = 0,
        var title: String? = "",
        var areaName: String? = "",
        var authorName: String? = "",
        var addTime: String = "",
        var level: String = "",
        var consensusStatus: Int = 0,
        var reportStatusName: String? = "",
        var consensusId: Int = 0,
        var auditName: String? = "",
        var auditTime: String? = "",
        var auditId: Int = 0,
        var levelName: String? = ""
) : BaseModel<List<PublicOpinionModel>>()

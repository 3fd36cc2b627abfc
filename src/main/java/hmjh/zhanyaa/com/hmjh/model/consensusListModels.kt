/*
 * Holds one consensus list record as a flat set of text properties. Each property is mutable and
 * defaults to an empty string, so an instance can be created with no arguments and filled in field
 * by field.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only addTime is non-null; every other property accepts null, so readers must handle both null
 * and empty values. Counts, ids, flags and statuses stay as strings and are never parsed here. As
 * a data class, equals, hashCode and copy take in every property.
 */
data class consensusListModels (
    var addTime: String="",
    var addTimeGroup: String? = "",
    var adoptStatusName: String? = "",
    var areaId: String? = "",
    var areaName: String? = "",
    var areaNameStr: String? = "",
    var attachment: String? = "",
    var auditCount: String? = "",
    var auditId: String? = "",
    var auditName: String? = "",
    var auditTime: String? = "",
    var authorId: String? = "",
    var authorName: String? = "",
    var conAreaType: String? = "",
    var conDeptId: String? = "",
    var conDeptType: String? = "",
    var consensusId: String? = "",
    var consensusStatus: String? = "",
    var consensusStatusName: String? = "",
    var content: String? = "",
    var deptName: String? = "",
    var disposeStatus: String? = "",
    var isRelease: String? = "",
    var isReported: String? = "",
    var level: String? = "",
    var levelName: String? = "",
    var reportStatus: String? = "",
    var reportStatusName: String? = "",
    var reportTitle: String? = "",
    var roleName: String? = "",
    var self: String? = "",
    var sort: String? = "",
    var sortName: String? = "",
    var source: String? = "",
    var sourceName: String? = "",
    var status: String? = "",
    var statusVisualized: String? = "",
    var subRoleName: String? = "",
    var syncStatus: String? = "",
    var title: String? = "",
    var url: String? = ""
)

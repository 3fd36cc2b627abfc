/*
 * Holds one handling record: content, attachment, type, handling area, department and user ids and
 * names, and time.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only handleContent is non-nullable, and unlike the other models this class extends no base
 * class.
 */
data class HandleFinishSendList(
        var handleContent: String = "",
        var attachment: String? = "",
        var type: Int? = 0,
        var id: String? = "",
        var consensusId: String? = "",
        var handleAreaId: String? = "",
        var handleDeptId: String? = "",
        var handleUserId: String? = "",
        var handleAreaName: String? = "",
        var handleDeptName: String? = "",
        var handleUserName: String? = "",
        var handleTime: String? = ""
)

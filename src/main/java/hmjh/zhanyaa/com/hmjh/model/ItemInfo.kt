/*
 * Mutable record of one item's approval and appended-information state; every property has a
 * default, so an instance can be built empty and filled in later.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Nullable strings default to empty rather than null, and ids and status default to zero.
 */
data class ItemInfo(
        var appendContent: String? = "",//补充内容
        var appendFiles: String? = "",//补充文件
        var appendTime: String? = "",//补充时间
        var appendUserName: String? = "",//补充人名称
        var approveDeptId: Int=0,//批准部门
        var approveTime: String? = "",//批准时间
        var approveUserName: String? = "",//批准人
        var canAppend: Boolean? = false,//是否可以补充信息
        var itemId: Int = 0,
        var recordId: Int=0,
        var remark: String? = "",
        var status: Int = 0,
        var files: String? = "",//文件
        var result: String? = ""
)

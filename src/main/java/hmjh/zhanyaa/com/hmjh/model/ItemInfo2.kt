/*
 * Read-only item record like ItemInfo, adding a name and a list of AppendInfos2 entries.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Unlike ItemInfo, approveDeptId, canAppend, itemId, recordId, status and appendInfos have no
 * defaults and must be supplied, and canAppend cannot be null.
 */
data class ItemInfo2(
        val appendContent: String? = "",//补充内容
        val appendFiles: String? = "",//补充文件
        val appendTime: String? = "",//补充时间
        val appendUserName: String? = "",//补充人名称
        val approveDeptId: Int,//批准部门
        val approveTime: String? = "",//批准时间
        val approveUserName: String? = "",//批准人
        val canAppend: Boolean,//是否可以补充信息
        val files: String? = "",//文件
        val itemId: Int,
        val recordId: Int,
        val remark: String? = "",
        val result: String? = "",
        val name: String? = "",
        val status: Int,
        val appendInfos: List<AppendInfos2>

)

/*
 * Holds one record's append and approval fields as a BaseModel over a list of itself.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * canAppend has no default, so every caller must pass it.
 */
data class ItemInfosModel(var recordId: Int = 0, var status: Int = 0, var appendTime: String = "", var remark: String = "",
                          var appendUserName: String = "", var appendContent: String = "", var appendFiles: String = "",
                          var approveTime: String = "", var canAppend: Boolean,
                          var approveDeptId: Int = 0) : BaseModel<List<ItemInfosModel>>()

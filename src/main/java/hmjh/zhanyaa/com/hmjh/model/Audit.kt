package hmjh.zhanyaa.com.hmjh.model

/**
 * @description :
 * 审核相关model
 */
data class Audit(var addScore: Int = 0, var approveAreaId: Int = 0, var areaType: Int = 0, var auditId: Int = 0,
              var canScore: Boolean? = false, var deptId: Int = 0, var deptName: String? = "",
              var deptType: Int = 0, var isReported: Int = 0,
              var itemInfos: List<ItemInfo>? = null, var showTitle: String? ="", var status: Int = 0,
              var recordType: Int = 0, var surplusTime: Int = 0, var topTitle: String? = "", var approveDeptId: Int = 0
                 )

package hmjh.zhanyaa.com.hmjh.model

//审核
data class AuditListModel(
        var recordType: Int = 0,
        var adoptStatus: Int = 0,
        var status: Int = 0,
        var appendUserName: String = "",
        var approveTime: String? = "",
        var areaType: Int = 0,
        var areaName: String = "",
        var auditId: Int = 0,
        var auditName: String? = "",
        var remark: String? = "",
        var showTitle: String = "",
        var auditorUser: String? = "",
        var auditStatus: Int = 0,
        var targetId: String = "",
        var score: String? = "",
        var itemInfos: List<ItemInfosModel>) : BaseModel<List<AuditListModel>>()

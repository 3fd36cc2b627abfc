/*
 * Holds one list entry as a data class whose mostly nullable string fields default to empty; its
 * BaseModel type argument is a list of this same class.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only auditList lacks a default, so every construction must supply it; areaId and addTimeGroup
 * are the only non-null strings.
 */
data class PublicListModel(

        var deptName:String?="",
        var areaNames: String? = "",
        var reportStatusName: String? = "",//审核状态
        var title:String? = "",//标题
        var areaName:String?="",//区域
        var addTime:String?="",//时间
        var authorName:String?="",
        var consensusId:Int=0,//协议ID
        var consensusStatus:Int=0,//协议状态
        var reportTitle:String?="",//报备标题
        var areaId:String="",//区域id
        var addTimeGroup : String = "",//时间
        var content:String?="",
        var auditList:List<AuditListModel>,
        var level:Int=0,
        var reportStatus:Int=0,
        var attachment:String?=""
) : BaseModel<List<PublicListModel>>()

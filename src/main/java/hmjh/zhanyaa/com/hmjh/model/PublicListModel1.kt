/*
 * Holds one record of text fields and integer codes; text fields are nullable and default to
 * empty, while integer fields have no default and must be supplied.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Extends BaseModel typed on a list of this same class.
 */
data class PublicListModel1(
    var addTime:String?="",
    var areaName:String?="",
    var attachment:String?="",
    var auditId:String?="",
    var auditName:String?="",
    var auditTime:String?="",
    var authorName:String?="",
    var consensusId:Int,
    var consensusStatus:Int,
    var consensusStatusName:String?="",
    var content:String?="",
    var disposeStatus:Int,
    var level:Int,
    var levelName:String?="",
    var reportStatus:Int,
    var reportStatusName:String?="",
    var title:String?=""
):BaseModel<List<PublicListModel1>>()

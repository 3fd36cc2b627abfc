/*
 * Holds one detail record as mutable properties: text fields, status codes, an audit list, three
 * lists of HandleFinishSendList entries and an optional ConsensusAuditBtnModel1, and passes its
 * own type to BaseModel.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Every parameter except auditList has a default, so each construction must supply auditList; most
 * text fields start empty, while the lists and button model start null.
 */
data class PublicOpinionDetailModel2
(
    var reportStatusName: String?="",
    var sourceCategoryName: String?="",
    var sourceCategory: String?="",
    var sortName: String="",
    var url: String="",
    /**
     * 创建时间
     */
    var addTime: String?="",
    var areaName: String?="",
    /**
     * 附件
     */
    var attachment: String?="",
    /**
     * 录入人
     */
    var authorName: String?="",
    var consensusListModels: List<consensusListModels>?=null,
    var consensusId: String="",
    var consensusStatus: String?="",
    var content: String?="",
    var auditList: List<LyricRecordModel>,
    var level: Int=0,
    var status: Int=0,
    var examineAble: Boolean?=false,

    var reportStatus: String?="",
    var title: String?="",
    var handleFinishSendList: List<HandleFinishSendList>?=null,
    var handleFinishReplyList: List<HandleFinishSendList>?=null,

    var handleFinishHandleList: List<HandleFinishSendList>?=null,

    var consensusAuditBtnModel:ConsensusAuditBtnModel1?=null

):BaseModel<PublicOpinionDetailModel2>()

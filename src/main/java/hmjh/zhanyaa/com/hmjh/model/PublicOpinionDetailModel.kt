/*
 * A Kotlin data class that holds one detail record: text fields, status strings, a level number,
 * several lists of nested models and a button model, with BaseModel taking this class as its type
 * argument.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Every parameter has a default except auditList, so each construction must pass auditList, which
 * can never be null. Most strings default to empty, while the optional lists and the button model
 * default to null. The three handleFinish lists share the HandleFinishSendList element type.
 */
data class PublicOpinionDetailModel(var sourceCategoryName: String? = "",
                                    var sourceCategory: String? = "",
                                    var sortName: String="",
                                    var url: String="",
                                    var addTime: String? = "",
                                    var areaName: String? = "",
                                    var attachment: String? = "",
                                    var authorName: String? = "",
                                    var consensusListModels: List<consensusListModels>? = null,
                                    var consensusId: String="",
                                    var consensusStatus: String? = "",
                                    var content: String? = "",
                                    var auditList: List<AuditListModel>,
                                    var level: Int = 0,
                                    var examineAble: Boolean? = false,
                                    var reportStatus: String? = "",
                                    var title: String? = "",
                                    var handleFinishSendList: List<HandleFinishSendList>? = null,
                                    var handleFinishReplyList: List<HandleFinishSendList>? = null,
                                    var handleFinishHandleList: List<HandleFinishSendList>? = null,
                                    var consensusAuditBtnModel: ConsensusAuditBtnModel1? = null
) :BaseModel<PublicOpinionDetailModel>()

/*
 * Holds a manuscript's detail record as a mutable Kotlin data class that extends BaseArticleModel,
 * with itself as the type argument. Its properties cover the column, labels, audit and area IDs,
 * content and counts, plus a list of records.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only reported, showAuditInfo and recordList lack defaults, so every constructor call must pass
 * them. Most strings are nullable and default to "", but mediaUrl and cover can't be null.
 * contentType defaults to 1, while the other Int fields default to 0.
 */
data class ManuscriptDetailModel(
        var columnName : String? ="",
        var columnList:List<SpecialSectionModel>? = null,
        var contentTypeName: String? ="",
        var contentTypeId: Int=0,
        var columnId:Int=0,
        var labelStrList:List<String>? = null,
        var labelList:List<LabelStrList>? = null,
        var approveAreaId: Int=0,
 var areaId:   Int=0,
        var auditId:   Int=0,
        var status:   Int=0,
        var contentId: Int=0,
        var title: String? ="",
        var applyUserArea: String? ="",
        var applyUser: String? = "",
        var applyTime: String?="",
        var content: String?="",
        var readCount: Int=0,
        var shareCount:  Int=0,
        var areaName: String?="",
        var publishTime: String?="",
        var authorName: String?="",
        var draftId: Int = 0,
        var contentAreaType: Int = 0,

        var reported:Boolean,

        var showAuditInfo:Boolean,

        var mediaUrl:String = "",
        var cover:String = "",
        var contentType:Int = 1,
        var contentStatus:Int = 0,
        var recordList: MutableList<RecordListModel>
    ) : BaseArticleModel<ManuscriptDetailModel>()

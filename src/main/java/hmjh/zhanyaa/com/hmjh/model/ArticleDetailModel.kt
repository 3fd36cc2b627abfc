package hmjh.zhanyaa.com.hmjh.model

/**
 * Title:文章详情Model
 */
data class ArticleDetailModel(
        var isShowReadbutton: Int? = 1,
        var isShowSharebutton: Int? = 1,
        var areaId: Int? = 0,
        var areaName: String? = "",
        var authorId: Int = 0,
        var authorName: String? = "",
        var choiceness: String? = "",
        var content: String? = "",
        var contentId: Int = 0,
        var cover: String? = "",
        var draftId: Int = 0,
        var publishTime: String? = "",
        var readCount: Int = 0,
        var columnList: ArrayList<SpecialSectionModel>? = null,
        var showColumn: Boolean = false,
        var shareId: Int = 0,
        var shareCount: Int = 0,
        var status: Int = 0,
        var title: String? = "",
        var desc: String? = "",
        var shareUrl: String? = "",
        var url: String? = "",
        var contentType: Int = 1,
        var duration: Int = 0,
        var mediaUrl: String? = "",
        var contentTypeName: String? = "",
        var contentTypeId: String? = "",
        var labelStrList: List<String>? = null,
        var labelList: List<LabelStrList>? = null
) : BaseModel<ArticleDetailModel>()

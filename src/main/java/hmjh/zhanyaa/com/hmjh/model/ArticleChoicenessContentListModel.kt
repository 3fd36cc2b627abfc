/*
 * Describes one article entry with author, area, cover, counts and labels, and extends BaseModel
 * typed by a list of itself.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only areaId has no default, so every construction must pass it.
 */
data class ArticleChoicenessContentListModel(var isShowReadbutton: Int? = 1, var isShowSharebutton: Int? = 1, var areaId: Int, var areaName: String? = "", var authorId: Int = 0, var authorName: String? = "", var choiceness: Int = 0, var content: String? = "", var contentId: Int = 0, var cover: String? = "", var draftId: Int = 0, var publishTime: String? = "", var readCount: Int = 0, var shareCount: Int = 0, var status: Int = 0, var title: String? = "", var contentType: Int = 1, var contentTypeName: String? = "", var labelStrList: List<String>? = null) : BaseModel<List<ArticleChoicenessContentListModel>>()

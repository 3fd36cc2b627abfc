/*
 * Describes one manuscript entry with mutable, defaulted fields for labels, apply and approve
 * details, and audit and content status, and extends BaseArticleModel parameterized by a list of
 * itself.
 */
package hmjh.zhanyaa.com.hmjh.model

import com.google.gson.annotations.SerializedName

data class ManuscriptModel(
    var labelStrList: List<String>? = null,
    var columnName: String? = "",
    @SerializedName("zyContentTypeName")
    var contentTypeName: String? = "",
    var adoptStatus: Int = 0,
    var applyAreaName: String? = "",
    var applyTime: String? = "",
    var applyUserName: String? = "",
    var approveTime: String? = "",
    var approveUserName: String? = "",
    var title: String? = "",
    var auditId: Int = 0,
    var auditStatus: Int = 0,
    var buttonList: Int = 0,
    var contentId: Int = 0,
    var contentStatus: Int = 0,
    var contentType: Int = 1
) : BaseArticleModel<List<ManuscriptModel>>()

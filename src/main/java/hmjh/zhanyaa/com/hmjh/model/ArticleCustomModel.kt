/*
 * Holds one column's settings and extends BaseArticleModel typed by a list of itself.
 */
package hmjh.zhanyaa.com.hmjh.model

data class ArticleCustomModel(var columnId: Int = 0, var columnName: String? = "", var columnType: Int = 0, var fixed: Boolean = false, var orderNum: Int = 0, var userId: Int = 0) : BaseArticleModel<List<ArticleCustomModel>>()

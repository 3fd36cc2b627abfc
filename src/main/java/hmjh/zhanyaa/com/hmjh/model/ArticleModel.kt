package hmjh.zhanyaa.com.hmjh.model

/**
 * @description :
 * 栏目model
 */
data class ArticleModel(var hideViewCount: Boolean = false,
                   var columnId: Int = 0,
                   var columnName: String? = "",
                   var columnType: Int = 0,
                   var fixed: Boolean = false,
                   var orderNum: Int= 0,
                   var userId: Int = 0
) : BaseModel<List<ArticleModel>>()

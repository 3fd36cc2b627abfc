package hmjh.zhanyaa.com.hmjh.model

/**
 * 精选列表banner model
 */
data class ChoiceTopModel(var areaName: String? = null,
                          var columnName: String? = null,
                          var columnId: Int = 0,
                          var id: Int = 0,
                          var imgUrl: String? = null,
                          var isChoice: Int = 0,
                          var title: String? = null) : BaseModel<List<ChoiceTopModel>>()

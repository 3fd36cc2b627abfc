package hmjh.zhanyaa.com.hmjh.model

/**
 * A column (栏目) of an article; as a response, data holds the column list.
 */
class SpecialSectionModel(
        var columnId: Int = 0,
        var columnName: String? = "",
        var isSelected: Boolean = false
) : BaseModel<MutableList<SpecialSectionModel>>()

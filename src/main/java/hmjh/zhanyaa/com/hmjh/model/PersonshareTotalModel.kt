/*
 * Has the same fields as PersonshareDeptModel, but its BaseModel type argument is this single
 * model rather than a list.
 */
package hmjh.zhanyaa.com.hmjh.model

data class PersonshareTotalModel(
        val areaPaths: List<AreaPath>,
        val areaType: Int,
        val choicenessShare: Int,
        val dataId: Int,
        val name: String,
        val otherShare: Int,
        val totalShare: Int
):BaseModel<PersonshareTotalModel>()

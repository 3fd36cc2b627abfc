/*
 * Holds immutable share counts for one named entry with its area paths; BaseModel is typed over a
 * list of this model.
 */
package hmjh.zhanyaa.com.hmjh.model

data class PersonshareDeptModel (
    val areaPaths: List<AreaPath>,
    val areaType: Int,
    val choicenessShare: Int,
    val dataId: Int,
    val name: String,
    val otherShare: Int,
    val totalShare: Int
): BaseModel<ArrayList<PersonshareDeptModel>>()

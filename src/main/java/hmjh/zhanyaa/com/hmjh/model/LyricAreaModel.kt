/*
 * Per-item count record whose five fields have no defaults, so every one must be supplied.
 */
package hmjh.zhanyaa.com.hmjh.model

data class LyricAreaModel(
    val consensusCount: Int,
    val disposeCount: Int,
    val itemId: Int,
    val itemName: String,
    val type: Int
) : BaseModel<ArrayList<LyricToalModel>>()

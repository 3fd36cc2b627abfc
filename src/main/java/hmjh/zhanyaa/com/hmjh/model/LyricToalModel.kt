/*
 * Data class pairing an item's id and name with consensus and dispose counts.
 */
package hmjh.zhanyaa.com.hmjh.model

data class LyricToalModel(
    val consensusCount: Int,
    val disposeCount: Int,
    val itemId: Int,
    val itemName: String,
    val type: Int
):BaseModel<LyricToalModel>()

/*
 * Data class for one titled consensus entry, in which only consensusId can be reassigned.
 */
package hmjh.zhanyaa.com.hmjh.model

import java.util.ArrayList

data class LyricTotalDetailMoel(
    var consensusId: Int,
    val isReport: Int,
    val status: Int,
    val title: String
):BaseModel<ArrayList<LyricTotalDetailMoel>>()

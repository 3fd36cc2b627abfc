/*
 * Data class holding a person's name, user id and consensus count.
 */
package hmjh.zhanyaa.com.hmjh.model

import java.util.ArrayList

data class LyricPersonModel(
    val consensusCount: Int,
    val name: String,
    val userId: Int
): BaseModel<ArrayList<LyricPersonModel>>()

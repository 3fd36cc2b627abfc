/*
 * Mutable holder for one training record: string fields are nullable yet default to empty, and
 * numbers default to zero.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * BaseModel is parameterized with a list of this type.
 */
data class TrainCondModel(
        var address: String? = "",
        var areaName: String? = "",
        var master: String? = "",
        var name: String? = "",
        var time: String? = "",
        var trainId: String? = "",
        var trainName: String? = "",
        var updateRole: Int = 0,
        var userCount: Int = 0,
        var userId: Int = 0
) : BaseModel<List<TrainCondModel>>()

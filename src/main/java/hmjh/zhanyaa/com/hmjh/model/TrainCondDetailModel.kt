/*
 * Holds one training record's details; the text fields may be null but default to empty strings,
 * and the class is its own BaseModel payload type.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Only picList has no default, so every construction must supply it.
 */
data class TrainCondDetailModel(
        var address :String ?= "",
        var areaName :String ?= "",
        var master :String ?= "",
        var name :String ?= "",
        var time :String ?= "",
        var trainId :String ?= "",
        var trainName :String ?= "",
        var updateRole :Int = 0,
        var userCount :Int = 0,
        var userId :Int = 0,
        var addTime :String ?= "",
        var picList : MutableList<FileModel>
        ): BaseModel<TrainCondDetailModel>()

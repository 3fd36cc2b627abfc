package hmjh.zhanyaa.com.hmjh.model

import java.util.ArrayList

/**内容统计信息
 */
data class ContentStatisticsModel(
        var areaPaths:ArrayList<AreaPathModel>?=null,
        var areaType:Int=0,
        var dataId:Int=0,
        var lastStatisticsTime:String="",
        var name:String="",
        var shareCount:Int=0,
        var totalCount:Int=0,
        var totalReadCount:Int=0,
        var massesGroupRate:Float=0f) : BaseModel<ContentStatisticsModel>() {
}

package hmjh.zhanyaa.com.hmjh.model

/**内容基础信息
 */
data class ContentBaseInfoModel(var areaId:Int=0, var areaName:String="", var authorId:Int=0, var authorName:String="", var choiceness:Int=0, var content:String="", var contentId:Int=0, var cover:String="", var draftId:Int=0, var publishTime:String="", var readCount:Int=0, var shareCount:Int=0, var status:Int=0, var title:String="") : BaseModel<List<ContentBaseInfoModel>>() {
}

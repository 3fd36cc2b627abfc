/*
 * One chat person entry, extending BaseModel typed as a list of itself.
 */
package hmjh.zhanyaa.com.hmjh.model

data class ChatPersonListModel(
        var gender:Int=0,
        var mobile: String?="",
        var userId:Int=0,
        var name:String?=""
):BaseModel<List<ChatPersonListModel>>()

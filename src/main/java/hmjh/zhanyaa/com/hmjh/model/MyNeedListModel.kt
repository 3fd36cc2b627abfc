package hmjh.zhanyaa.com.hmjh.model

//发布者 用户
data class MyNeedListModel(
    var needId: Int = 0,
    var addTime: String? = "",
    var addUserAreaName: String? = "",
    var addUserName: String? = "",
    var contentTypeName: String? = "",
    var needContent: String? = "",
    var labelStrList: List<String>? = null,
    var labelList: List<LabelList>? = null,
    var gender: Int = 0,
    var deptName: String? = "",
    var logoUrl: String? = ""
) : BaseModel<List<MyNeedListModel>>()

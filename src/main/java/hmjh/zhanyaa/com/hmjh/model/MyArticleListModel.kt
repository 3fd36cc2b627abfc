package hmjh.zhanyaa.com.hmjh.model

/**
 * BaseModel is typed with a list of this same class, so each item doubles as the response type.
 * Only del and edit lack defaults, so every construction must pass them.
 */
data class MyArticleListModel(
    var contentId: Int = 0,//草稿ID  草稿、发布未通过可有     0 1       提供拿去详情1、todo 使用 此字段，若有待废弃
    var title: String? = "",//标题
    var cover: String? = "",//封面图，可能为空
    var saveTime: String? = "",//保存时间
    var auditStatus: Int = 0,//审核状态,1审核中2审核通过3审核未通过 0未审核  1 2 3
    var adoptStatus: Int = 0,//采用状态,1待采用 2采用 3未采用       1 2 3
    var commitTime: String = "",//提交时间
    var areaType: Int = 0,//分区类型 1淄博发布  待废弃
    var contentStatus: Int = 0,//发布状态 0 草稿 1 发布 2审核未通过 3 发布(与自媒体 审核请求的参数保持一致)，前端不使用
    var displayTime: String = "",//最后一个非草稿状态的操作时间,发布、删除、审核等
    var del: Boolean,//是否允许删除，true 允许    审核中或者状态为4时不允许删除  都可以删除
    var edit: Boolean,//是否运行修改，true可以修改，false不允许修改  adoptStatus === 0当前信息不允许编辑
    var draftId: Int = 0,//根据id拿详情用draftId
    var contentType: Int = 1,//类型 1图文 2视频   前端不使用

    var contentTypeName: String? = "",//端类型名称  前端不使用

    var labelStrList: List<String>? = null,//标签 草稿箱不用，字符串数组
    var labelList: List<LabelStrList>? = null//标签 草稿箱不用 对象数组
) : BaseModel<List<MyArticleListModel>>()

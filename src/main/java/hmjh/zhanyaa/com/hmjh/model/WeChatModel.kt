/*
 * Data record for one group, with nullable text fields defaulting to empty and numeric counts
 * defaulting to zero. Its base type is parameterized over a list of the same record.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * picList alone has no default, so every construction must pass it.
 */
data class WeChatModel(

        var editAble: Boolean = false,
        var admin1: String? = "",
        var admin2: String? = "",
        var createTime: String? = "",
        var creator: String? = "",
        var groupId: Int = 0,
        var groupName: String? = "",
        var groupType: Int = 0,
        var homeCountInc: Int = 0,
        var owner: String? = "",
        var picList: List<FileModel>,
        var totalHomeCount: Int = 0,
        var totalUserCount: Int = 0,
        var userCountInc: Int = 0,
        var userId: Int = 0

) : BaseModel<List<WeChatModel>>()

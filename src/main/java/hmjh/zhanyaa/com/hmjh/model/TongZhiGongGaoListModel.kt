package hmjh.zhanyaa.com.hmjh.model

/**
 * Purpose: TODO("通知公告列表信息实体类")
 */

data class TongZhiGongGaoListModel(
        val noticeId: String = "",
        val title: String = "",
        val deptName: String = "",
        val areaId: String = "",
        val deptId: String = "",
        val content: String = "",
        val addTime: String = "",
        val attachment: String = "",
        val authorId: String = "",
        val readStatus: Int = 0
) : BaseModel<List<TongZhiGongGaoListModel>>()

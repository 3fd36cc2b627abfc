package hmjh.zhanyaa.com.hmjh.model

/**
 * One notice (通知公告) in detail: the fields of TongZhiGongGaoListModel that the detail screen shows,
 * with the notice itself as the payload.
 */
class TongZhiGongGaoDetailModel(
        var title: String = "",
        var content: String = "",
        var deptName: String = "",
        var addTime: String = "",
        var attachment: String? = null
) : BaseModel<TongZhiGongGaoDetailModel>()

package hmjh.zhanyaa.com.hmjh.model

/**
 * 版本信息
 */
data class VersionInfoModel(
    var addTime: String? = null,

    /**
     * 一些描述啊
     */
    var desc: String? = null,

    var forceUpVersion: String? = null,

    var id: String? = null,

    var interiorVersion: String? = null,

    var pubTime: String? = null,

    var status: String? = null,

    var type: String? = null,

    /**
     * 下载地址
     */
    var url: String? = null,

    /**
     * 版本更新类型
     */
    var updateType: Int = 0,

    /**
     * 版本号
     */
    var version: String = ""
) : BaseModel<VersionInfoModel>()

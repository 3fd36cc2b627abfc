package hmjh.zhanyaa.com.hmjh.model

// 栏目
open class BaseColumnModel<T> {
    //解析后的信息
    var resultInfo: ResultMsgModel? = null
    // 请求的pageNo
    var pageNo: Int = 0
    //返回的总条目数
    var total: Int = 0
    //返回的总页标数
    var totalPage: Int = 0
    //返回的展示的条目数
    var count: Int = 0
    //返回关键字
    var search: String? = ""
    //返回的文章信息的json字符串
    var data: T? = null
    //个人用户栏目个数
    var userColumnCount: Int = 0
}

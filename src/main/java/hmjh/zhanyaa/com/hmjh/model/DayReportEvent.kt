package hmjh.zhanyaa.com.hmjh.model

class DayReportEvent {
    var level: Int = 0  //  值为1 刷新列表 值为2 加载更多
    var type: Int = 0 //  1 社区HomePageFragment    2   县级
    /**
     * May be null or empty, so receivers must handle both.
     */
    var areaId: String? = "" ////区域Id（定制列表使用下，其他时候不传）
    var xinXiType: Int = 0 //  -1一般信息   -2 情况报告
}

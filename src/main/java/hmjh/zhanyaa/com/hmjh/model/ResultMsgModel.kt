package hmjh.zhanyaa.com.hmjh.model

/**
 * The `resultInfo` block {resultCode, resultMsg} of every response: PublicReportModel has exactly these fields.
 */
typealias ResultMsgModel = PublicReportModel

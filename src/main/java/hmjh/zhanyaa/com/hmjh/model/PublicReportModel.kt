/*
 * Carries a result code and message, both nullable and empty by default.
 */
package hmjh.zhanyaa.com.hmjh.model

data class PublicReportModel(
        var resultCode : String ?= "",
        var resultMsg : String ?= ""
) : BaseModel<PublicReportModel>()

/*
 * Holds the detail fields of one job posting as mutable properties, with every field defaulting to
 * zero or an empty string.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Because every parameter has a default, a no-argument constructor also exists; the generated
 * equals, hashCode and copy cover all these constructor properties, and the class passes itself as
 * BaseModelJob's type argument.
 */
data class JobDetailModel(
        var jobId: Int = 0,
        var jobName: String = "",
        var companyId: Int = 0,
        var salary: String = "",
        var choiceness: Int = 0,
        var jobDemand: String = "",
        var jobNum: Int = 0,
        var jobExperience: String = "",
        var company: String = "",
        var createDate: String = "",
        var expiredDate: String = "",
        var inviteNum: String = "",
        var sex: String = "",
        var age: String = "",
        var edu: String = "",
        var welfare: String = "",
        var jobDescription: String = "",
        var email: String = "",
        var address: String = "",
        var phone: String = "",
        var mobilePhone: String = "",
        var linkMan: String = ""
) : BaseModelJob<JobDetailModel>()

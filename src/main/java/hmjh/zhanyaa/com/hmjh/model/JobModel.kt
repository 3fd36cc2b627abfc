/*
 * Job posting record with every field defaulted; its BaseModelJob parent is typed over a list of
 * JobModel.
 */
package hmjh.zhanyaa.com.hmjh.model

data class JobModel(
    var jobId:Int=0,
    var jobName:String="",
    var companyId:Int=0,
    var salary:String="",
    var choiceness:Int=0,
    var jobDemand:String="",
    var jobNum:Int=0,
    var jobExperience:String="",
    var company:String="") : BaseModelJob<List<JobModel>>()

/*
 * Holds a points summary: today's total, remaining total, and two rule descriptions.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * BaseModel is typed with this single model, not a list of it.
 */
data class MyIntegralModel(
    val choiceDescription:String,//选择题规则
    val currentDayScore: Int,//当天获得总分数
    val fingertipDescription:String,//指头拨浪规则
    val score: Int//剩余总分数
) : BaseModel<MyIntegralModel>()

/*
 * Source category entry: a numeric typeId and a nullable name, both defaulted.
 */
package hmjh.zhanyaa.com.hmjh.model

data class LaiYuanLeiBieModel(var typeId:Int = 0, var sourceCategoryName:String? = "") : BaseModel<MutableList<LaiYuanLeiBieModel>>()

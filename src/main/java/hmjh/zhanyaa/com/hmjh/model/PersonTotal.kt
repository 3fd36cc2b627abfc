/*
 * Holds one person's ranked score record in mutable properties; rank and score are integers, while
 * the three averages are strings.
 */
package hmjh.zhanyaa.com.hmjh.model

data class PersonTotal(
        var rank:Int,
        var userName:String,
        var userId:Int,
        var areaId:Int,
        var areaName:String,
        var deptId:Int,
        var deptName:String,
        var score:Int,
        var areaType:Int,
        var avgTotalScore:String,
        var avgClassicScore:String,
        var avgfingertipScore: String
):BaseModel<PersonTotal>(){
}

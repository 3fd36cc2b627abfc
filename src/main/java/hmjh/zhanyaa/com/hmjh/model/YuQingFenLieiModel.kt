/*
 * Data record whose text fields default to empty and whose numeric fields default to zero. Its
 * base type is parameterized over a mutable list of itself.
 */
package hmjh.zhanyaa.com.hmjh.model

data class YuQingFenLieiModel(

        var addTime: String? = "",
        var remark: String? = "",
        var sname: String? = "",
        var sno: Int = 0,
        var uid: Int = 0,
        var uname: String? = ""
) : BaseModel<MutableList<YuQingFenLieiModel>>()

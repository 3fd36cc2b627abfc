/*
 * Data class holding a name, an integer type and a selected flag; defaults give an unselected
 * entry.
 */
package hmjh.zhanyaa.com.hmjh.model

data class BottonModel (
        //导航栏名字
        var Name: String? ="",
        //导航栏的类型
        var type: Int = 0,
        //导航栏是否被选择
        var isSelected: Boolean = false


)

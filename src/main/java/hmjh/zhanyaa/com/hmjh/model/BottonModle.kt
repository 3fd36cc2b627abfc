/*
 * Holds a name, type and selected flag, defaulting to empty, zero and unselected.
 */
package hmjh.zhanyaa.com.hmjh.model

data class BottonModle(
        var bottonName: String? = "",
        var bottonType: Int = 0,
        var isSelect: Boolean = false)

/*
 * Mutable holder that pairs a tag with a status name, both defaulting to empty.
 */
package hmjh.zhanyaa.com.hmjh.model

class XinXiCheckListEvent {
    var tag: String? = ""
    var statusName: String? = ""

}

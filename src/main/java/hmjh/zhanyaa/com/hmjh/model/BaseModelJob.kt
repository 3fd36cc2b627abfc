/*
 * Generic response wrapper for the job endpoints; totalPage gives the page count for paging lists.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Envelope of the job (招聘) API: code 0 is success, msg the message, data the payload.
 */
open class BaseModelJob<T> {
    var code: Int = -1
    var msg: String? = ""
    var data: T? = null
    var totalPage: Int = 0
}

/*
 * Wraps an untyped payload with nullable code and message strings that default to empty.
 */
package hmjh.zhanyaa.com.hmjh.model

data class JobBaseModel(var data: Any, var code: String? = "", var msg: String? = "")

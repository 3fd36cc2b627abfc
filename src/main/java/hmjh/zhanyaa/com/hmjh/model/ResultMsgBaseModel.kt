/*
 * Pairs result info with data of any type, both required at construction.
 */
package hmjh.zhanyaa.com.hmjh.model

data class ResultMsgBaseModel(
        var resultInfo : ResultMsgModel,
        var data : Any
)

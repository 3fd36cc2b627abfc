package hmjh.zhanyaa.com.hmjh.model

/**
 * @property addTime 评论时间
 * @property content 评论内容
 * @property name 评论人
 */
data class AppendInfos2(
    val addTime: String? = "",
    val content: String? = "",
    val files: String? = "",
    val name: String? = ""
)

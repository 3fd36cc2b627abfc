/*
 * Event object carrying only a mutable, nullable tag that defaults to empty.
 */
package hmjh.zhanyaa.com.hmjh.model

class MyArticleListEvent {
    var tag: String? = ""
}

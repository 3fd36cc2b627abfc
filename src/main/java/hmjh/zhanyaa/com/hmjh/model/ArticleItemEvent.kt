/*
 * Carries one mutable, nullable tag string for an article-list item event.
 */
package hmjh.zhanyaa.com.hmjh.model

/**
 * Title:文章列表单个条目的事件
 */
class ArticleItemEvent {
    /**
     * Defaults to empty rather than null.
     */
    var tag: String? = ""
}

/*
 * Clears the activity's loadError flag and reloads its web page; does nothing until a page has
 * been loaded.
 */
package hmjh.zhanyaa.com.hmjh.ui.article

import android.view.View

class RetryClickListener constructor(private val activity: ArticleDetailWebActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (null != activity.mAgentWebX5) {
            activity.loadError = false
            activity.mAgentWebX5!!.webCreator.get().reload()
        }
    }
}

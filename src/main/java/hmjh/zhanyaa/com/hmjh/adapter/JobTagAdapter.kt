/*
 * Binds each tag string into the classTv text view; JobAdapter fills it with one posting's demand,
 * experience and head-count tags.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R

class JobTagAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.job_tag_item){

    override fun convert(helper: BaseViewHolder, item: String?) {
        val classTv = helper.getView<TextView>(R.id.classTv)
        classTv.text = item
    }
}

/*
 * Binds a consensusListModels entry to a detail card: title, author, time, body, a nature label
 * derived from level, an optional source link that can be copied or opened, and a grid of
 * attachments. The link is shown decoded, and both the copy button and the link row use that shown
 * text rather than the raw item.url. Taps on attachments open either a video page or an image
 * preview of the photo entries. A null item binds nothing, so a recycled row keeps whatever it
 * showed before.
 */
package hmjh.zhanyaa.com.hmjh.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lzy.imagepicker.bean.ImageItem

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.consensusListModels
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity
import hmjh.zhanyaa.com.hmjh.utils.MyUtils
import hmjh.zhanyaa.com.hmjh.utils.SpaceItemDecoration
import hmjh.zhanyaa.com.hmjh.utils.Utils

import java.io.Serializable
import java.net.URLDecoder

class PublicDetialAdapter(var context: Context)
    : BaseQuickAdapter<consensusListModels, BaseViewHolder>(R.layout.adapter_public_opinion_review_detial_item) {

    override fun convert(helper: BaseViewHolder, item: consensusListModels?) {
        if (item != null) {
            val tv_detial_title = helper.getView<TextView>(R.id.tv_detial_title)
            val tv_detial_author = helper.getView<TextView>(R.id.tv_detial_author)
            val tv_detial_time = helper.getView<TextView>(R.id.tv_detial_time)
            val tv_detial_content = helper.getView<TextView>(R.id.tv_detial_content)
            val ll_url_copy = helper.getView<ConstraintLayout>(R.id.ll_url_copy)
            val tv_detial_url_copy = helper.getView<TextView>(R.id.tv_detial_url_copy)
            val llListImage = helper.getView<LinearLayout>(R.id.llListImage)
            val mRecyclerView = helper.getView<RecyclerView>(R.id.rvImages)
            val tv_detial_copy = helper.getView<TextView>(R.id.tv_detial_copy)
            val tv_opinion_webView_content_fenlei_xin = helper.getView<TextView>(R.id.tv_opinion_webView_content_XinZhifenlei)
            val tv_opinion_webView_content_fenlei = helper.getView<TextView>(R.id.tv_opinion_webView_content_fenlei)

            // The copied text is the decoded link shown on screen, so it can differ from the
            // stored url. The toast is shown after the copy call returns.
            tv_detial_copy.setOnClickListener {
                MyUtils.copyText(mContext,tv_detial_url_copy.text.toString())
                ToastUtils.showShort("复制成功")
            }
            // A new ImageAdapter is created and attached empty on each bind. It receives data only
            // later, through setNewData, and only when the attachment string is not empty.
            val adpter = ImageAdapter()
            mRecyclerView.setLayoutManager(GridLayoutManager(mContext, 3))
            // The count check keeps recycled rows from stacking another spacing decoration on each
            // bind.
            if (mRecyclerView.itemDecorationCount == 0) {
                mRecyclerView.addItemDecoration(SpaceItemDecoration(3, 8))
            }
            mRecyclerView.setAdapter(adpter)

            tv_detial_title.setText(item.reportTitle)
            tv_detial_author.setText(item.authorName)
            tv_detial_time.setText(item.addTime)
            tv_detial_content.setText(item.content)

            // level is compared as a string. Only "1" counts as negative and shows the domain
            // line, so sortName "X" displays "领域分类：X". Any other value, including null, is shown
            // as positive and hides the domain line.
            if (item.level == "1") {
                tv_opinion_webView_content_fenlei_xin.setText("性质分类：负面")
                tv_opinion_webView_content_fenlei.visibility = View.VISIBLE
                tv_opinion_webView_content_fenlei.setText("领域分类："+item.sortName)
            } else {
                tv_opinion_webView_content_fenlei_xin.setText("性质分类：正面")
                tv_opinion_webView_content_fenlei.visibility = View.GONE
            }

            // A null or empty url hides the link row, and its click handler is then left as it
            // was.
            if (item.url != null && item.url!!.length != 0) {
                ll_url_copy.visibility = View.VISIBLE
                ll_url_copy.setOnClickListener {
                    // The link opened is the trimmed, decoded text shown on screen. The cast
                    // throws ClassCastException if mContext is not an Activity.
                    Utils.goToUrl((mContext as Activity), tv_detial_url_copy.getText().toString().trim())
                }
                // The link is shown decoded as UTF-8, so "a%20b" and "a+b" both display as "a b".
                // A malformed escape leaves the link shown as stored.
                try {
                    tv_detial_url_copy.setText(URLDecoder.decode(item.url, "utf-8"))
                } catch (e: IllegalArgumentException) {
                    tv_detial_url_copy.setText(item.url)
                }
            } else {
                ll_url_copy.visibility = View.GONE
            }
            if (item.attachment != null && item.attachment!!.length > 0) {
                val imageArray = item.attachment!!.split(",")
                if (imageArray.isNotEmpty()) {
                    adpter.setNewData(imageArray.toList())
                    llListImage.visibility = View.VISIBLE

                    // photos keeps only the non-empty, non-".mp4" entries, in their original
                    // order. Its indexes therefore drift from imageArray's once a video or empty
                    // entry comes before a photo.
                    val photos = ArrayList<ImageItem>()
                    for (url in imageArray) {
                        if (url == "" || url.contains(".mp4")) {
                            continue
                        }
                        val image = ImageItem()
                        image.path = url
                        photos.add(image)
                    }

                    // position indexes imageArray. A ".mp4" entry opens the video page with its
                    // own URL, and any other entry opens the photos preview at the first photo from
                    // that entry on.
                    adpter.setOnItemClickListener { adapter, view, position ->
                        if (imageArray[position].contains(".mp4")) {
                            // The video page receives the raw entry as stored, not a decoded URL.
                            val intent = Intent(mContext, VideoActivity::class.java)
                            intent.putExtra("URL", imageArray[position])
                            ActivityUtils.startActivity(intent)
                        } else {
                            val intent = Intent(mContext, MyImagePreviewActivity::class.java)
                            intent.putExtra("extra_image_items", photos as Serializable)
                            // For example, with ["a.jpg", "v.mp4", "b.jpg"] a tap at position 2
                            // counts the photo entries in ["a.jpg", "v.mp4"], which gives 1, so
                            // the preview opens at photos[1], "b.jpg".
                            intent.putExtra("selected_image_position", imageArray.subList(0, position).count { it != "" && !it.contains(".mp4") })
                            // The same three extras go with every image tap: the full photos list,
                            // the start index and the flag set to true.
                            intent.putExtra("extra_from_items", true)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }
            }
        }

    }
}

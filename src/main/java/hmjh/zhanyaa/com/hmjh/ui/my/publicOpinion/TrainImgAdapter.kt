/*
 * Shows the activity's training images. An entry without a URL is drawn as an add tile with its
 * delete icon hidden. An entry with a URL is loaded as an image with the delete icon visible.
 * Delete removes the model from the activity's image list, and the activity then rebuilds the
 * display.
 */
package hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.model.FileModel
import hmjh.zhanyaa.com.hmjh.utils.Utils

class TrainImgAdapter(
    val activity: PublicOpinionReviewDetailActivity
    , layoutResId: Int
    , data: List<FileModel>?
) :
    BaseQuickAdapter<FileModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: FileModel) {
        if(item?.url==null||item?.url!!.isNullOrEmpty()){
            helper.getView<ImageView>(R.id.ivAdd).setImageResource(
                R.mipmap.ic_add_train)
            helper.getView<ImageView>(R.id.ivDel).visibility=View.GONE
        }else{
            Utils.glideLoadImg(
                activity,
                R.mipmap.music_default,
                item?.url!!,
                helper.getView<ImageView>(R.id.ivAdd)
            )
            helper.getView<ImageView>(R.id.ivDel).visibility=View.VISIBLE
        }
        helper.getView<ImageView>(R.id.ivDel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The model is removed by equality with the bound item, then updateTrainImg
                // refreshes the grid.
                activity.listImg.remove(item)
                activity.updateTrainImg()

            }

        })
    }

}

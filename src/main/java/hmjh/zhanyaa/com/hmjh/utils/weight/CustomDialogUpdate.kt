/*
 * Shows an app-update prompt configured through chainable setters. The setters only store values;
 * onCreate, which Dialog runs when it is first shown, reads them once to hide or fill the ignore
 * checkbox, message and download link, and wires both buttons. Setters must therefore be called
 * before show(), as later changes are not applied.
 */
package hmjh.zhanyaa.com.hmjh.utils.weight

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils

import hmjh.zhanyaa.com.hmjh.R

class CustomDialogUpdate(context: Context) : Dialog(context, R.style.Dialog) {
    private var mListener: UpdateDialogListener? = null
    private var mMessage: String? = null

    /**
     * 1 hides the ignore checkbox; any other value, including the default 0, keeps it visible.
     */
    private var mUpdateType: Int =0
    private var url:String? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_update_dialog)

        if (mUpdateType ==1){
            findViewById<CheckBox>(R.id.dialog_update_cb_ignore).visibility= View.GONE
        }

        if (mMessage == null) {
            findViewById<TextView>(R.id.message).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.message).text = mMessage
        }

        if (url == null){
            findViewById<TextView>(R.id.downLoadUrl).visibility = View.GONE
        } else {
            // The anchor markup only styles the text; the click listener below opens the address
            // through an ACTION_VIEW intent started via ActivityUtils.
            findViewById<TextView>(R.id.downLoadUrl).text = Html.fromHtml("<a href=$url>点击跳转页面下载</a>")
            findViewById<TextView>(R.id.downLoadUrl).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent =  Intent()
                    intent.action=Intent.ACTION_VIEW
                    intent.data= Uri.parse(url)
                    ActivityUtils.startActivity(intent)
                }

            })
        }


        // Both buttons dismiss first and then notify the listener; with no listener set they only
        // close the dialog.
        findViewById<Button>(R.id.negativeButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                if (mListener != null) {
                    // The checkbox is read even when updateType 1 has hidden it.
                    mListener!!.onCancel(findViewById<CheckBox>(R.id.dialog_update_cb_ignore).isChecked)
                }
            }
        })
        findViewById<Button>(R.id.positiveButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                if (mListener !=null){
                    mListener!!.oncConfirm()
                }
            }
        })


    }




    /**
     * Returns this so calls chain, e.g.
     * CustomDialogUpdate(ctx).setUpdateType(1).setMessage(text).show().
     */
    fun setUpdateType(updateType: Int): CustomDialogUpdate {
        mUpdateType = updateType
        return this
    }

    fun setMessage(message: String?): CustomDialogUpdate {
        mMessage = message
        return this
    }

    fun setUrl(url:String?): CustomDialogUpdate {
        this.url =url
        return this
    }

    fun setListener(listener: UpdateDialogListener): CustomDialogUpdate {
        mListener = listener
        return this
    }

    /**
     * onCancel receives whether the ignore box was checked; oncConfirm carries no data.
     */
    interface UpdateDialogListener {
        fun onCancel(ignore: Boolean)
        fun oncConfirm()
    }

}

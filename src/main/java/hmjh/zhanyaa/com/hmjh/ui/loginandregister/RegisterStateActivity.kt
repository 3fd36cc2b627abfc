/*
 * Shows the review state of a registration, chosen by the type extra: 0 under review, 2 rejected
 * with an optional reason, 3 account frozen. Each state sets the image, the texts and the action
 * of btn_do. The under-review and rejected states forward this activity's own intent, with its
 * extras, to GetUserInfoActivity or to MoreInfoActivity.
 */
package hmjh.zhanyaa.com.hmjh.ui.loginandregister

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View

import hmjh.zhanyaa.com.hmjh.R

import kotlinx.android.synthetic.main.activity_register_state.*

class RegisterStateActivity : Activity() {
    // Empty when there is no "msg" extra. Only status2 shows it, after the reason label.
    var msg = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_state)

        msg = if (intent.hasExtra("msg")) {
            intent.getStringExtra("msg")
        } else {
            ""
        }
        statusInit(intent.getIntExtra("type", 0))
        title_back_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    // Type 1, or any unmatched value, leaves the layout's defaults unchanged.
    private fun statusInit(statu: Int) {
        when (statu) {
            0 -> status0()
            2 -> status2()
            3 -> statu3()
        }
    }

    private fun status0() {
        iv_pic.setImageResource(R.mipmap.pic_info)
        tv_tip.setText("审核中")
        tv_tips.setText("您提交的注册申请正在加急审核中…")
        btn_do.text = "知道了"
        tv_msgModify.visibility = View.VISIBLE
        btn_do.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }

        })
        tv_msgModify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The reused intent still carries type 0 and any other extras this screen
                // received.
                startActivity(intent.setClass(this@RegisterStateActivity, GetUserInfoActivity::class.java))
                finish()
            }

        })
    }

    @SuppressLint("SetTextI18n")
    fun status2() {
        iv_pic.setImageResource(R.mipmap.pic_error)
        tv_tip.setText("审核未通过")
        tv_tips.setText("您提交的申请审核未通过审核 原因：" + msg)
        btn_do.text = "重新申请"
        btn_do.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Type 1 makes MoreInfoActivity prefill its fields from stored values. status2
                // does not touch tv_msgModify's visibility, so the layout default applies.
                startActivity(intent.setClass(this@RegisterStateActivity, MoreInfoActivity::class.java).putExtra("type", 1))
                finish()
            }

        })
    }


    private fun statu3() {
        iv_pic.setImageResource(R.mipmap.pic_lock)
        tv_tip.setText("帐号被冻结")
        tv_tips.setText("请联系上级管理员进行账号解封")
        btn_do.text = "返回"
        // This is the only state that hides the modify link.
        tv_msgModify.visibility = View.GONE
        btn_do.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }
}

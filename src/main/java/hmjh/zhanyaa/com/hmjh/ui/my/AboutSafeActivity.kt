/*
 * Account-security screen that shows the saved phone number with its middle digits masked. One
 * click handler routes taps to the password-change screen, the phone-change screen, or back.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.view.View

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.utils.AppConfigUtil
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil
import kotlinx.android.synthetic.main.activity_about_safe.*

class AboutSafeActivity : BaseActivity(), View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_back_iv -> finish()
            // Both navigation branches retarget this activity's own launching Intent, so any
            // extras it carries are passed on to the next screen.
            R.id.rlEdtPwd -> startActivity(intent.setClass(this@AboutSafeActivity, RegPassWordActivity::class.java))
            R.id.rlEdtMobile -> startActivity(intent.setClass(this@AboutSafeActivity, ChangePhoneNumberActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_safe)
        rlEdtPwd.setOnClickListener(this)
        rlEdtMobile.setOnClickListener(this)
        var mobile = SharedPrefsUtil().getValue(this, AppConfigUtil.USERINFO, "mobile", "")
        // Mask the middle digits of the stored phone number
        if (mobile.length > 0)
            // Characters at indices 3 to 6 are replaced, e.g. "12345678901" shows as
            // "123****8901"; an empty stored value leaves the text view unchanged.
            phoneTv.setText(mobile.replaceRange(3, 7, "****"))
        title_back_iv.setOnClickListener(this)
    }
}

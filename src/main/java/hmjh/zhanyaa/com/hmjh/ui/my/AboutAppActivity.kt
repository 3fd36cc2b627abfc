/*
 * Shows the installed app's version name and opens the user-rules screen on request; the back icon
 * closes the screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_app.*

class AboutAppActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_app)
        // The version is read from the package manager's info for this app's own package, so no
        // extra setup is needed.
        tv_v.setText(packageManager.getPackageInfo(packageName, 0).versionName)
        btnUsers.setOnClickListener {
            startActivity(intent.setClass(this@AboutAppActivity, UserRuleActivity::class.java))
        }
        title_back_iv.setOnClickListener { finish()  }
    }
}

/*
 * Shows the user rules layout, and the title bar's back icon closes the screen.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.widget.ImageView

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity

class UserRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_rule)

        findViewById<ImageView>(R.id.title_back_iv).setOnClickListener { finish() }
    }

}

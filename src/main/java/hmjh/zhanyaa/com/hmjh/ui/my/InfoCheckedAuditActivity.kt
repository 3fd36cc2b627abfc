/*
 * Opens its layout and posts the same audit-info request as the detail screen, keyed by the
 * "userId" intent extra. Replies and clicks are routed to this class's own handlers.
 */
package hmjh.zhanyaa.com.hmjh.ui.my

import android.os.Bundle
import android.view.View

import hmjh.zhanyaa.com.hmjh.R
import hmjh.zhanyaa.com.hmjh.base.BaseActivity
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil
import hmjh.zhanyaa.com.hmjh.utils.http.OkCallBack

class InfoCheckedAuditActivity : BaseActivity(), OkCallBack.MyCallBack, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_checked_audit)
        getAuditInfo()
    }
    /**
     * 个人信息审核信息
     */
    private fun getAuditInfo() {
        var params: MutableMap<String, String> = mutableMapOf()
        // Sends the userId extra this screen was launched with.
        params["userId"] =intent.getStringExtra("userId")//信息审核人 ID
        MyOkHttpUtil(this).doPost(HttpUrl.GETAUDITINFO, params, this)
    }

    override fun onClick(v: View) {

    }

    /**
     * Receives the GETAUDITINFO reply posted from getAuditInfo.
     */
    override fun onResponse(json: String, url: String) {

    }
}

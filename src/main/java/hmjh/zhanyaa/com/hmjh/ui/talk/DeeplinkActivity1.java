/*
 * Opens a notice's detail screen from a deep link whose second &-separated part carries noticeId,
 * then finishes. Links without "type=", a second part or noticeId leave this activity open without
 * finishing.
 */
package hmjh.zhanyaa.com.hmjh.ui.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao.TongZhiGongGaoDetailActivity;

import org.jetbrains.annotations.Nullable;

public class DeeplinkActivity1 extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String deeplink = intent.getDataString();
        if(deeplink!=null) {
            if (deeplink.contains("type=")) {
                String[] deeps = deeplink.split("&");
                if (deeps.length > 1 && deeps[1].contains("noticeId=")) {
                    String substring = deeps[0].substring(deeps[0].indexOf("type") + 5);
                    // For example, "…?type=2&noticeId=17" yields "17"; everything after
                    // "noticeId=" is kept.
                    String substring1 = deeps[1].substring(deeps[1].indexOf("noticeId=") + 9);
                    startActivity(new Intent(this, TongZhiGongGaoDetailActivity.class).putExtra("noticeId", substring1));
                    finish();
                }
            }
        }
    }
}

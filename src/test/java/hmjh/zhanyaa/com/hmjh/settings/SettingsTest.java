/*
 * Exercises the settings screen opened from the home menu. Each test signs in a different account,
 * so stored user data from one test cannot answer for another. Every confirmation dialog is first
 * answered with its cancel button, to show nothing changed, and then with its confirm button,
 * checking the effect.
 */
package hmjh.zhanyaa.com.hmjh.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.AboutAppActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.SettingActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.UserRuleActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Clear the cache, log out, about the app. */
public class SettingsTest extends SettingsAreaTest {

    @Test
    public void clearingTheCacheEmptiesItAndTheShownSizeDrops() throws Exception {
        HomePageActivity home = home("13800000006");
        // A 300 KB file under the cache directory, written before the settings screen opens, so
        // the size it shows is not zero.
        File page = new File(home.getCacheDir(), "web/page.bin");
        page.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(page)) { o.write(new byte[300 * 1024]); }
        menu(home, "设置");
        SettingActivity settings = opened(SettingActivity.class);
        TextView size = settings.findViewById(R.id.tvCache);
        String before = size.getText().toString();
        // "0K" is the text for an empty cache, as the confirmed clear below asserts.
        assertNotEquals("0K", before);

        click(settings, R.id.rlCleanCache);
        answer("取消");
        // Cancel keeps both the shown size and the file.
        assertEquals(before, size.getText().toString());
        assertTrue(page.exists());

        click(settings, R.id.rlCleanCache);
        answer("确定清理");
        assertEquals("0K", size.getText().toString());
        assertFalse(page.exists());
    }

    @Test
    public void loggingOutClosesTheScreensWipesTheUserAndOpensLogin() {
        HomePageActivity home = home("13800000007");
        menu(home, "设置");
        SettingActivity settings = opened(SettingActivity.class);
        click(settings, R.id.tvCleanLogin);
        answer("取消");
        assertFalse(settings.isFinishing());

        click(settings, R.id.tvCleanLogin);
        answer("确定退出");
        // Confirmed logout finishes settings and home together and empties the USERINFO store
        // before login opens.
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("USERINFO", 0).getAll().isEmpty());
        opened(LoginActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndLeadsToTheUserAgreement() {
        menu(home("13800000010"), "设置");
        click(opened(SettingActivity.class), R.id.rlAbout);
        AboutAppActivity about = opened(AboutAppActivity.class);
        // tv_v shows the app's version name.
        assertEquals("1.0.0", text(about, R.id.tv_v));
        click(about, R.id.btnUsers);
        opened(UserRuleActivity.class);
    }
}

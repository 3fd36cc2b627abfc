package hmjh.zhanyaa.com.hmjh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.StartActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartAndSignInTest extends AppTest {

    @Test
    public void openingTheAppWithNothingStoredShowsLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(start.isFinishing());
        opened(LoginActivity.class);
    }

    @Test
    public void signingInWithAnSmsCodeOpensHome() {
        signIn("13800000001");
        HomePageActivity home = opened(HomePageActivity.class);
        assertEquals("13800000001", new SharedPrefsUtil().getValue(RuntimeEnvironment.getApplication(), "USERINFO", "mobile", ""));
        assertTrue(home.getUserType() == 1);
    }
}

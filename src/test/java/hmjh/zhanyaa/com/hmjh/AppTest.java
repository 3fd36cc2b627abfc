/*
 * Base class for screen tests. One StubServer runs for each test class, and before each test the
 * app's host and the static DAO are pointed at the current run. Helpers drive screens as a user
 * would: typing, clicking and handing back results. Answers come back on other threads, so helpers
 * wait with waitUntil, which keeps idling the main looper until a condition holds. opened()
 * records each controller in SCREENS for back(), and the @After hook waits for outstanding HTTP
 * calls.
 */
package hmjh.zhanyaa.com.hmjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Runs the app's real screens under Robolectric against the backend stand-in on HttpUrl.host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 is requested here; the port actually used is read back through server.port()
        // before each test.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The app's host setting points at this test's server; VedioActificleController takes its DAO once,
     * in a static initialiser, and each test has a new application.
     */
    @Before
    public void pointAppAtServerAndDatabase() throws Exception {
        HttpUrl.Companion.setHost("http://127.0.0.1:" + server.port());
        SCREENS.clear();  // the last test's screens
        Field dao = VedioActificleController.class.getDeclaredField("mDao");
        dao.setAccessible(true);
        // set(null, …) writes a static field. The DAO comes from the application instance of the
        // current test.
        dao.set(null, HMJHApplication.Companion.getInstance().getDaoSession().getVedioArtificleDao());
    }

    /** Lets the main looper run while the server answers, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 30 s. The condition is checked after each idle, so it sees the effects of
        // callbacks the looper has just run.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The pause gives the server and HTTP threads time to answer between idles.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("condition not met in time");
    }

    /** The screen the app started last, if it is of this class, created and resumed. */
    protected static <T extends Activity> T opened(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents for other classes are consumed and dropped, so a later opened() call for those
        // classes will not find them.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        // setup() creates, starts and resumes the activity with the intent the app sent.
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(c.get(), c);
        return c.get();
    }

    /**
     * Weak keys let an activity and its controller be collected once the test no longer holds the
     * activity.
     */
    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> SCREENS = new java.util.WeakHashMap<>();

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Signs in with phone and SMS code on the login screen, as a user does; returns that screen. */
    protected static LoginActivity signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phonenumber, phone);
        String before = server.lastCode(phone);  // a second sign-in in one class waits for its own code
        click(login, R.id.tv_login_verifiCode);
        waitUntil(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(before));
        type(login, R.id.et_password, server.lastCode(phone));
        click(login, R.id.btnLogin);
        // The login screen finishing is taken as the sign that sign-in succeeded.
        waitUntil(login::isFinishing);
        return login;
    }

    /** Signs in and returns the home screen the app opens. */
    protected static HomePageActivity home(String phone) {
        signIn(phone);
        return opened(HomePageActivity.class);
    }

    /** Taps the 我的 tab's menu entry with this label, as a user does; the caller takes the screen with opened(). */
    protected static void menu(HomePageActivity home, String label) {
        click(home, R.id.llMy);
        int[] grids = {R.id.qunquanguanliRecycler, R.id.wengaoxinxiRecycler, R.id.xinxiguanliRecycler, R.id.wodejifenRecycler, R.id.xitongzhichengRecycler};
        java.util.function.Supplier<View> entry = () -> {  // in the grids only: "我的积分" also heads a section
            for (int id : grids) { View t = home.findViewById(id) == null ? null : find(home.findViewById(id), label); if (t != null) return t; }
            return null;
        };
        waitUntil(() -> entry.get() != null);
        // The loop below climbs from the label to the RecyclerView's item view and clicks that
        // view, not the label itself.
        View item = entry.get();
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
    }

    /** The shown view whose text is exactly this, or null. */
    protected static TextView find(View root, String text) {
        // Depth-first, so the first match in child order wins. A hidden view is skipped even when
        // its text matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Text of the latest toast: made with text (Toast.makeText) or with a view (utilcode's ToastUtils); "" if none. */
    protected static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return "";
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        TextView v = t.getView() == null ? null : t.getView().findViewById(android.R.id.message);
        return v == null ? "" : v.getText().toString();
    }

    /** Comes back to a screen that opened() gave, as when the user leaves the one on top: it restarts and resumes. */
    protected static void back(Activity a) {
        // Only for activities returned by opened(); any other activity has no controller in
        // SCREENS.
        SCREENS.get(a).pause().stop().restart().resume();
    }

    /** Answers still on their way land in this test, not in the next one's set-up (where views of this one would lay out). */
    @org.junit.After
    public void letAnswersInFlightLand() {
        // Counts running calls on both MyOkHttpUtil clients. Because waitUntil idles the main
        // looper, their callbacks also run before the test ends.
        waitUntil(() -> hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil.Companion.getOkHttpClient().dispatcher().runningCallsCount()
                + hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil.Companion.getOkHttpClientFile().dispatcher().runningCallsCount() == 0);
    }

    /** Taps the screen's empty attachment tile and hands back a picked picture, as the system picker does; waits for the upload. */
    protected static void attach(Activity a, int recyclerId) throws Exception {
        // Granted up front so the app's storage permission check passes without a prompt.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView r = a.findViewById(recyclerId);
        // The last child of the list is taken to be the empty tile.
        r.getChildAt(r.getChildCount() - 1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(a.getCacheDir(), "photo.png");
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        // The picked file is returned as a file URI in the result intent, in the same way the
        // picker returns one.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitUntil(() -> "上传成功".equals(toast()));
    }
}

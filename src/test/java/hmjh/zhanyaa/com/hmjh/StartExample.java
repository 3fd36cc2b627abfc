/*
 * Drives the app through small helpers. run advances the main looper and real time together, and
 * next waits for the app's next explicit activity intent and builds it. show lets a screen settle
 * and then prints its visible texts, and systemScreens drains implicit intents so next never tries
 * to build them. The flow goes from the launcher screen to the screen it opens, then through a
 * phone-code sign-in to the screen that follows.
 */
package hmjh.zhanyaa.com.hmjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/**
 * The README start command (not part of the test run): the host's part of starting the app. It starts the
 * backend stand-in where HttpUrl.host points, launches the manifest's launcher activity under Robolectric,
 * opens each screen the app asks for and prints it; the person's part is a code sign-in with the SMS code
 * the stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // A fixed port, unlike AppTest's, because the app's host setting is not changed here.
        StubServer server = StubServer.start(18686);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("hmjh.zhanyaa.com.hmjh");
            // The launcher class is resolved by name from the launch intent, so this code follows
            // whatever the manifest names.
            show(Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get());
            Activity login = show(next());

            String phone = "13800000001";
            ((TextView) login.findViewById(R.id.et_phonenumber)).setText(phone);
            // Requests the code. The loop below polls every 100 ms, with no time limit, until the
            // server holds a code for this phone.
            login.findViewById(R.id.tv_login_verifiCode).performClick();
            while (server.lastCode(phone) == null) run(100);
            ((TextView) login.findViewById(R.id.et_password)).setText(server.lastCode(phone));
            login.findViewById(R.id.btnLogin).performClick();
            show(next());
        } finally {
            server.stop();
        }
    }

    /** Runs the app for this many milliseconds: its main looper, its timers, the server's answers. */
    private static void run(long ms) throws InterruptedException {
        // idleFor moves the looper's clock forward so delayed posts and timers fire. The sleep
        // lets the server and HTTP threads run in real time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits for the app to start its next screen and opens it, as the system does. */
    private static Activity next() throws Exception {
        // At most 200 rounds of about 100 ms each, roughly 20 s in all.
        for (int i = 0; i < 200; i++) {
            systemScreens();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The first explicit intent found is built and set up, meaning created, started and
            // resumed.
            if (intent != null) return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            run(100);
        }
        throw new AssertionError("no screen opened");
    }

    private static Activity show(Activity a) throws InterruptedException {
        run(1500);
        List<String> texts = new ArrayList<>();
        texts(a.getWindow().getDecorView(), texts);
        System.out.println("screen " + a.getClass().getSimpleName() + ": " + texts);
        systemScreens();
        return a;
    }

    /** Prints the system screens the app asked for (its permission prompts); this host leaves them unanswered. */
    private static void systemScreens() {
        // An intent with no component is implicit, such as a permission request. It is taken off
        // the queue and its action printed, so next() only sees app screens.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && i.getComponent() == null; ) {
            System.out.println("  system screen " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        }
    }

    private static void texts(View v, List<String> out) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}

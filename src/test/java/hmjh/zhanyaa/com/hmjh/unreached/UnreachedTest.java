/*
 * Shared steps for tests that open screens directly under Robolectric, where starting an activity
 * only queues its intent. Steps after a navigation take the intent off a queue and build the
 * screen themselves. next uses the application's queue, and forResult uses the host's for-result
 * queue and then passes the finished screen's result back to the host. register chains these into
 * a whole sign-up, so a test can start on the review page. Waiting, clicking, typing and the
 * server come from AppTest.
 */
package hmjh.zhanyaa.com.hmjh.unreached;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.fragment.login.RegisterFragment;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.MoreInfoActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.RegisterStateActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectCityActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.UnitSearchActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Screens no menu reaches, started directly: shared steps. */
abstract class UnreachedTest extends AppTest {

    /** Places the fragment in the login screen (the tabbed login screen these fragments belong to; MyOkHttpUtil needs a BaseActivity host). */
    static <F extends Fragment> F host(Class<? extends FragmentActivity> type, F f) {
        FragmentActivity a = Robolectric.buildActivity(type).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists as soon as host
        // returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    /** Waits until the app starts a screen of this class (passing over others and intents without a class), creates it. */
    static <T extends Activity> T next(Class<T> type) {
        // A one-element array lets the lambda below hand the found intent out.
        android.content.Intent[] found = {null};
        waitUntil(() -> {
            android.content.Intent i;
            // Each call removes the intent it returns, so starts of other classes passed over here
            // are gone for later calls.
            while ((i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) { found[0] = i; return true; }
            }
            return false;
        });
        // Built from the found intent so its extras reach the screen; setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static String text(View root, int id) {
        // Fails with a NullPointerException when the id is absent and with a ClassCastException
        // when the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void set(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    /** Taps the shown row (or text) with this label, in a list or dialog under root. */
    static void tap(View root, String label) {
        waitUntil(() -> find(root, label) != null);
        View v = find(root, label);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    static void tapInDialog(String label) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /** The screen the host started for a result, created; after `act` has it finish, its result goes back. */
    static <T extends Activity> void forResult(Activity host, Class<T> type, java.util.function.Consumer<T> act) {
        // The click that starts the screen must come before this call. Starts without a component
        // are skipped, and an empty queue gives null and then a NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null) started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T s = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(s);
        // act must end with the screen finishing, since its result is read only after that.
        waitUntil(s::isFinishing);
        // Delivers the screen's result code and intent to the host as its activity result.
        shadowOf(host).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /**
     * Registers an account in 城东区 with the unit 城东区委宣传部 through the register form, the area picker, the address
     * confirmation and the more-info form; returns the 审核中 page that follows.
     */
    static RegisterStateActivity register(String phone, String name) {
        RegisterFragment f = host(LoginActivity.class, new RegisterFragment());
        View v = f.getView();
        Activity a = f.getActivity();
        set(v, R.id.et_phonenumber, phone);
        v.findViewById(R.id.tvGetCode).performClick();
        // The code is read from the server once it has issued one for this phone, and is then
        // filled in below.
        waitUntil(() -> server.lastCode(phone) != null);
        set(v, R.id.et_yzm, server.lastCode(phone));
        set(v, R.id.et_setpassword, "654321");
        v.findViewById(R.id.rl_place).performClick();
        forResult(a, SelectCityActivity.class, city -> {
            tap(city.getWindow().getDecorView(), "城东区");
            click(city, R.id.tvConfirm);
        });
        // The expected text has a trailing space, and the address confirmation dialog below shows
        // the same string.
        assertEquals("城东区 ", text(v, R.id.tv_place));
        // The submit button first asks for the address to be confirmed in a dialog; only that
        // dialog's confirm button leads to MoreInfoActivity.
        v.findViewById(R.id.btn).performClick();
        assertEquals("城东区 ", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_tv_address));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
        MoreInfoActivity more = next(MoreInfoActivity.class);
        type(more, R.id.edt_username, name);
        type(more, R.id.edt_position, "干事");
        click(more, R.id.tv_rq);
        tapInDialog("男");
        click(more, R.id.tv_department);
        forResult(more, UnitSearchActivity.class, units -> {
            type(units, R.id.edtSearch, "宣传");
            ((TextView) units.findViewById(R.id.edtSearch)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            // Tapping a result must finish UnitSearchActivity, because forResult waits for it to
            // finish.
            tap(units.findViewById(R.id.recycler), "城东区委宣传部");
        });
        assertEquals("城东区委宣传部", text(more.getWindow().getDecorView(), R.id.tv_department));
        click(more, R.id.btn);
        // RegisterStateActivity is looked for only after this form has finished.
        waitUntil(more::isFinishing);
        return next(RegisterStateActivity.class);
    }
}

/*
 * Covers the path from launch to a signed-in home screen. launch builds StartActivity and moves
 * the main looper past its welcome delay, then checks which screen followed; loginWithCode
 * performs the SMS sign-in with the code the test server issued. Stored state is read through the
 * app's SharedPrefsUtil, and dialogs are found by class among those Robolectric has seen. settle
 * makes "no dialog appeared" checks meaningful by waiting until the app's HTTP calls and their
 * main-thread callbacks have finished.
 */
package hmjh.zhanyaa.com.hmjh.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.HMJHApplication;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.StartActivity;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioArtificleDao;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;
import hmjh.zhanyaa.com.hmjh.ui.article.MyVedioUploadListService;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectUnitActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.UserRuleActivity;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;
import hmjh.zhanyaa.com.hmjh.utils.UnitSelectionDialog;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import hmjh.zhanyaa.com.hmjh.utils.weight.CustomDialogUpdate;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Open the app, sign in with an SMS code, pick a unit at first sign-in, the agreement, the version check. */
public class StartAndSignInTest extends AppTest {

    /**
     * Reads through the app's own SharedPrefsUtil, so values are seen as the app wrote them; a
     * missing key reads as "".
     */
    private static String stored(String key) {
        return new SharedPrefsUtil().getValue(RuntimeEnvironment.getApplication(), "USERINFO", key, "");
    }

    /** The showing dialog of this class, or null. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // getShownDialogs also lists dialogs later dismissed, so isShowing is checked too; the
        // first match in Robolectric's order is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        return null;
    }

    /** Opens the app from its launcher screen and returns the screen it goes to after the welcome. */
    private static <T extends Activity> T launch(Class<T> next) {
        // StartActivity moves on after a delay; idling the main looper 2 seconds runs it, and
        // opened then checks that the next started activity is of class next.
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return opened(next);
    }

    /** Lets the app's pending requests finish and their answers run. */
    private static void settle() {
        // First waits for OkHttp's dispatcher to have no running calls, then idles the main looper
        // so the callbacks the answers posted run; idling first could miss answers still in
        // flight.
        waitUntil(() -> MyOkHttpUtil.Companion.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity loginWithCode(ActivityController<LoginActivity> c, String phone) {
        // The caller owns the controller, so it can drive the login's lifecycle afterwards, as the
        // unit-selection test does.
        LoginActivity login = c.setup().get();
        type(login, R.id.et_phonenumber, phone);
        click(login, R.id.tv_login_verifiCode);
        // The code is taken from the test server once it has recorded one for this number.
        waitUntil(() -> server.lastCode(phone) != null);
        type(login, R.id.et_password, server.lastCode(phone));
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void openingTheAppWithNothingStoredShowsLogin() {
        launch(LoginActivity.class);
    }

    @Test
    public void reopeningTheAppAfterSignInGoesHomeRefreshesTheSessionAndStartsTheUploadService() {
        signIn("13800000003");
        // Forgets the activities signIn started, so the launch below is judged by its own next
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        String token = stored("token");
        // A stored upload for user 3 at status 2; after the launch it reads status 3, so startup
        // changes the signed-in user's pending uploads.
        VedioArtificle upload = new VedioArtificle();
        upload.setUserId("3");
        upload.setStatus(2);
        VedioActificleController.insertVedio(upload);

        launch(HomePageActivity.class);

        VedioArtificleDao dao = HMJHApplication.Companion.getInstance().getDaoSession().getVedioArtificleDao();
        // detachAll drops greenDAO's cached entities, so load reads the row from the database
        // again rather than returning the same in-memory object.
        dao.detachAll();
        assertEquals(3, dao.load(upload.getId()).getStatus());
        // Startup refreshes the session: a new token and the name from the server replace the
        // stored ones.
        waitUntil(() -> !stored("token").equals(token));
        assertEquals("王区管", stored("name"));
        assertEquals(MyVedioUploadListService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signingInWithAnSmsCodeCountsDownAndOpensHomeWithThatUsersMenus() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phonenumber, "13800000001");
        click(login, R.id.tv_login_verifiCode);
        TextView sendCode = login.findViewById(R.id.tv_login_verifiCode);
        // The button shows a countdown such as "59s" and stays disabled while counting.
        waitUntil(() -> sendCode.getText().toString().matches("\\d+s"));
        assertFalse(sendCode.isEnabled());
        type(login, R.id.et_password, server.lastCode("13800000001"));
        click(login, R.id.btnLogin);
        waitUntil(login::isFinishing);

        HomePageActivity home = opened(HomePageActivity.class);
        assertEquals("13800000001", stored("mobile"));
        // This account's user type is 1, and its 我的 tab includes 积分统计.
        assertEquals(1, home.getUserType());
        click(home, R.id.llMy);
        waitUntil(() -> find(home.getWindow().getDecorView(), "积分统计") != null);
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStaysOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phonenumber, "13800000002");
        click(login, R.id.tv_login_verifiCode);
        waitUntil(() -> server.lastCode("13800000002") != null);
        // Picks a code sure to differ from the real one: "111111" when the real code is "000000",
        // otherwise "000000".
        type(login, R.id.et_password, server.lastCode("13800000002").equals("000000") ? "111111" : "000000");
        click(login, R.id.btnLogin);
        waitUntil(() -> toast().equals("验证码错误"));
        assertFalse(login.isFinishing());
        assertEquals("", stored("token"));
    }

    @Test
    public void anEmptyPhoneOrCodeIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_login_verifiCode);
        waitUntil(() -> toast().equals("请输入手机号"));
        // Without a phone number no request is sent and the button keeps its starting text.
        assertEquals("获取验证码", ((TextView) login.findViewById(R.id.tv_login_verifiCode)).getText().toString());

        type(login, R.id.et_phonenumber, "13800000004");
        // The login button stays disabled without a code; the click still yields the 请输入验证码 toast,
        // and the server records no code for this number.
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        click(login, R.id.btnLogin);
        waitUntil(() -> toast().equals("请输入验证码"));
        assertNull(server.lastCode("13800000004"));
        assertFalse(login.isFinishing());
        assertEquals("", stored("token"));
    }

    @Test
    public void anExpiredSessionSendsToLoginAndClearsTheStoredUser() {
        SharedPrefsUtil prefs = new SharedPrefsUtil();
        // A stored user with a token the server rejects, so the launch goes straight home and the
        // first authenticated request fails.
        prefs.putValue(RuntimeEnvironment.getApplication(), "USERINFO", "name", "陈市管");
        prefs.putValue(RuntimeEnvironment.getApplication(), "USERINFO", "token", "expired");
        HomePageActivity home = launch(HomePageActivity.class);

        // The expired-session prompt is a QMUIDialog; its 重新登录 button finishes home, wipes the
        // stored name and token and opens login.
        waitUntil(() -> dialog(com.qmuiteam.qmui.widget.dialog.QMUIDialog.class) != null);
        View relogin = find(dialog(com.qmuiteam.qmui.widget.dialog.QMUIDialog.class).getWindow().getDecorView(), "重新登录");
        relogin.performClick();
        opened(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("", stored("name"));
        assertEquals("", stored("token"));
    }

    @Test
    public void firstSignInWithoutAUnitPicksOneAndTheServerKeepsIt() {
        // Kept as a controller so login can be paused and stopped while SelectUnitActivity is on
        // top, then restarted, in the order a device would.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class);
        LoginActivity login = loginWithCode(c, "13800000011");
        waitUntil(() -> dialog(UnitSelectionDialog.class) != null);
        UnitSelectionDialog unitDialog = dialog(UnitSelectionDialog.class);
        assertEquals("选择工作单位", ((TextView) unitDialog.findViewById(R.id.tv_unit_selection)).getText().toString());

        unitDialog.findViewById(R.id.tv_unit_selection).performClick();
        c.pause().stop();
        SelectUnitActivity units = opened(SelectUnitActivity.class);
        waitUntil(() -> find(units.getWindow().getDecorView(), "西溪镇党政办") != null);
        View row = find(units.getWindow().getDecorView(), "西溪镇党政办");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Clicks the list's item view, the direct child of the RecyclerView, where the row's
        // listener sits.
        row.performClick();
        click(units, R.id.tvDeptConfirm);
        assertTrue(units.isFinishing());
        c.restart();
        // The result is handed to login explicitly, between restart and resume, with
        // SelectUnitActivity's own result code and intent, as onActivityResult would receive them
        // on a device.
        shadowOf(login).receiveResult(new Intent(login, SelectUnitActivity.class), shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        c.resume();
        // The still-open unit dialog now shows the picked unit.
        assertEquals("西溪镇党政办", ((TextView) unitDialog.findViewById(R.id.tv_unit_content)).getText().toString());

        unitDialog.findViewById(R.id.dialog_unit_confirm).performClick();
        waitUntil(login::isFinishing);
        opened(HomePageActivity.class);
        // The first sign-in stores the unit as department; the second reads it back from the
        // server as deptName, showing the server kept it.
        assertEquals("西溪镇党政办", stored("department"));

        signIn("13800000011");
        opened(HomePageActivity.class);
        assertEquals("西溪镇党政办", stored("deptName"));
    }

    @Test
    public void theAgreementLinkOpensTheUserAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.about_xinan);
        UserRuleActivity rule = opened(UserRuleActivity.class);
        assertNotNull(find(rule.getWindow().getDecorView(), "使用本应用即表示您同意本用户协议。"));
        click(rule, R.id.title_back_iv);
        assertTrue(rule.isFinishing());
    }

    @Test
    public void homeOffersANewerVersionStoredOnTheServerUntilTheUserIgnoresIt() {
        home("13800000005");
        settle();
        // With no newer version published, home offers no update.
        assertNull(dialog(CustomDialogUpdate.class));

        // A newer version is published on the test server; the next launch shows the update dialog
        // with its notes.
        server.publishVersion("1.1.0", "修复已知问题");
        launch(HomePageActivity.class);
        waitUntil(() -> dialog(CustomDialogUpdate.class) != null);
        CustomDialogUpdate update = dialog(CustomDialogUpdate.class);
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.message)).getText().toString());
        ((CheckBox) update.findViewById(R.id.dialog_update_cb_ignore)).setChecked(true);
        // With "ignore" checked, the negative button closes the dialog, and the next launch with
        // the same version offers nothing.
        update.findViewById(R.id.negativeButton).performClick();
        assertFalse(update.isShowing());

        launch(HomePageActivity.class);
        settle();
        assertNull(dialog(CustomDialogUpdate.class));
    }
}

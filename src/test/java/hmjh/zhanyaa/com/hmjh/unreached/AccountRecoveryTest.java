/*
 * Drives the password-reset and phone-change flows by building their activities directly, then
 * proves the change by signing in. Each step waits for the toast the server's answer produces, and
 * next() checks which screen a flow opened. The reset's result is tested on LoginFragment's
 * password login, hosted in a LoginActivity.
 */
package hmjh.zhanyaa.com.hmjh.unreached;

import static org.junit.Assert.assertEquals;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.fragment.login.LoginFragment;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.FindPwdActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.ChangePhoneNumberActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.ChangePhoneNumberActivity2;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Reset a password (then the password login of LoginFragment), change the phone number. */
public class AccountRecoveryTest extends UnreachedTest {

    @Test
    public void aResetPasswordSignsInOnTheLoginFragmentAndTheOldOneNoLonger() {
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.et_phonenumber, "13900000099");
        click(find, R.id.tvGetCode);
        // An unregistered number is refused by the server before any code is sent.
        waitUntil(() -> "该手机号未注册".equals(toast()));
        type(find, R.id.et_phonenumber, "13800000006");
        click(find, R.id.tvGetCode);
        waitUntil(() -> server.lastCode("13800000006") != null);
        type(find, R.id.et_yzm, server.lastCode("13800000006"));
        click(find, R.id.btn);
        // Read right after the click, without waiting: an empty password is refused locally.
        assertEquals("请输入密码", toast());
        type(find, R.id.et_setpassword, "abc789");
        click(find, R.id.btn);
        waitUntil(find::isFinishing);
        assertEquals("密码已重置", toast());

        // The fragment is hosted in a LoginActivity so its password login can be driven; set fills
        // fields on the fragment's own view.
        LoginFragment login = host(LoginActivity.class, new LoginFragment());
        View v = login.getView();
        set(v, R.id.et_phonenumber, "13800000006");
        set(v, R.id.et_password, "123456");
        v.findViewById(R.id.btnLogin).performClick();
        // 123456, the password this account signed in with before, is refused after the reset.
        waitUntil(() -> "密码错误".equals(toast()));
        set(v, R.id.et_password, "abc789");
        v.findViewById(R.id.btnLogin).performClick();
        waitUntil(login.getActivity()::isFinishing);
        next(HomePageActivity.class);
    }

    @Test
    public void aChangedNumberSignsOutAndIsTheOneToSignInWith() {
        signIn("13800000004");
        ChangePhoneNumberActivity check = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        // The current password must be checked before the number can change; "000000" is refused.
        type(check, R.id.et_setpassword, "000000");
        click(check, R.id.btnNext);
        waitUntil(() -> "密码错误".equals(toast()));
        type(check, R.id.et_setpassword, "123456");
        click(check, R.id.btnNext);
        ChangePhoneNumberActivity2 change = next(ChangePhoneNumberActivity2.class);
        type(change, R.id.et_phonenumber, "13900000044");
        click(change, R.id.btn_confirm);
        // Without a code, confirm is refused locally.
        assertEquals("请输入验证码", toast());
        click(change, R.id.tv_getcode);
        waitUntil(() -> server.lastCode("13900000044") != null);
        type(change, R.id.et_yzm, server.lastCode("13900000044"));
        click(change, R.id.btn_confirm);
        // On success the user is signed out and login opens; the new number is then the one that
        // signs in.
        waitUntil(() -> "手机号修改成功，请重新登录".equals(toast()));
        next(LoginActivity.class);
        signIn("13900000044");
        next(HomePageActivity.class);
    }
}

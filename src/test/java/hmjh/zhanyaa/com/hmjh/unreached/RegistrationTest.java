/*
 * Exercises registration from outside the menus, using the steps shared in UnreachedTest. One test
 * checks that a register form holding only a phone number is refused, and then that a full sign-up
 * reaches RegisterStateActivity showing 审核中. The other test reopens GetUserInfoActivity from that
 * page three times. It saves a new name first and a new unit second, and after each save it checks
 * that the reopened form shows what was kept. Each test registers under its own phone number.
 */
package hmjh.zhanyaa.com.hmjh.unreached;

import static org.junit.Assert.assertEquals;

import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.fragment.login.RegisterFragment;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.GetUserInfoActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.RegisterStateActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.SelectUnitActivity;
import org.junit.Test;

/** Register an account, check and correct the registration. */
public class RegistrationTest extends UnreachedTest {

    @Test
    public void anIncompleteFormIsRefusedAndACompleteOneEndsUnderReview() {
        RegisterFragment f = host(LoginActivity.class, new RegisterFragment());
        View v = f.getView();
        set(v, R.id.et_phonenumber, "13900000021");
        // Only the phone number is set, so this submit is expected to be refused with a toast.
        v.findViewById(R.id.btn).performClick();
        assertEquals("请输入注册信息", toast());

        // register hosts a new RegisterFragment in a new LoginActivity, so the refused form above
        // is not reused.
        RegisterStateActivity state = register("13900000021", "何新");
        assertEquals("审核中", text(state.getWindow().getDecorView(), R.id.tv_tip));
        assertEquals("提交成功", toast());
    }

    @Test
    public void theApplicantCorrectsTheNameWhileUnderReview() {
        RegisterStateActivity state = register("13900000022", "许错");
        click(state, R.id.tv_msgModify);
        GetUserInfoActivity edit = next(GetUserInfoActivity.class);
        // The form fills in the saved details after it is built, so the test waits for the name
        // instead of reading it at once.
        waitUntil(() -> "许错".equals(text(edit.getWindow().getDecorView(), R.id.edt_username)));
        assertEquals("金华市城东区", text(edit.getWindow().getDecorView(), R.id.tv_areaChoose));
        type(edit, R.id.edt_username, "许对");
        click(edit, R.id.btn);  // the unit shown is kept
        waitUntil(edit::isFinishing);
        // Each save finishes the form and starts a new RegisterStateActivity, which next picks up
        // before its modify link is clicked again.
        click(next(RegisterStateActivity.class), R.id.tv_msgModify);
        GetUserInfoActivity again = next(GetUserInfoActivity.class);
        waitUntil(() -> "许对".equals(text(again.getWindow().getDecorView(), R.id.edt_username)));
        assertEquals("城东区委宣传部", text(again.getWindow().getDecorView(), R.id.tv_department));
        click(again, R.id.tv_department);
        // The tv_department click started SelectUnitActivity for a result; forResult builds it,
        // picks the new unit and hands the result back before the form is saved.
        forResult(again, SelectUnitActivity.class, units -> {
            tap(units.findViewById(R.id.rlvDept), "城东区综合执法局");
            click(units, R.id.tvDeptConfirm);
        });
        click(again, R.id.btn);
        waitUntil(again::isFinishing);
        click(next(RegisterStateActivity.class), R.id.tv_msgModify);
        GetUserInfoActivity third = next(GetUserInfoActivity.class);
        waitUntil(() -> "许对".equals(text(third.getWindow().getDecorView(), R.id.edt_username)));
        // Both the name from the first correction and the unit from the second are kept.
        assertEquals("城东区综合执法局", text(third.getWindow().getDecorView(), R.id.tv_department));
    }
}

/*
 * Drives 人员管理 (person management) as the city account. people() opens the list, and detail() opens
 * one user's detail and waits for their name. The tests filter the list with a two-level area
 * picker, make a user admin and then ban them, and prove the ban with a fresh login attempt. They
 * also edit a profile whose unit comes from a search screen. Edits made in child screens are read
 * from the detail after back(d) reloads it.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.*;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Browse users by area, admin and ban, edit a profile: the city admin (userType 1). */
public class PersonManagerTest extends PeopleAppTest {

    static PersonManagerListActivity people() {
        menu(home("13800000001"), "人员管理");
        return opened(PersonManagerListActivity.class);
    }

    static PersonManagerDetailActivity detail(PersonManagerListActivity list, String name) {
        // btnDetail inside the row opens the detail; waiting on tvUserName makes sure the loaded
        // user is the one asked for.
        row(list, name).findViewById(R.id.btnDetail).performClick();
        PersonManagerDetailActivity d = opened(PersonManagerDetailActivity.class);
        waitUntil(() -> name.equals(text(d, R.id.tvUserName)));
        return d;
    }

    @Test
    public void browsesTheUsersOfAChosenArea() {
        PersonManagerListActivity list = people();
        row(list, "陈市管");
        click(list, R.id.llArea);
        // The picker lists districts in recyclerOne and their towns in recyclerTwo. After choosing
        // 城东区 then 东湖镇 and confirming, the city admin's row drops out and only town users show,
        // with the district user absent.
        row(list.findViewById(R.id.recyclerOne), "城东区").performClick();
        row(list.findViewById(R.id.recyclerTwo), "东湖镇").performClick();
        click(list, R.id.btnConfirm);
        waitUntil(() -> !shows(list, "陈市管"));
        assertEquals("东湖镇党政办", text(row(list, "刘镇管"), R.id.tvJob));
        assertTrue(shows(list, "吴村干") && !shows(list, "赵区干"));
    }

    @Test
    public void makesAUserAdminThenBansThem() {
        PersonManagerDetailActivity d = detail(people(), "周镇干");
        assertEquals("用户", text(d, R.id.tvAreasPersisson));
        // btnEdit raises the role to 管理员 (admin) once confirmed. btnDelete then bans the user: the
        // status reads 禁用 and the same button offers 解封 (unban).
        click(d, R.id.btnEdit);
        dialogButton("确定");
        waitUntil(() -> "管理员".equals(text(d, R.id.tvAreasPersisson)));
        assertEquals("已设为管理员", toast());
        click(d, R.id.btnDelete);
        dialogButton("确定");
        waitUntil(() -> "禁用".equals(text(d, R.id.tvStatus)));
        assertEquals("解封", text(d, R.id.btnDelete));

        // A new LoginActivity tries a code login for the banned phone, with server.lastCode
        // supplying the code the test server issued. The 账号已被禁用 (account disabled) toast, with the
        // screen still open, shows the login did not go through.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();  // now refused
        type(login, R.id.et_phonenumber, "13800000006");
        click(login, R.id.tv_login_verifiCode);
        waitUntil(() -> server.lastCode("13800000006") != null);
        type(login, R.id.et_password, server.lastCode("13800000006"));
        click(login, R.id.btnLogin);
        waitUntil(() -> "账号已被禁用".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void editsANameAndPicksAUnit() {
        PersonManagerDetailActivity d = detail(people(), "郑区专");
        click(d, R.id.title_right_ll);
        EditPersonInfoActivity edit = opened(EditPersonInfoActivity.class);
        // Clearing the name first exercises the required-name rule: btn then only shows 请填写姓名 and
        // submits nothing.
        type(edit, R.id.edt_username, "");
        click(edit, R.id.btn);
        assertEquals("请填写姓名", toast());
        type(edit, R.id.edt_username, "郑专员");
        type(edit, R.id.edt_position, "科长");
        click(edit, R.id.tv_department);
        UnitSearchActivity units = opened(UnitSearchActivity.class);
        search(units, R.id.edtSearch, "执法");
        row(units, "城东区综合执法局").performClick();
        // The unit search's result is handed back to the edit screen by hand, as ProcessTest does
        // for departments, because Robolectric does not route it.
        shadowOf(edit).receiveResult(units.getIntent(), shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        click(edit, R.id.btn);
        waitUntil(edit::isFinishing);
        assertEquals("提交成功", toast());
        back(d);
        // The detail picks up the name, unit and position only after back, when it reloads.
        waitUntil(() -> "郑专员".equals(text(d, R.id.tvUserName)));
        assertEquals("城东区综合执法局", text(d, R.id.tvDepartment));
        assertEquals("科长", text(d, R.id.tvPosition));
    }
}

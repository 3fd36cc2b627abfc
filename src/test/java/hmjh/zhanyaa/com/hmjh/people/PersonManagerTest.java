package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.loginandregister.LoginActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.EditPersonInfoActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.PersonManagerDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.PersonManagerListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.personmanager.UnitSearchActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J60 browse users by area, J61 admin and ban, J62 edit a user's profile (city admin, userType 1). */
public class PersonManagerTest extends PeopleAppTest {

    static PersonManagerListActivity people(String phone) {
        HomePageActivity home = home(phone);
        menu(home, "人员管理");
        return opened(PersonManagerListActivity.class);
    }

    static PersonManagerDetailActivity detail(PersonManagerListActivity list, String name) {
        row(list, name).findViewById(R.id.btnDetail).performClick();
        PersonManagerDetailActivity d = opened(PersonManagerDetailActivity.class);
        waitUntil(() -> name.equals(text(d.getWindow().getDecorView(), R.id.tvUserName)));
        return d;
    }

    @Test
    public void browsesTheUsersOfAChosenArea() {
        PersonManagerListActivity list = people("13800000001");
        row(list, "陈市管");
        click(list, R.id.llArea);
        rowIn(list.findViewById(R.id.recyclerOne), "城东区").performClick();
        rowIn(list.findViewById(R.id.recyclerTwo), "东湖镇").performClick();
        click(list, R.id.btnConfirm);
        waitUntil(() -> find(list.getWindow().getDecorView(), "陈市管") == null);
        row(list, "吴村干");
        assertEquals("东湖镇党政办", text(row(list, "刘镇管"), R.id.tvJob));
        assertNull(find(list.getWindow().getDecorView(), "赵区干"));
    }

    @Test
    public void makesAUserAdminAndBansThem() {
        PersonManagerDetailActivity d = detail(people("13800000001"), "周镇干");
        View v = d.getWindow().getDecorView();
        assertEquals("用户", text(v, R.id.tvAreasPersisson));
        click(d, R.id.btnEdit);
        dialogButton("确定");
        waitUntil(() -> "管理员".equals(text(v, R.id.tvAreasPersisson)));
        assertEquals("已设为管理员", toast());
        assertEquals("取消管理员", text(v, R.id.btnEdit));

        click(d, R.id.btnDelete);
        dialogButton("确定");
        waitUntil(() -> "禁用".equals(text(v, R.id.tvStatus)));
        assertEquals("解封", text(v, R.id.btnDelete));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();  // the banned user is refused
        type(login, R.id.et_phonenumber, "13800000006");
        click(login, R.id.tv_login_verifiCode);
        waitUntil(() -> server.lastCode("13800000006") != null);
        type(login, R.id.et_password, server.lastCode("13800000006"));
        click(login, R.id.btnLogin);
        waitUntil(() -> "账号已被禁用".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void editsAUsersNameAndUnit() {
        PersonManagerListActivity list = people("13800000001");
        PersonManagerDetailActivity d = detail(list, "郑区专");
        click(d, R.id.title_right_ll);
        EditPersonInfoActivity edit = opened(EditPersonInfoActivity.class);
        type(edit, R.id.edt_username, "");
        click(edit, R.id.btn);
        assertEquals("请填写姓名", toast());
        assertFalse(edit.isFinishing());

        type(edit, R.id.edt_username, "郑专员");
        click(edit, R.id.tv_department);
        UnitSearchActivity units = opened(UnitSearchActivity.class);
        type(units, R.id.edtSearch, "执法");
        ((TextView) units.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(units, "城东区综合执法局").performClick();
        returnResult(units, edit);
        assertEquals("城东区综合执法局", text(edit.getWindow().getDecorView(), R.id.tv_department));
        click(edit, R.id.btn);
        waitUntil(edit::isFinishing);
        assertEquals("提交成功", toast());

        back(d);
        waitUntil(() -> "郑专员".equals(text(d.getWindow().getDecorView(), R.id.tvUserName)));
        assertEquals("城东区综合执法局", text(d.getWindow().getDecorView(), R.id.tvDepartment));
    }
}

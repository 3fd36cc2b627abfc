/*
 * Exercises a village's WeChat group detail as seen by a town admin. open() has a village worker
 * report the group with 100 homes and 200 members, then navigates 微信群数据 → 东湖村 → the group.
 * detail() waits for the detail screen to show that group. Each test then changes one thing: the
 * group type (which also writes a change-log line), the owner chosen from the members, or the
 * group's existence. Changes made in a child screen are checked after back(d), once the detail
 * shows the reloaded values.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.*;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.data.*;
import java.util.List;
import org.junit.Test;

/** Details and change log, type, new owner, delete: the town admin (userType 3) on a village's group. */
public class GroupDetailTest extends PeopleAppTest {

    /** 微信群数据 → 东湖村 → the group: its details, open; returns the village's list. */
    static DataListForCityActivity open(String group) throws Exception {
        villageGroup("13800000007", group, "100", "200");
        menu(home("13800000005"), "微信群数据");
        row(opened(WeChatDataActivity.class), "东湖村").performClick();
        DataListForCityActivity list = opened(DataListForCityActivity.class);
        row(list, group).performClick();
        return list;
    }

    static GroupDataDetailActivity detail(String group) {
        GroupDataDetailActivity d = opened(GroupDataDetailActivity.class);
        // The detail loads asynchronously, so the test waits on the group name before reading any
        // other field.
        waitUntil(() -> group.equals(text(d, R.id.tv_groupname)));
        return d;
    }

    @Test
    public void showsTheGroupAndChangesItsTypeWithALogEntry() throws Exception {
        open("类型群");
        GroupDataDetailActivity d = detail("类型群");
        assertEquals(List.of("主群", "100", "200", "张三", "吴村干"), List.of(text(d, R.id.tv_grouptype),
                text(d, R.id.tv_familycount), text(d, R.id.tv_joincount), text(d, R.id.tv_owner), text(d, R.id.tv_creater)));
        // Before any change is made, the update-detail section is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.ll_update_detail).getVisibility());
        click(d, R.id.btnEdit);
        EditGroupTypeActivity edit = opened(EditGroupTypeActivity.class);
        click(edit, R.id.btnSaveEdit);  // nothing picked: the type shown is kept
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        click(d, R.id.btnEdit);
        edit = opened(EditGroupTypeActivity.class);
        // The type is chosen in a dialog. Picking 兴趣群 (interest group) and saving changes the type
        // on the detail and adds a log line naming the admin and both types.
        click(edit, R.id.tv_grouptype_edit);
        dialogButton("兴趣群");
        click(edit, R.id.btnSaveEdit);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        back(d);
        waitUntil(() -> "兴趣群".equals(text(d, R.id.tv_grouptype)));
        row(d, "刘镇管修改了群类型：由主群修改为兴趣群");
    }

    @Test
    public void picksAMemberAsTheNewOwner() throws Exception {
        open("转让群");
        GroupDataDetailActivity d = detail("转让群");
        click(d, R.id.btnDelete);  // despite its id, the owner change
        ChatPersonSearchActivity members = opened(ChatPersonSearchActivity.class);
        // Tapping a member and confirming makes them owner. The member screen then closes, and the
        // detail shows the new owner after back.
        row(members, "吴村干").performClick();
        dialogButton("确认");
        waitUntil(members::isFinishing);
        back(d);
        waitUntil(() -> "吴村干".equals(text(d, R.id.tv_owner)));
    }

    @Test
    public void deletesTheGroup() throws Exception {
        DataListForCityActivity list = open("删除群");
        GroupDataDetailActivity d = detail("删除群");
        // Deletion sits behind title_modify_tv. After confirming, the detail closes and the group
        // is gone from the village list that opened it.
        click(d, R.id.title_modify_tv);
        dialogButton("确定删除");
        waitUntil(d::isFinishing);
        back(list);
        waitUntil(() -> !shows(list, "删除群"));
    }
}

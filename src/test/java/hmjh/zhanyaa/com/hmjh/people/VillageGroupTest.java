/*
 * Drives the village data screens through the UI. Each test signs a village worker in with
 * villageData and waits for the village's household total to load. It then goes through the
 * add-group form, saves, returns to the village screen and checks its counters, list rows and
 * toasts. The helpers come from PeopleAppTest, and each click that opens a screen must happen
 * before the opened call that returns that screen.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.data.AddOrRegGroupDataActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.DataListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.VillageDataUpActivity;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A village worker (userType 10) reports the village's WeChat groups. */
public class VillageGroupTest extends PeopleAppTest {

    @Test
    public void reportsAGroupSeesTheTotalsAndEditsIt() throws Exception {
        VillageDataUpActivity village = villageData("13800000007");
        // The test must wait for tv_countAll before tapping add, because adding depends on the
        // village's reported household total, as the third test shows.
        waitUntil(() -> "320".equals(text(village, R.id.tv_countAll)));  // 东湖村's households
        click(village, R.id.bt_add);
        AddOrRegGroupDataActivity form = opened(AddOrRegGroupDataActivity.class);
        fill(form, "东湖村民群", "120", "300");
        attachPhoto(form);
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
        assertEquals("创建成功", toast());
        back(village);
        // The village screen reloads after back, so the test polls until the group count reads 1
        // instead of asserting at once.
        waitUntil(() -> "1".equals(text(village, R.id.tv_groupcount)));
        // The numbers trace straight from fill. Households read 120 and members read 300, as
        // typed, and the change indicator reads +1 for the one new group.
        assertEquals(List.of("120", "300", "+1"), List.of(text(village, R.id.tv_familycount), text(village, R.id.tv_joincount), text(village, R.id.tv_groupcountchange)));
        assertEquals("300", text(row(village, "东湖村民群"), R.id.tv_count2));

        click(village, R.id.bt);  // the group list: the user's own group opens for editing
        DataListActivity list = opened(DataListActivity.class);
        row(list, "东湖村民群").findViewById(R.id.iv_do).performClick();
        AddOrRegGroupDataActivity edit = opened(AddOrRegGroupDataActivity.class);
        // The edit form fills its fields after it opens, so the test waits for the stored 120
        // before it types 150 over it.
        waitUntil(() -> "120".equals(text(edit, R.id.edt_familycount)));
        type(edit, R.id.edt_familycount, "150");
        click(edit, R.id.btnSaveTrain);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        back(list);
        // In the group list, tv_count shows the household figure, so the edited value appears
        // there once the list reloads after back.
        waitUntil(() -> "150".equals(text(row(list, "东湖村民群"), R.id.tv_count)));
    }

    @Test
    public void refusesMoreHouseholdsThanMembersAndASaveWithoutPhoto() throws Exception {
        VillageDataUpActivity village = villageData("13800000010");
        waitUntil(() -> "210".equals(text(village, R.id.tv_countAll)));
        click(village, R.id.bt_add);
        AddOrRegGroupDataActivity form = opened(AddOrRegGroupDataActivity.class);
        fill(form, "柳塘群", "50", "40");
        // All the fields are filled, yet the save button stays disabled until a photo is attached.
        assertFalse(form.findViewById(R.id.btnSaveTrain).isEnabled());
        attachPhoto(form);
        click(form, R.id.btnSaveTrain);
        // The form itself does not compare 50 households with 40 members. The save still goes out
        // and the refusal comes back as a toast, and the form stays open.
        waitUntil(() -> "覆盖户数不能大于入群人数".equals(toast()));  // the server's 613
        assertFalse(form.isFinishing());
    }

    @Test
    public void addingIsBlockedUntilTheVillagesHouseholdsAreReported() {
        VillageDataUpActivity village = villageData("13800000012");  // 溪南村: no household total yet
        // A village with no household total reported shows 0 here.
        waitUntil(() -> "0".equals(text(village, R.id.tv_countAll)));
        click(village, R.id.bt_add);
        // Tapping add shows a failure dialog instead of opening the form.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(List.of("添加数据失败", "请先将村庄总户数数据上报给上级管理员"), List.of(text(d, R.id.dialog_tv_fail), text(d, R.id.dialog_tv_content)));
        // Each call to getNextStartedActivity takes out the next recorded start until it returns
        // null. The loop checks that none of them was the add form.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertFalse(String.valueOf(i.getComponent()).contains("AddOrRegGroupDataActivity"));
    }
}

package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.data.AddOrRegGroupDataActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.DataListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.VillageDataUpActivity;
import org.junit.Test;

/** J69: a village worker (userType 10) reports the village's WeChat groups. */
public class VillageGroupTest extends PeopleAppTest {

    @Test
    public void reportsAGroupAndSeesTheVillageTotals() throws Exception {
        VillageDataUpActivity village = villageData("13800000007");
        View v = village.getWindow().getDecorView();
        waitUntil(() -> "320".equals(text(v, R.id.tv_countAll)));  // the village's households
        click(village, R.id.bt_add);
        AddOrRegGroupDataActivity form = opened(AddOrRegGroupDataActivity.class);
        fill(form, "东湖村民群", "120", "300");
        attachPhoto(form);
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
        assertEquals("创建成功", toast());

        back(village);
        waitUntil(() -> "1".equals(text(v, R.id.tv_groupcount)));
        assertEquals("120", text(v, R.id.tv_familycount));
        assertEquals("300", text(v, R.id.tv_joincount));
        assertEquals("+1", text(v, R.id.tv_groupcountchange));
        assertEquals("300", text(row(village, "东湖村民群"), R.id.tv_count2));

        click(village, R.id.bt);  // the list: the user's own group opens for editing
        DataListActivity list = opened(DataListActivity.class);
        row(list, "东湖村民群").findViewById(R.id.iv_do).performClick();
        AddOrRegGroupDataActivity edit = opened(AddOrRegGroupDataActivity.class);
        waitUntil(() -> "120".equals(text(edit.getWindow().getDecorView(), R.id.edt_familycount)));
        type(edit, R.id.edt_familycount, "150");
        click(edit, R.id.btnSaveTrain);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());
        back(list);
        waitUntil(() -> "150".equals(text(row(list, "东湖村民群"), R.id.tv_count)));
    }

    @Test
    public void refusesMoreHouseholdsThanMembersAndASaveWithoutPhoto() throws Exception {
        VillageDataUpActivity village = villageData("13800000010");
        waitUntil(() -> "210".equals(text(village.getWindow().getDecorView(), R.id.tv_countAll)));
        click(village, R.id.bt_add);
        AddOrRegGroupDataActivity form = opened(AddOrRegGroupDataActivity.class);
        fill(form, "柳塘群", "50", "40");
        assertFalse(form.findViewById(R.id.btnSaveTrain).isEnabled());  // no photo yet
        attachPhoto(form);
        assertTrue(form.findViewById(R.id.btnSaveTrain).isEnabled());
        click(form, R.id.btnSaveTrain);
        waitUntil(() -> "覆盖户数不能大于入群人数".equals(toast()));
        assertFalse(form.isFinishing());
    }
}

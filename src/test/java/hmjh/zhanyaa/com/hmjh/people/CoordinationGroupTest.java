/*
 * Covers 统筹群 (coordination group) reports. A lower-level account creates a group with a member
 * count, an owner and a photo, and can edit its own report. A town admin sees the same report
 * read-only and can delete it, and an area manager lists groups by area and searches them by
 * submitter. The report helper drives the whole create form and returns the list after back, so
 * callers read the reloaded list. One account's create reaches another account's list only through
 * the server's stored groups.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.*;
import java.util.List;
import org.junit.Test;

/** Coordination-group reporting (userType 3–8), their management across areas (userType 1, 2). */
public class CoordinationGroupTest extends PeopleAppTest {

    /** 我的 → 统筹群上报 → 「+」: reports a group of 80 members; returns the list, reloaded. */
    static GroupDataReportActivity report(String phone, String name) throws Exception {
        menu(home(phone), "统筹群上报");
        GroupDataReportActivity list = opened(GroupDataReportActivity.class);
        click(list, R.id.title_right_ll);
        GroupDateReportAddActivity form = opened(GroupDateReportAddActivity.class);
        type(form, R.id.et_groupname, name);
        type(form, R.id.edt_usercount, "80");
        type(form, R.id.et_owner, "群主甲");
        attachPhoto(form);
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
        assertEquals("创建成功", toast());
        back(list);
        return list;
    }

    @Test
    public void reportsAndEditsAGroupWhichTheTownAdminViewsAndDeletes() throws Exception {
        View mine = row(report("13800000006", "东湖镇统筹群"), "东湖镇统筹群");
        // The submitter's own row shows the count and 编辑 (edit). Tapping llAction opens the same
        // form prefilled, and the test waits because the values load after the form opens.
        assertEquals(List.of("80", "编辑"), List.of(text(mine, R.id.tvGroupNum), text(mine, R.id.tvAction)));
        mine.findViewById(R.id.llAction).performClick();
        GroupDateReportAddActivity edit = opened(GroupDateReportAddActivity.class);
        waitUntil(() -> "80".equals(text(edit, R.id.edt_usercount)));
        type(edit, R.id.edt_usercount, "95");
        click(edit, R.id.btnSaveTrain);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", toast());

        // Another account sees the edited count 95 and 查看 (view) instead of edit. The detail names
        // the submitter and owner and offers delete behind a confirmation dialog.
        menu(home("13800000005"), "统筹群上报");
        GroupDataReportActivity other = opened(GroupDataReportActivity.class);
        View seen = row(other, "东湖镇统筹群");
        assertEquals(List.of("95", "查看"), List.of(text(seen, R.id.tvGroupNum), text(seen, R.id.tvAction)));
        seen.findViewById(R.id.llAction).performClick();
        GroupDataReportDetailActivity detail = opened(GroupDataReportDetailActivity.class);
        waitUntil(() -> "周镇干".equals(text(detail, R.id.tvReportName)));
        assertEquals("群主甲", text(detail, R.id.tvOwner));
        click(detail, R.id.btnDelete);
        dialogButton("确定删除");
        waitUntil(detail::isFinishing);
        back(other);
        waitUntil(() -> !shows(other, "东湖镇统筹群"));
    }

    @Test
    public void managesGroupsByAreaAndFindsThemBySubmitter() throws Exception {
        // A group is reported at district level, then the city account's 统筹群管理 (group management)
        // list shows it with 查看.
        report("13800000004", "城东区统筹群");
        menu(home("13800000001"), "统筹群管理");
        GroupDataManagerActivity groups = opened(GroupDataManagerActivity.class);
        assertEquals("查看", text(row(groups, "城东区统筹群"), R.id.tvActionInfo));
        click(groups, R.id.searchLL);
        WechatManagerSearchActivity search = opened(WechatManagerSearchActivity.class);
        assertEquals("请输入关键字", toast());
        // Searching by the submitter's name finds the group and shows its count with the 人
        // (people) suffix.
        search(search, R.id.edtSearch, "赵区干");
        assertEquals("80人", text(row(search, "城东区统筹群"), R.id.tvGroupNum));
        click(search, R.id.tvCancel);
        back(groups);
        letAnswersInFlightLand();  // the reloads of onRestart and onResume (own area) land before the pick's own
        click(groups, R.id.llArea);  // another district has none
        row(groups, "城西区").performClick();
        // After picking 城西区 and confirming with btn, the list reloads for that district, which has
        // no group, and the area label follows the pick.
        click(groups, R.id.btn);
        waitUntil(() -> !shows(groups, "城东区统筹群"));
        assertEquals("城西区", text(groups, R.id.tvArea));
    }
}

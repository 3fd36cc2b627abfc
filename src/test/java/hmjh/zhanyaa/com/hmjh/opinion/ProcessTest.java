/*
 * Drives the public-opinion handling screens end to end under Robolectric. Each test reports an
 * item, opens it from a handler's to-do list and handles it with one of the offered methods. It
 * then checks the effect on the handler's list, the reporter's own list, the item's detail and its
 * audit record. Accounts share nothing but the stored items, so each test's steps follow the order
 * the workflow requires: report, then handle, then read the result from another account. The
 * search helper here puts a word in a box and fires the search action, which is how the search
 * screens start a query.
 */
package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.ChangePartmentListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.OpinionReviewSearchActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewDetailActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Items to handle, handling them with each method offered, and copying them to departments. */
public class ProcessTest extends OpinionTest {

    /**
     * Sets the word first and then sends IME_ACTION_SEARCH on the same box, the action a
     * keyboard's search key sends, so the screen sees the word when the query starts.
     */
    static void search(android.app.Activity a, int id, String word) {
        EditText box = a.findViewById(id);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theTownListsItsItemsWithFiltersAndSearchAndDeletesOne() {
        // Two items of different urgency come from one reporter, so each filter below can be seen
        // to drop exactly one of them.
        report("13800000010", "桥梁裂缝", "非常紧急");
        report("13800000010", "广告牌松动", "一般紧急");
        PublicOpinionReviewActivity list = toHandle("13800000006");
        // A freshly reported item appears in this handler's list as waiting for 东湖镇 (Donghu town)
        // to handle it.
        assertEquals("待东湖镇处理", text(row(list, R.id.recycler, "广告牌松动"), R.id.tv_opinion_state).trim());
        // Filtering by 非常紧急 (very urgent) must drop the 一般紧急 (ordinary) item while the urgent one
        // stays; waitUntil is needed because the list reloads after the filter is picked.
        click(list, R.id.ll_public_opinion_level);
        click(list, R.id.tv_common_emergency_very_urgent);
        waitUntil(() -> seek(list.findViewById(R.id.recycler), "广告牌松动") == null);
        row(list, R.id.recycler, "桥梁裂缝");
        // Adding the 已处理 (handled) state filter removes the remaining item too, since neither item
        // has been handled yet.
        click(list, R.id.ll_public_opinion_state);
        click(list, R.id.tv_common_lyric_processed);
        waitUntil(() -> seek(list.findViewById(R.id.recycler), "桥梁裂缝") == null);

        // Opening search with an empty box gives the 请输入关键字 (enter a keyword) toast; the keyword
        // 广告 then matches only one item, and tapping it opens that item's detail.
        click(list, R.id.ll_common_search);
        OpinionReviewSearchActivity found = opened(OpinionReviewSearchActivity.class);
        assertEquals("请输入关键字", toast());
        search(found, R.id.edtSearch, "广告");
        row(found, R.id.recycler, "广告牌松动").performClick();
        assertNull(seek(found.findViewById(R.id.recycler), "桥梁裂缝"));
        assertEquals("广告牌松动", text(opened(PublicOpinionReviewDetailActivity.class), R.id.tv_opinion_detail_title));

        // A second to-do list for the same handler; the detail opened from it deletes the item
        // through title_right_ll, confirmed with the dialog's sure_tv.
        PublicOpinionReviewActivity again = toHandle("13800000006");
        PublicOpinionReviewDetailActivity d = task(again, "广告牌松动", "广告牌松动");
        click(d, R.id.title_right_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        // A completed delete both closes the detail and removes the row from the list that opened
        // it.
        waitUntil(() -> d.isFinishing() && seek(again.findViewById(R.id.recycler), "广告牌松动") == null);
    }

    @Test
    public void theTownReportsUpAndTheCountyHandles() {
        // The town handler's 上报 (report up) moves the item to the district. Both the handler's
        // list and the reporter's own list then show it as waiting for 城东区.
        report("13800000007", "山体滑坡隐患", "非常紧急");
        PublicOpinionReviewActivity town = toHandle("13800000005");
        handled(task(town, "山体滑坡隐患", "山体滑坡隐患"), "上报", "需区里协调");
        assertEquals("待城东区处理", text(row(town, R.id.recycler, "山体滑坡隐患"), R.id.tv_opinion_state).trim());
        assertEquals("待城东区处理", text(row(myItems("13800000007"), R.id.recycler, "山体滑坡隐患"), R.id.tv_lyric_noReport));

        // The district account handles it with 处理. Afterwards the reporter's row reads 已处理
        // (handled) and the edit action is no longer shown.
        handled(task(toHandle("13800000003"), "山体滑坡隐患", "山体滑坡隐患"), "处理", "已安排排险");
        View mine = row(myItems("13800000007"), R.id.recycler, "山体滑坡隐患");
        assertEquals("已处理", text(mine, R.id.tv_lyric_reported));
        assertFalse(mine.findViewById(R.id.tvEdit).isShown());
    }

    @Test
    public void eachLevelGetsItsMethodsAndARiskNoteAndValidityReachTheReporter() throws Exception {
        report("13800000007", "污水直排", "一般紧急");
        PublicOpinionReviewDetailActivity d = task(toHandle("13800000006"), "污水直排", "污水直排");
        click(d, R.id.chooseButtonLL);
        // For an item at the town level, the method menu offers these seven choices in exactly
        // this order.
        assertEquals(Arrays.asList("上报", "处理", "驳回", "抄告", "有效", "应对情况", "风险化解"), options());
        // 风险化解 (risk resolution) takes a comment and an attachment before committing.
        pick("风险化解");
        type(d, R.id.et_manuscript_review_comments, "已封堵排口");
        attach(d, R.id.recyclerCheckFile);
        RecyclerView files = d.findViewById(R.id.recyclerCheckFile);
        // After attaching, the file list has two children; the first holds the picture, with its
        // delete icon shown and an image drawable set.
        waitUntil(() -> files.getChildCount() == 2 && files.getChildAt(0).findViewById(R.id.ivDel).isShown());
        assertNotNull(((ImageView) files.getChildAt(0).findViewById(R.id.ivAdd)).getDrawable());
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);
        // A second pass marks the item 有效 (valid), which the reporter's validity filter then
        // reflects.
        handled(task(toHandle("13800000006"), "污水直排", "污水直排"), "有效", "属实");

        LyricReportActivity mine = myItems("13800000007");
        // Filtering the reporter's list by 无效 (invalid) hides the item; switching to 有效 brings it
        // back. Its detail then lists the risk note typed above under recyclerRiskOver.
        click(mine, R.id.llYouXiao);
        click(mine, R.id.tvContentChooseWuXiao);
        waitUntil(() -> seek(mine.findViewById(R.id.recycler), "污水直排") == null);
        click(mine, R.id.llYouXiao);
        click(mine, R.id.tvContentChooseYouXiao);
        row(mine, R.id.recycler, "污水直排").performClick();
        row(DetailTest.detail("污水直排"), R.id.recyclerRiskOver, "已封堵排口");

        // An item handled by the city-level account (the city admin in PersonManagerTest) must not
        // offer 上报 among its methods.
        report("13800000004", "执法车辆违停", "一般紧急");
        click(task(toHandle("13800000001"), "执法车辆违停", "执法车辆违停"), R.id.chooseButtonLL);
        assertFalse(options().contains("上报"));
    }

    @Test
    public void aCopyToADepartmentIsRepliedByThatDepartment() {
        report("13800000007", "占道经营", "一般紧急");
        PublicOpinionReviewDetailActivity d = task(toHandle("13800000005"), "占道经营", "占道经营");
        // 抄告 (copy to a department) needs a department chosen, so this first attempt gives the
        // 请选择抄告部门 toast.
        handle(d, "抄告", "请综治办处理");
        waitUntil(() -> "请选择抄告部门".equals(toast()));
        click(d, R.id.chosseDeptCl);
        // The department list first shows the town itself. Searching 综治 narrows it, and selecting
        // one row turns the confirm title into 确定(1), which counts the selections.
        ChangePartmentListActivity depts = opened(ChangePartmentListActivity.class);
        row(depts, R.id.recycler, "东湖镇");
        search(depts, R.id.et_search, "综治");
        row(depts, R.id.recycler, "东湖镇综治办").findViewById(R.id.select_img).performClick();
        assertEquals("确定(1)", text(depts, R.id.common_right_title_tv));
        click(depts, R.id.common_right_title_tv);
        // Robolectric does not route results between these activities, so the picker's result code
        // and intent are handed to the detail by hand. The detail then shows the chosen department
        // with its area path.
        shadowOf(d).receiveResult(new Intent(d, ChangePartmentListActivity.class), shadowOf(depts).getResultCode(), shadowOf(depts).getResultIntent());
        row(d, R.id.changeDept, "东湖镇综治办(金华市城东区东湖镇)");
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);

        // The copied department's handler finds the item under a row reading 待东湖镇综治办回复 (awaiting
        // the office's reply) and sees the copy note. Its menu is limited to 回复 (reply), 应对情况 and
        // 风险化解.
        PublicOpinionReviewDetailActivity reply = task(toHandle("13800000006"), "待东湖镇综治办回复", "占道经营");
        row(reply, R.id.recyclerRisk, "请综治办处理");
        click(reply, R.id.chooseButtonLL);
        assertEquals(Arrays.asList("回复", "应对情况", "风险化解"), options());
        handled(reply, "回复", "已劝离");
        // The reply appears in the original town handler's audit record as 东湖镇综治办已回复.
        row(task(toHandle("13800000005"), "占道经营", "占道经营"), R.id.ord_rlv_audit_record, "东湖镇综治办已回复");
    }
}

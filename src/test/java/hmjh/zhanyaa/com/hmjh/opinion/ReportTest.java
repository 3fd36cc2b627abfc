/*
 * Checks a reporter's own information items reached from 我的. The new-item form refuses to submit
 * until its required categories are set, and the level and state filters and keyword search narrow
 * the list. A still-pending item can be reopened for editing and then deleted. Items are seeded
 * with report from OpinionTest, and every list change is awaited with waitUntil because the
 * screens reload after each action.
 */
package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricSearchActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import org.junit.Test;

/** A reporter's own items: the form's rules, filters and search, edit and delete (the detail itself: DetailTest). */
public class ReportTest extends OpinionTest {

    @Test
    public void submittingNeedsTheSourceCategoryAndThenTheCategory() {
        click(myItems("13800000007"), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        type(form, R.id.edit_new_lyric_title, "未分类的信息");
        type(form, R.id.edit_new_lyric_content, "内容");
        click(form, R.id.tv_new_lyric_level);
        pick("一般紧急");
        // With title, content and level filled but no source category, the submit button stays
        // disabled.
        assertFalse(form.findViewById(R.id.btn_lyric_report).isEnabled());
        // Picking 群众来信 enables the button, yet submitting still fails with 请进行分类 (please classify)
        // because the category is unset, and the form stays open.
        click(form, R.id.tvLaiyuanleibie);
        pick("群众来信");
        click(form, R.id.btn_lyric_report);
        assertEquals("请进行分类", toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void filtersAndSearchFindTheReportersItems() {
        // Two items of differing urgency: the level filter drops one, and the state filter then
        // drops the other, since neither has been handled.
        report("13800000010", "路灯损坏", "一般紧急");
        report("13800000010", "道路塌陷", "非常紧急");
        LyricReportActivity list = myItems("13800000010");
        row(list, R.id.recycler, "路灯损坏");
        click(list, R.id.ll_public_opinion_level);
        click(list, R.id.tv_common_emergency_very_urgent);
        waitUntil(() -> seek(list.findViewById(R.id.recycler), "路灯损坏") == null);
        row(list, R.id.recycler, "道路塌陷");
        click(list, R.id.ll_public_opinion_state);
        click(list, R.id.tv_common_lyric_processed);
        waitUntil(() -> seek(list.findViewById(R.id.recycler), "道路塌陷") == null);

        click(list, R.id.ll_common_search);
        LyricSearchActivity search = opened(LyricSearchActivity.class);
        assertEquals("请输入关键字", toast());
        // Types the keyword and fires the search action on the box directly, the same steps as
        // ProcessTest.search.
        EditText box = search.findViewById(R.id.edtSearch);
        box.setText("路灯");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(search, R.id.recycler, "路灯损坏").performClick();
        assertNull(seek(search.findViewById(R.id.recycler), "道路塌陷"));
        // Tapping the match opens its detail, which DetailTest.detail checks.
        DetailTest.detail("路灯损坏");
    }

    @Test
    public void aPendingItemIsEditedThenDeleted() {
        report("13800000006", "旧标题", "一般紧急");
        // The edit action on a pending row reopens the creation form in edit mode. The button
        // switches to 确认修改 (confirm changes) once the stored item has loaded, and the title and
        // source category are filled from it.
        row(myItems("13800000006"), R.id.recycler, "旧标题").findViewById(R.id.tvEdit).performClick();
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        waitUntil(() -> "确认修改".equals(text(form, R.id.btn_lyric_report)));
        assertEquals("旧标题", text(form, R.id.edit_new_lyric_title));
        assertEquals("网络媒体", text(form, R.id.tvLaiyuanleibie));
        // Only the title changes; submitting closes the form with the 修改成功 (changed) toast.
        type(form, R.id.edit_new_lyric_title, "新标题");
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);
        assertEquals("修改成功", toast());

        LyricReportActivity list = myItems("13800000006");
        // Deleting asks for confirmation in a dialog, and the row disappears only after sure_tv is
        // tapped.
        row(list, R.id.recycler, "新标题").findViewById(R.id.tvDelete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitUntil(() -> seek(list.findViewById(R.id.recycler), "新标题") == null);
    }
}

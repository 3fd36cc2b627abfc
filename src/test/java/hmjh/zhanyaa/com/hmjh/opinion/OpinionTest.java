/*
 * Static steps shared by the information tests, built on AppTest's navigation so tests can chain
 * them after a phone sign-in. Option pickers are always reached through the latest dialog: picker
 * finds its first NumberPicker, options reads its labels, and pick sets an index and presses 确定.
 * Rows are found by text with seek, a depth-first search over shown TextViews, and the match is
 * then climbed up to the RecyclerView's direct child.
 */
package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewDetailActivity;
import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

/** Steps the information screens share: reporting, opening an item to handle, pickers, dialogs, files, list rows. */
abstract class OpinionTest extends AppTest {

    static LyricReportActivity myItems(String phone) {
        menu(home(phone), "信息上报");
        return opened(LyricReportActivity.class);
    }

    /**
     * The content is derived from the title, so 井盖缺失 becomes 井盖缺失，详见现场. The level is the argument,
     * while the category and source always get the same options.
     */
    static void fill(NewLyricReportActivity form, String title, String level) {
        type(form, R.id.edit_new_lyric_title, title);
        type(form, R.id.edit_new_lyric_content, title + "，详见现场");
        click(form, R.id.tv_new_lyric_level);
        pick(level);
        click(form, R.id.tvYuQingFenLei);
        pick("社会治安");
        click(form, R.id.tvLaiyuanleibie);
        pick("网络媒体");
    }

    static void report(String phone, String title, String level) {
        click(myItems(phone), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        fill(form, title, level);
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);
    }

    static PublicOpinionReviewActivity toHandle(String phone) {
        menu(home(phone), "信息处理");
        return opened(PublicOpinionReviewActivity.class);
    }

    /** Opens the list row showing this text; waits for the item's detail. */
    static PublicOpinionReviewDetailActivity task(PublicOpinionReviewActivity list, String text, String title) {
        row(list, R.id.recycler, text).performClick();
        PublicOpinionReviewDetailActivity d = opened(PublicOpinionReviewDetailActivity.class);
        waitUntil(() -> title.equals(text(d, R.id.tv_opinion_detail_title)));
        return d;
    }

    /** Picks a handling method, writes the remark and submits (confirming 上报). */
    static void handle(PublicOpinionReviewDetailActivity d, String method, String remark) {
        click(d, R.id.chooseButtonLL);
        pick(method);
        type(d, R.id.et_manuscript_review_comments, remark);
        click(d, R.id.btn_commit);
        // Only 上报 shows a confirmation dialog, whose sure_tv must be pressed before anything is
        // submitted.
        if (method.equals("上报")) ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
    }

    static void handled(PublicOpinionReviewDetailActivity d, String method, String remark) {
        handle(d, method, remark);
        // Waits for the screen to finish and requires the 处理成功 toast.
        waitUntil(d::isFinishing);
        assertEquals("处理成功", toast());
    }

    private static NumberPicker picker() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or it is not showing, so options can keep waiting
        // until a picker appears.
        return d == null || !d.isShowing() ? null : first(d.getWindow().getDecorView());
    }

    private static NumberPicker first(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        // A depth-first search, so the first NumberPicker in child order is the one returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = first(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /** The labels of the option picker on top. */
    static List<String> options() {
        waitUntil(() -> picker() != null);
        return Arrays.asList(picker().getDisplayedValues());
    }

    /** Chooses this label in the option picker on top and confirms it. */
    static void pick(String label) {
        int i = options().indexOf(label);
        // An unknown label fails with its name instead of passing -1 to setValue.
        if (i < 0) throw new AssertionError("no option " + label);
        // The label's index is used as the value, which relies on the picker's minimum being 0.
        picker().setValue(i);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }


    /** The row of the list that shows this text (blanks around it aside), once the server answered. */
    static View row(Activity a, int recyclerId, String text) {
        return row((RecyclerView) a.findViewById(recyclerId), text);
    }

    static View row(RecyclerView r, String text) {
        // The wait covers the server's answer, and seek is repeated afterwards to get the view.
        waitUntil(() -> seek(r, text) != null);
        View v = seek(r, text);
        while (v.getParent() != r) v = (View) v.getParent();
        return v;
    }

    static TextView seek(View v, String text) {
        // Only shown views match. Surrounding blanks are trimmed, but a partial text never
        // matches.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString().trim())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = seek(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }
}

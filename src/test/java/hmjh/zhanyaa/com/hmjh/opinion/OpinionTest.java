package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewDetailActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the information screens share: option pickers, confirm dialogs, picking a file, list rows. */
abstract class OpinionTest extends AppTest {

    /** 我的 → 信息上报 as this user: the list of the user's own items. */
    static LyricReportActivity myItems(String phone) {
        menu(home(phone), "信息上报");
        return opened(LyricReportActivity.class);
    }

    /** Fills the report form: title, content, urgency, category and source category. */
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

    /** Reports an item as this user through 信息上报 → 新建信息. */
    static void report(String phone, String title, String level) {
        click(myItems(phone), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        fill(form, title, level);
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);
    }

    /** 我的 → 信息处理 as this user. */
    static PublicOpinionReviewActivity toHandle(String phone) {
        menu(home(phone), "信息处理");
        return opened(PublicOpinionReviewActivity.class);
    }

    /** Opens the row showing this text in the list to handle; waits for the item's detail. */
    static PublicOpinionReviewDetailActivity task(PublicOpinionReviewActivity list, String text, String title) {
        row(list, R.id.recycler, text).performClick();
        PublicOpinionReviewDetailActivity d = opened(PublicOpinionReviewDetailActivity.class);
        waitUntil(() -> title.contentEquals(((android.widget.TextView) d.findViewById(R.id.tv_opinion_detail_title)).getText()));
        return d;
    }

    /** Picks a handling method, writes the remark and submits it. */
    static void handle(PublicOpinionReviewDetailActivity d, String method, String remark) {
        click(d, R.id.chooseButtonLL);
        pick(method);
        type(d, R.id.et_manuscript_review_comments, remark);
        click(d, R.id.btn_commit);
    }

    /** Handles and waits for the app's 处理成功. */
    static void handled(PublicOpinionReviewDetailActivity d, String method, String remark) {
        handle(d, method, remark);
        if (method.equals("上报")) confirm();
        waitUntil(d::isFinishing);
        assertEquals("处理成功", toast());
    }

    /** The option labels of the picker on top. */
    static java.util.List<String> options() {
        waitUntil(() -> picker() != null);
        return Arrays.asList(picker().getDisplayedValues());
    }

    /** Chooses this label in the option picker the screen has just shown, and confirms it. */
    static void pick(String label) {
        waitUntil(() -> picker() != null);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker p = picker();
        int i = Arrays.asList(p.getDisplayedValues()).indexOf(label);
        assertNotEquals(label, -1, i);
        p.setValue(i);
        find(root, "确定").performClick();
    }

    private static NumberPicker picker() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : first(d.getWindow().getDecorView(), NumberPicker.class);
    }

    private static void assertNotEquals(String what, int bad, int v) {
        if (v == bad) throw new AssertionError("no option " + what);
    }

    /** Taps 确认 in the confirm dialog on top. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.sure_tv).performClick();
    }

    /** Taps a screen's empty attachment slot and hands back a picked picture, as the system picker does; waits for the upload. */
    static void attach(Activity a, int recyclerId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView r = a.findViewById(recyclerId);
        r.getChildAt(r.getChildCount() - 1).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File f = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}); }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitUntil(() -> "上传成功".equals(toast()));
    }

    /** The list row (item view) that shows this text (blanks around it aside), after the server answered. */
    static View row(Activity a, int recyclerId, String text) {
        return row((RecyclerView) a.findViewById(recyclerId), text);
    }

    static View row(RecyclerView r, String text) {
        waitUntil(() -> seek(r, text) != null);
        View v = seek(r, text);
        while (v.getParent() != r) v = (View) v.getParent();
        return v;
    }

    /** Taps the row of the list inside root that shows this text. */
    static void tap(View root, String text) {
        View v = seek(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
    }

    static android.widget.TextView seek(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString().trim()) && root.isShown())
            return (android.widget.TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            android.widget.TextView t = seek(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T t = first(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}

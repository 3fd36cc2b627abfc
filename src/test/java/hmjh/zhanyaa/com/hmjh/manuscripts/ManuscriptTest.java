package hmjh.zhanyaa.com.hmjh.manuscripts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelectorActivity;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ChooseTagActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ManuscriptReviewActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ManuscriptReviewDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleAddActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleListActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticlePublishActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.view.RichEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the manuscript screens shared by the tests of this area. */
abstract class ManuscriptTest extends AppTest {
    static final String VILLAGE_STAFF = "13800000007", TOWN_ADMIN = "13800000005";

    /** The screen of this class the app starts (now or once an answer arrives), created and resumed. */
    static <T extends Activity> T started(Class<T> type) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** 我的 → 我的文稿 from the home screen, its answer (rows or empty view) in. */
    static MyArticleListActivity myManuscripts(HomePageActivity home) {
        menu(home, "我的文稿");
        MyArticleListActivity list = started(MyArticleListActivity.class);
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The rows the list got from the server (what its rows are drawn from). */
    @SuppressWarnings("unchecked")
    static <T> List<T> rows(Activity a) {
        return ((BaseQuickAdapter<T, ?>) ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter()).getData();
    }

    static boolean shows(Activity a, String text) {
        return findContaining(a.getWindow().getDecorView(), text) != null;
    }

    /** Waits for the row showing this text and returns it. */
    static View rowOnceShown(Activity a, String text) {
        waitUntil(() -> shows(a, text));
        return row(a, text);
    }

    /** The shown row (child of a RecyclerView) holding a text that contains this. */
    static View row(Activity a, String text) {
        View v = findContaining(a.getWindow().getDecorView(), text);
        assertNotNull("no row with " + text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The item view at this position, scrolled into view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static TextView findContaining(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = findContaining(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the shown view with exactly this text under root (or its nearest clickable parent). */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("nothing shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps this text in the newest showing dialog that shows it, once there is one. */
    static void tapInDialog(String text) {
        waitUntil(() -> dialogShowing(text) != null);
        tap(dialogShowing(text).getWindow().getDecorView(), text);
    }

    /** The newest dialog on screen that shows this text, or null. */
    static Dialog dialogShowing(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) return shown.get(i);
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes in the rich editor as its page does: the editor's script reports every edit by loading
     * re-callback://&lt;HTML&gt;, which the editor's WebViewClient turns into getHtml() and onTextChange.
     * Robolectric runs no script, so the test sends that same callback.
     */
    static void typeInEditor(Activity a, String html) {
        RichEditor editor = a.findViewById(R.id.re_main_editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    /** The system hands the result of a finished screen back to the screen that started it. */
    static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static void allowCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The app has just opened the PictureSelector stand-in: it opens the system picker, where the
     * user picks this content; it copies it and returns the pick, which goes back to the app.
     */
    static PictureSelectorActivity pick(Activity app, String name, byte[] content) {
        PictureSelectorActivity picker = started(PictureSelectorActivity.class);
        Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(Intent.ACTION_GET_CONTENT.equals(system.getAction()));
        Uri uri = Uri.parse("content://media/external/file/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil(picker::isFinishing);
        returnResult(picker, app);
        return picker;
    }

    /** A small PNG picture. */
    static byte[] png() {
        try {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(94, 63, java.awt.image.BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Title, body, the first category and the first tag. */
    static void fill(Activity add, String title, String html) {
        type(add, R.id.edtContentTitle, title);
        typeInEditor(add, html);
        click(add, R.id.chosseClassCl);
        tapInDialog("确定");
        click(add, R.id.chosseTagCl);
        ChooseTagActivity tags = started(ChooseTagActivity.class);
        waitUntil(() -> find(tags.getWindow().getDecorView(), "乡村振兴") != null);
        tap(tags.getWindow().getDecorView(), "乡村振兴");
        click(tags, R.id.btnNext);
        returnResult(tags, add);
    }

    /** The town admin passes the manuscript in 文稿审核 (its first 处理方式, 通过). */
    /** The town admin's 文稿审核 detail of this manuscript, loaded. */
    static ManuscriptReviewDetailActivity underReview(String title) {
        menu(home(TOWN_ADMIN), "文稿审核");
        rowOnceShown(started(ManuscriptReviewActivity.class), title).performClick();
        ManuscriptReviewDetailActivity d = started(ManuscriptReviewDetailActivity.class);
        waitUntil(() -> title.equals(text(d, R.id.tv_manuscript_detail_title)));
        return d;
    }

    static void approve(String title) {
        ManuscriptReviewDetailActivity d = underReview(title);
        click(d, R.id.chooseButtonLL);
        tapInDialog("确定");
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);
    }

    /** Taps the manuscript's row in 我的文稿 and returns its loaded detail. */
    static MyArticleDetailActivity detail(HomePageActivity home, String title) {
        rowOnceShown(myManuscripts(home), title).performClick();
        MyArticleDetailActivity detail = started(MyArticleDetailActivity.class);
        waitUntil(() -> title.equals(text(detail, R.id.tv_manuscript_detail_title)));
        return detail;
    }

    /** Writes a picture-and-text manuscript from 我的文稿 and submits it, or keeps it as a draft. */
    static void write(HomePageActivity home, String title, String html, boolean draft) {
        MyArticleListActivity list = myManuscripts(home);
        click(list, R.id.title_right_iv);
        tapInDialog("图文文稿");
        MyArticleAddActivity add = started(MyArticleAddActivity.class);
        waitUntil(() -> ((RecyclerView) add.findViewById(R.id.recycler)).getAdapter().getItemCount() > 1);  // default covers, the first chosen
        fill(add, title, html);
        if (draft) {
            click(add, R.id.title_back_iv);
            tapInDialog("保存草稿");
        } else {
            click(add, R.id.btnNext);
            click(started(MyArticlePublishActivity.class), R.id.commitButton);
        }
        waitUntil(add::isFinishing);
        list.finish();
    }
}

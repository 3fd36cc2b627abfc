/*
 * Holds the steps the points, people and WeChat-group tests share, built on AppTest's menu,
 * opened, click, type and waitUntil. report and villageGroup walk the app's own forms end to end,
 * so data reaches the server the same way a user's would. attachPhoto answers the picture picker's
 * intent with one temporary file. row, shows and dialogButton find views by the text they display,
 * which lets tests wait on asynchronous loads without knowing view ids.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.data.AddOrRegGroupDataActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.VillageDataUpActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Steps the points, people and WeChat-group tests share; a tall screen lays out whole lists. */
@Config(qualifiers = "h2000dp")
abstract class PeopleAppTest extends AppTest {

    /** 我的 → 信息上报 → 新建信息: reports one piece of information, which earns points. */
    static void report(HomePageActivity home, String title) {
        menu(home, "信息上报");
        click(opened(LyricReportActivity.class), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        // Each of the three choosers opens a dialog that 确定 accepts, which fills the category,
        // level and source fields the form requires before it submits (see ReportTest).
        for (int id : new int[]{R.id.tvYuQingFenLei, R.id.tv_new_lyric_level, R.id.tvLaiyuanleibie}) {
            click(form, id);
            dialogButton("确定");
        }
        type(form, R.id.edit_new_lyric_title, title);
        type(form, R.id.edit_new_lyric_content, "村口道路积水");
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);
    }

    /** 我的 → 微信群上报 → 添加数据: a village worker reports a group (owner 张三) with a photo. */
    static void villageGroup(String phone, String name, String homes, String users) throws Exception {
        VillageDataUpActivity village = villageData(phone);
        // Waits until the village total is filled, that is, until the screen's first load is done,
        // before tapping add.
        waitUntil(() -> !text(village, R.id.tv_countAll).isEmpty());
        click(village, R.id.bt_add);
        AddOrRegGroupDataActivity form = opened(AddOrRegGroupDataActivity.class);
        fill(form, name, homes, users);
        attachPhoto(form);
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
    }

    static VillageDataUpActivity villageData(String phone) {
        menu(home(phone), "微信群上报");
        return opened(VillageDataUpActivity.class);
    }

    static void fill(Activity form, String name, String homes, String users) {
        type(form, R.id.et_groupname, name);
        type(form, R.id.edt_familycount, homes);
        type(form, R.id.edt_usercount, users);
        type(form, R.id.et_owner, "张三");
    }

    /** The add tile, 相册, and the picker's answer: one picture file. */
    static void attachPhoto(Activity form) throws Exception {
        // CAMERA and WRITE_EXTERNAL_STORAGE are granted before the tap, so a permission check on
        // opening the picker finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView pics = form.findViewById(R.id.recycler);
        // The add tile is the last item of the picture list, so with one picture already present,
        // before is 2 and the tap goes to child 1. A child's index matches its adapter position
        // only while every item is laid out, which the tall screen ensures.
        int before = pics.getAdapter().getItemCount();
        pics.getChildAt(before - 1).performClick();
        dialogButton("相册");
        // The picker's launch intent is taken from the application's started activities and
        // answered with RESULT_OK and a one-item selection whose compress path is the temp file.
        // The list must then grow by exactly one.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = File.createTempFile("group", ".png");
        photo.deleteOnExit();
        LocalMedia m = new LocalMedia();
        m.setCompressPath(photo.getPath());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(List.of(m))));
        waitUntil(() -> pics.getAdapter().getItemCount() == before + 1);
    }

    /** Waits for a dialog showing this text and taps it, or the row holding it. */
    static void dialogButton(String text) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        // The text may sit in a child view without a listener, so the loop climbs to the nearest
        // ancestor that handles clicks and taps that instead.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The list row (RecyclerView child) showing this text, once it is there. */
    static View row(View root, String text) {
        // Climbs from the matching view to the direct child of a RecyclerView, which is the row
        // whose other fields tests read by id.
        waitUntil(() -> find(root, text) != null);
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static View row(Activity a, String text) { return row(a.getWindow().getDecorView(), text); }

    /**
     * Unlike row, this returns at once without waiting, so callers wrap it in waitUntil when a
     * change is still pending.
     */
    static boolean shows(Activity a, String text) { return find(a.getWindow().getDecorView(), text) != null; }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    /**
     * Fills the field with AppTest's type, then sends the search action a keyboard's search key
     * would.
     */
    static void search(Activity a, int id, String text) {
        type(a, id, text);
        ((TextView) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}

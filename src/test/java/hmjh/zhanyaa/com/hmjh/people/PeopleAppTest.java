package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.data.AddOrRegGroupDataActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.wechatmanager.VillageDataUpActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Steps the points, people and WeChat-group tests share; a tall screen lays out whole lists. */
@Config(qualifiers = "h2000dp")
abstract class PeopleAppTest extends AppTest {

    /** Reports one piece of information through 我的 → 信息上报 → 新建信息; the server books its points. */
    static void report(HomePageActivity home, String title) {
        menu(home, "信息上报");
        click(opened(LyricReportActivity.class), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        for (int id : new int[]{R.id.tvYuQingFenLei, R.id.tv_new_lyric_level, R.id.tvLaiyuanleibie}) {
            click(form, id);
            dialogButton("确定");
        }
        type(form, R.id.edit_new_lyric_title, title);
        type(form, R.id.edit_new_lyric_content, "村口道路积水，群众反映强烈");
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);
    }

    /** Waits for a dialog showing this text and taps it (or the list row holding it). */
    static void dialogButton(String text) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The list row (a RecyclerView child) showing this text, once it is there. */
    static View row(Activity a, String text) {
        waitUntil(() -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The row of this list showing this text. */
    static View rowIn(View list, String text) {
        waitUntil(() -> find(list, text) != null);
        View v = find(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Adds a photo on a group form: the add tile, 相册, and the picker's answer with a picture file. */
    static void attachPhoto(Activity form) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView pics = form.findViewById(R.id.recycler);
        int before = pics.getAdapter().getItemCount();
        pics.getChildAt(before - 1).performClick();
        dialogButton("相册");
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = File.createTempFile("group", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        LocalMedia m = new LocalMedia();
        m.setPath(photo.getPath());
        m.setCompressPath(photo.getPath());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, new ArrayList<>(List.of(m))));
        waitUntil(() -> pics.getAdapter().getItemCount() == before + 1);
    }

    static VillageDataUpActivity villageData(String phone) {
        menu(home(phone), "微信群上报");
        return opened(VillageDataUpActivity.class);
    }

    /** Fills the village group form: name, households, members, owner 张三, two admins. */
    static void fill(AddOrRegGroupDataActivity form, String name, String homes, String users) {
        type(form, R.id.et_groupname, name);
        type(form, R.id.edt_familycount, homes);
        type(form, R.id.edt_usercount, users);
        type(form, R.id.et_owner, "张三");
        type(form, R.id.et_admin1, "李四");
        type(form, R.id.et_admin2, "王五");
    }

    /** A village worker reports a group of the village through 微信群上报 → 添加数据. */
    static void villageGroup(String phone, String name, String homes, String users) throws Exception {
        VillageDataUpActivity village = villageData(phone);
        waitUntil(() -> !"".equals(text(village.getWindow().getDecorView(), R.id.tv_countAll)));
        click(village, R.id.bt_add);
        AddOrRegGroupDataActivity form = opened(AddOrRegGroupDataActivity.class);
        fill(form, name, homes, users);
        attachPhoto(form);
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
    }

    static String text(View root, int id) {
        TextView t = root.findViewById(id);
        assertNotNull(t);
        return t.getText().toString();
    }
}

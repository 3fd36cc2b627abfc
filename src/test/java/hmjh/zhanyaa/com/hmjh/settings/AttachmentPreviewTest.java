/*
 * Files a daily report with one picture and one video through the report form. It then opens the
 * report's detail and checks that each attachment cell opens the right viewer, fed with the
 * uploaded bytes. attach feeds a local file to the form's add slot as the result of its
 * ACTION_GET_CONTENT request, and waits until the upload adds a cell. The viewer checks then
 * download what each viewer points at and compare it with the bytes written.
 */
package hmjh.zhanyaa.com.hmjh.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;
import com.lzy.imagepicker.bean.ImageItem;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.DayReportDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.NewDailyReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.VideoActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.llPublicDailyReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.MyImagePreviewActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A report's attachments, sent through the app, open from its detail screen: pictures in the preview, videos in the player. */
public class AttachmentPreviewTest extends SettingsAreaTest {
    /**
     * These bytes are written to clip.mp4 and later compared with what the player's URL serves.
     */
    static final byte[] CLIP = "\0\0\0\u0018ftypmp42 clip".getBytes();

    /** Taps the form's add slot and hands back this file as the system file picker does; waits for the upload. */
    static void attach(Activity form, File file) {
        RecyclerView files = form.findViewById(R.id.recycler);
        int before = files.getAdapter().getItemCount();
        // The add slot is the last child of the attachment list.
        tap(files.getChildAt(files.getChildCount() - 1));
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file comes back as a file URI in the result data.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The list grows by exactly one cell once the upload of this file has finished.
        waitUntil(() -> files.getAdapter().getItemCount() == before + 1);
    }

    @Test
    public void aReportsPictureOpensInThePreviewAndItsVideoInThePlayer() throws Exception {
        HomePageActivity home = home("13800000001");
        // Read access is granted before the form opens, since the attachments are read from local
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(home, "日常上报");
        click(opened(llPublicDailyReportActivity.class), R.id.title_right_ll);
        NewDailyReportActivity form = opened(NewDailyReportActivity.class);
        type(form, R.id.edit_new_lyric_today_title, "今日要情");
        type(form, R.id.edit_new_lyric_title, "河道清理");
        type(form, R.id.edit_new_lyric_content, "东湖村组织清理河道");
        click(form, R.id.tvXinZhiFenLei);
        answer("确定"); // 性质分类: the first option, 正面
        // Both files are written to the app's cache directory before they are attached.
        File photo = new File(form.getCacheDir(), "photo.png"), clip = new File(form.getCacheDir(), "clip.mp4");
        Files.write(photo.toPath(), PNG);
        Files.write(clip.toPath(), CLIP);
        attach(form, photo);
        attach(form, clip);
        click(form, R.id.btn_lyric_report);
        // The report button opens a dialog, which the test closes with upClose before waiting for
        // the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.upClose).performClick();
        waitUntil(() -> "提交成功".equals(toast()));

        menu(home, "日常上报");
        tap(row(opened(llPublicDailyReportActivity.class).findViewById(R.id.recycler), "今日要情"));
        DayReportDetailActivity detail = opened(DayReportDetailActivity.class);
        // The attachment grid is found inside the detail row that shows the report's content.
        RecyclerView cells = row(detail.findViewById(R.id.recycler), "东湖村组织清理河道").findViewById(R.id.rvImages);
        // The grid shows one cell per attachment, so two cells mean the picture and the clip.
        waitUntil(() -> cells.getChildCount() == 2);

        tap(cells.getChildAt(0));
        MyImagePreviewActivity preview = opened(MyImagePreviewActivity.class);
        // The preview counts 1/1, so only the picture is in its list and the video is not.
        assertEquals("1/1", text(preview, R.id.imagepicker_tv_des));
        // The preview is read-only here, so its delete button is hidden.
        assertFalse(preview.findViewById(R.id.btn_del).isShown());
        @SuppressWarnings("unchecked")
        List<ImageItem> shown = (List<ImageItem>) preview.getIntent().getSerializableExtra("extra_image_items");
        // The preview item's path is a server address whose content must equal the PNG bytes that
        // were attached.
        assertArrayEquals(PNG, download(shown.get(0).path));

        tap(cells.getChildAt(1));
        VideoActivity player = opened(VideoActivity.class);
        String video = player.getIntent().getStringExtra("URL");
        assertArrayEquals(CLIP, download(video));
        // The player gets the same URL that was handed to the activity, and that URL serves the
        // clip's bytes.
        assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.vider_view)).getVideoURIString());
    }
}

/*
 * Robolectric tests that drive the app's video manuscript screens end to end. They cover writing
 * and submitting a video with a gallery-picked clip and cover, re-editing an approved one, and the
 * background upload service that empties a greenDAO queue of videos for user 7. The steps at the
 * bottom build shared fixtures: queued writes queue rows with files on disk, frameOf feeds decoder
 * frames, network sets the active connection, and runService creates the service from the intent
 * the home screen started, so it must come after home(). Tests that run the service keep it in a
 * field so the After method can unregister it from EventBus.
 */
package hmjh.zhanyaa.com.hmjh.manuscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleListActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleVedioAddActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleVedioEditPublishActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleVedioEditeActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleVedioPublishActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyVedioUploadListActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyVedioUploadListService;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.SettingActivity;
import hmjh.zhanyaa.com.hmjh.utils.SharedPrefsUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Video manuscripts, the background upload queue and uploads by network. */
public class VideoManuscriptsTest extends ManuscriptTest {
    /**
     * Set only by tests that run the upload service; JUnit builds a new instance per test, so it
     * stays null elsewhere and stopService skips the unregister.
     */
    private MyVedioUploadListService service;

    /** The service never unregisters from the app-wide EventBus; one test's service must not hear the next test's events. */
    @After
    public void stopService() {
        if (service != null) EventBus.getDefault().unregister(service);
    }

    @Test
    public void aVideoManuscriptUploadsItsVideoAndCoverAndIsSubmitted() {
        HomePageActivity home = home(VILLAGE_STAFF);
        writeVideo(home, "村里的视频");
        MyArticleDetailActivity detail = detail(home, "村里的视频");
        waitUntil(() -> detail.findViewById(R.id.vedio_webview).isShown());
        // FILE matches a file-server URL on the local test server; the page is expected to get the
        // cover as a .jpg poster and the uploaded .mp4 as the video, in that order.
        assertTrue(detail.getWebUrl(), detail.getWebUrl().matches(".*/video\\.html\\?poster=" + FILE + "\\.jpg&video=" + FILE + "\\.mp4"));
    }

    @Test
    public void aVideoManuscriptNeedsItsVideoBeforeACoverAndLeavingAsksFirst() {
        MyArticleVedioAddActivity add = newVideo(home(VILLAGE_STAFF));
        click(add, R.id.vedio_img);
        // A tap on the cover before any video is picked must not open the camera or gallery
        // choice.
        assertNull(dialogShowing("拍照")); // no cover picker before a video
        type(add, R.id.edtContentTitle, "不发了");
        typeInEditor(add, "<p>算了</p>");
        click(add, R.id.title_back_iv);
        tapInDialog("放弃并退出");
        assertTrue(add.isFinishing());
    }

    @Test
    public void editingAnApprovedVideoManuscriptKeepsItsVideo() {
        HomePageActivity home = home(VILLAGE_STAFF);
        String video = writeVideo(home, "要改的视频");
        // Registers a frame under the video's URL so the edit screen can draw its thumbnail from
        // that path.
        frameOf(video);
        approve("要改的视频");
        home = home(VILLAGE_STAFF);
        tap(rowOnceShown(myManuscripts(home), "要改的视频"), "编辑");
        MyArticleVedioEditeActivity edit = started(MyArticleVedioEditeActivity.class);
        waitUntil(() -> "要改的视频".equals(text(edit, R.id.edtContentTitle)));
        fill(edit, "改过的视频", "<p>改过了</p>");
        click(edit, R.id.btnNext);
        click(started(MyArticleVedioEditPublishActivity.class), R.id.commitButton);
        waitUntil(edit::isFinishing);

        assertNotNull(find(rowOnceShown(myManuscripts(home), "改过的视频"), "待审批")); // back in review
        MyArticleDetailActivity detail = detail(home, "改过的视频");
        waitUntil(() -> detail.findViewById(R.id.vedio_webview).isShown());
        // The edit must not replace the video: the URL returned by writeVideo is still the one the
        // page plays.
        assertTrue(detail.getWebUrl(), detail.getWebUrl().endsWith("&video=" + video));

        approve("改过的视频");
        tap(rowOnceShown(myManuscripts(home(VILLAGE_STAFF)), "改过的视频"), "编辑");
        MyArticleVedioEditeActivity again = started(MyArticleVedioEditeActivity.class);
        waitUntil(() -> again.findViewById(R.id.time_ll).isShown());
        // writeVideo set a duration of 90_000 ms, which is 90 seconds and shows as 01:30.
        assertEquals("01:30", text(again, R.id.time)); // the edit kept the length in seconds
    }

    @Test
    public void aQueuedVideoUploadsThroughOssFromTheQueueScreen() {
        // Wi-Fi is set before the service runs, so the queued upload starts without the mobile
        // data prompt.
        network(ConnectivityManager.TYPE_WIFI);
        HomePageActivity home = home(VILLAGE_STAFF);
        service = runService();
        queued("队列里的视频", 1);
        MyArticleListActivity list = myManuscripts(home);
        // A status-1 row makes the list banner report unfinished work.
        assertEquals("您有未完成任务", text(list, R.id.tv_upload));
        tap(list.getWindow().getDecorView(), "点击进入");
        MyVedioUploadListActivity queue = started(MyVedioUploadListActivity.class);
        View row = rowOnceShown(queue, "队列里的视频");
        assertNotNull(find(row, "未开始"));
        row.findViewById(R.id.img_control).performClick();
        // Tapping the control starts the service again; Robolectric does not deliver that start,
        // so the test hands the newest started intent to the running instance as start id 2, after
        // id 1 from runService.
        service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        // User 7's queue is empty once the upload has finished and its row has been removed.
        waitUntil(() -> VedioActificleController.findCountAll("7") == 0);
        waitUntil(() -> !shows(queue, "队列里的视频"));

        MyArticleDetailActivity detail = detail(home, "队列里的视频");
        waitUntil(() -> detail.findViewById(R.id.vedio_webview).isShown());
        // The cover stays on the file server as a png, while the video URL points at the local
        // server's /oss/video/ path.
        assertTrue(detail.getWebUrl(), detail.getWebUrl().matches(".*\\?poster=" + FILE + "\\.png&video=http://127\\.0\\.0\\.1:\\d+/oss/video/\\w+\\.mp4"));

        assertEquals("要闻", text(underReview("队列里的视频"), R.id.tvSpecil)); // the column it was queued with
    }

    @Test
    public void theQueueScreenDeletesSelectedVideosAndOffersToEditAFailedOne() {
        HomePageActivity home = home(VILLAGE_STAFF);
        queued("删掉的视频", 3);
        queued("失败的视频", 100);
        MyArticleListActivity list = myManuscripts(home);
        // Only the status-100 row counts as an error; the status-3 row adds nothing to this count.
        assertEquals("视频上传出现错误1个", text(list, R.id.tv_upload));
        tap(list.getWindow().getDecorView(), "点击进入");
        MyVedioUploadListActivity queue = started(MyVedioUploadListActivity.class);
        // A status-3 row shows as paused.
        assertNotNull(find(rowOnceShown(queue, "删掉的视频"), "已暂停"));

        click(queue, R.id.tvRight); // 编辑: rows get a check mark
        waitUntil(() -> row(queue, "删掉的视频").findViewById(R.id.img_control_select).isShown());
        row(queue, "删掉的视频").findViewById(R.id.img_control_select).performClick();
        click(queue, R.id.tv_delete);
        tapInDialog("确认");
        waitUntil(() -> !shows(queue, "删掉的视频"));
        // Only the failed row is left for user 7.
        assertEquals(1, VedioActificleController.findCountAll("7"));

        click(queue, R.id.tvRight);
        // A second tap on tvRight leaves selection mode, which brings back the per-row control
        // buttons.
        waitUntil(() -> row(queue, "失败的视频").findViewById(R.id.img_control).isShown());
        row(queue, "失败的视频").findViewById(R.id.img_control).performClick();
        tapInDialog("重新编辑");
        // The add screen reopens filled with the failed row's title.
        assertEquals("失败的视频", text(started(MyArticleVedioAddActivity.class), R.id.edtContentTitle));
    }

    @Test
    public void theWifiSwitchInSettingsUploadsTheQueueOnlyOnWifi() {
        HomePageActivity home = home(VILLAGE_STAFF);
        service = runService();
        queued("等WiFi的视频", 1);
        menu(home, "设置");
        SettingActivity settings = started(SettingActivity.class);
        click(settings, R.id.switch_wifi); // on, but on mobile data: nothing starts
        // The preference key is the user id 7 followed by wifi_upload.
        assertTrue(new SharedPrefsUtil().getValue(settings, "USERINFO", "7wifi_upload", false));
        // The status-1 row is still there, not started.
        assertEquals(1, VedioActificleController.findCount("7", 1));

        network(ConnectivityManager.TYPE_WIFI);
        click(settings, R.id.switch_wifi); // off
        // Switching on acts only at the moment of the toggle, so after moving to Wi-Fi the switch
        // is cycled to start the queue.
        click(settings, R.id.switch_wifi); // on again, now on Wi-Fi
        waitUntil(() -> VedioActificleController.findCountAll("7") == 0);
        MyArticleDetailActivity detail = detail(home, "等WiFi的视频");
        // Polled until the detail URL carries the OSS path of the uploaded video.
        waitUntil(() -> detail.getWebUrl().contains("/oss/video/"));
    }

    @Test
    public void onMobileDataAScreenAsksOnceAboutRunningUploadsAndCancelStopsThem() {
        HomePageActivity home = home(VILLAGE_STAFF);
        service = runService();
        // No network() call here: the test relies on the default active connection, which the app
        // treats as mobile data, and a status-2 row makes the screen ask.
        queued("正在传的视频", 2);
        String prompt = "确认使用2G/3G/4G\n移动网络上传";
        menu(home, "我的文稿");
        started(MyArticleListActivity.class);
        assertNotNull(dialogShowing(prompt));
        tapInDialog("取消"); // stop: the service stops and will ask again
        // The default x tells a stored empty string apart from a missing key; cancel leaves an
        // empty value.
        assertEquals("", new SharedPrefsUtil().getValue(home, "USERINFO", "4g_upload", "x"));

        menu(home, "我的文稿");
        started(MyArticleListActivity.class);
        tapInDialog("确认"); // go on: asked once
        menu(home, "我的文稿");
        started(MyArticleListActivity.class);
        // After the confirm, opening the list again shows no prompt.
        assertNull(dialogShowing(prompt));
    }

    // ---------------------------------------------------------------- steps

    static final String FILE = "http://127\\.0\\.0\\.1:\\d+/files/\\d+/[^&]+";

    /**
     * Opens My manuscripts, picks the new video type from the add menu and dismisses the tip,
     * leaving the add screen open.
     */
    static MyArticleVedioAddActivity newVideo(HomePageActivity home) {
        MyArticleListActivity list = myManuscripts(home);
        click(list, R.id.title_right_iv);
        tapInDialog("(新)视频文稿");
        tapInDialog("我知道了"); // the one-time tip
        return started(MyArticleVedioAddActivity.class);
    }

    /** Writes a video manuscript (video and cover picked from the gallery) and submits it; returns the video's URL. */
    static String writeVideo(HomePageActivity home, String title) {
        MyArticleVedioAddActivity add = newVideo(home);
        // Permissions are granted before the gallery is opened so the picker can start.
        allowCameraAndStorage();
        click(add, R.id.vedio_frame);
        tapInDialog("相册");
        // 200,000 zero bytes stand as the clip; pick returns the picker activity so its result can
        // be read.
        PictureSelectorActivity picker = pick(add, "clip.mp4", new byte[200_000]);
        // The frame is keyed by the exact path the picker returned, the path the add screen reads
        // to draw its thumbnail.
        frameOf(PictureSelector.obtainMultipleResult(shadowOf(picker).getResultIntent()).get(0).getPath());
        waitUntil(() -> add.findViewById(R.id.time_ll).isShown()); // uploaded, thumbnail drawn
        click(add, R.id.vedio_img);
        tapInDialog("相册");
        pick(add, "cover.png", png());
        waitUntil(() -> add.findViewById(R.id.vedio_img_tip).isShown()); // the cover uploaded
        fill(add, title, "<p>" + title + "</p>");
        click(add, R.id.btnNext);
        MyArticleVedioPublishActivity publish = started(MyArticleVedioPublishActivity.class);
        assertEquals(title, text(publish, R.id.tvArticleTitles));
        publish.getItem().setDuration(90_000); // a 90-second clip: Robolectric measures no video
        click(publish, R.id.commitButton);
        waitUntil(add::isFinishing);
        // Read from the publish screen's item after the commit; it is the same value the detail
        // page later puts after &video=.
        return publish.getItem().getVedioUrl();
    }

    /** What the platform's decoder gives for a video (Robolectric decodes none): a frame for thumbnails. */
    static void frameOf(String path) {
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // -1 is the time getFrameAtTime() passes when no time is given; 0 and 1 cover lookups at
        // the very start of the clip.
        for (long at : new long[]{-1, 0, 1}) ShadowMediaMetadataRetriever.addFrame(path, at, frame);
    }

    /** The phone's active network. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected and available, with subtype 0, so the app sees a working network of the given
        // type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Android runs the upload service the home screen started. */
    static MyVedioUploadListService runService() {
        // getNextStartedService takes the intent the home screen sent; the service is created and
        // started with flags 0 and start id 1.
        return Robolectric.buildService(MyVedioUploadListService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
    }

    /** A video in the phone's upload queue (greenDAO) with this status, as an earlier version left it: no screen here adds one. */
    static void queued(String title, int status) {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // Both files are named after the title in the app's files dir, so titles in one test must
        // differ and be valid file names.
        File video = new File(dir, title + ".mp4"), cover = new File(dir, title + ".png");
        try (FileOutputStream v = new FileOutputStream(video); FileOutputStream c = new FileOutputStream(cover)) {
            v.write(new byte[300_000]);
            c.write(png());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        VedioArtificle row = new VedioArtificle();
        // User 7 ties the row to the counts and preference keys the tests check.
        row.setUserId("7");
        row.setStatus(status);
        row.setTitle(title);
        // Column id 1, named 要闻, is the column the under-review row is later expected to show.
        row.setBelong("[{\"columnId\":1,\"columnName\":\"要闻\"}]");
        row.setContent("<p>" + title + "</p>");
        row.setVedioWhere(video.getPath());
        row.setCover(cover.getPath());
        row.setSize(0.3f);
        row.setSaveTime(System.currentTimeMillis());
        VedioActificleController.insertVedio(row);
        // A frame for the local video lets the queue screen draw its thumbnail.
        frameOf(video.getPath());
    }
}

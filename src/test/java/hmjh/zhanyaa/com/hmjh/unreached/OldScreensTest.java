/*
 * Drives older screens by building their activities directly. The daily-report test creates a
 * report and then reloads its list by cycling the list activity's lifecycle before opening the
 * detail. The wizard test passes a cover through forResult and the editor content through the
 * WebView client, and reads the publish step from the started intent rather than an opened screen.
 * The data-tab fragments are hosted in HomePageActivity after home() signs in the account whose
 * data they load.
 */
package hmjh.zhanyaa.com.hmjh.unreached;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.AddArticleActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyActivityNewActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticlePublishActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.TitlePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.Video_PlayActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.webActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.dailyreport.DailyListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.dailyreport.DailyReportAddActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.dailyreport.DailyReportDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.CityDataFragment;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.VillageDataFragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The older screens: the first 日常上报 module, the add-article wizard, the video and web pages. */
public class OldScreensTest extends UnreachedTest {

    @Test
    public void aDailyReportNeedsATitleThenIsListedAndShownInDetail() {
        signIn("13800000002");
        ActivityController<DailyListActivity> c = Robolectric.buildActivity(DailyListActivity.class).setup();
        click(c.get(), R.id.title_right_ll);
        DailyReportAddActivity form = next(DailyReportAddActivity.class);
        // Publishing without a title is refused with a toast.
        click(form, R.id.btn_lyric_report);
        assertEquals("请输入日常上报主题", toast());
        type(form, R.id.edit_new_lyric_title, "防汛巡查日报");
        type(form, R.id.edit_new_lyric_content, "沿江堤段巡查无险情");
        click(form, R.id.tv_new_lyric_level);
        // Confirming the level dialog without a change leaves the level at "普通日常上报".
        tapInDialog("确定");
        assertEquals("普通日常上报", text(form.getWindow().getDecorView(), R.id.tv_new_lyric_level));
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);

        // Cycling the list's lifecycle makes it load again, so the new report shows.
        c.pause().stop().restart().resume();
        tap(c.get().findViewById(R.id.recycler), "防汛巡查日报");
        DailyReportDetailActivity detail = next(DailyReportDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        waitUntil(() -> "防汛巡查日报".equals(text(d, R.id.tv_opinion_detail_title)));
        assertEquals("沿江堤段巡查无险情", text(d, R.id.tv_opinion_webView_content));
        assertEquals("普通日常上报", text(d, R.id.tv_opinion_detail_veryState));
    }

    @Test
    public void theWizardTakesTitleCoverAndTextToThePublishScreen() {
        signIn("13800000002");
        AddArticleActivity add = Robolectric.buildActivity(AddArticleActivity.class).setup().get();
        type(add, R.id.et_add_title, "春耕新貌");
        click(add, R.id.add_nextStep);
        assertEquals("请选择封面", toast());
        click(add, R.id.llTitlePage);
        forResult(add, TitlePageActivity.class, covers -> {
            RecyclerView grid = covers.findViewById(R.id.rlv_titlePage);
            // Waits until the grid holds more than one cover before taking the first.
            waitUntil(() -> grid.getChildCount() > 1);
            grid.getChildAt(0).performClick();
        });
        assertEquals("默认封面1", text(add.getWindow().getDecorView(), R.id.tv_title_page));
        click(add, R.id.add_nextStep);
        MyActivityNewActivity editor = next(MyActivityNewActivity.class);
        WebView re = editor.findViewById(R.id.re_new_editor);
        shadowOf(re).getWebViewClient().shouldOverrideUrlLoading(re, "re-callback://<p>田间一片忙</p>");
        click(editor, R.id.tv_public);
        // Publishing is checked through the started intent: title, content and a non-empty cover
        // URL travel as extras.
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyArticlePublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("春耕新貌", publish.getStringExtra("title"));
        assertEquals("<p>田间一片忙</p>", publish.getStringExtra("content"));
        assertEquals(false, publish.getStringExtra("coverUrl").isEmpty());
    }

    @Test
    public void theVideoPageGetsItsAddressAndTheWebPageLoadsItsFixedPage() {
        // The video page reads its address from the VideoUrl extra.
        Video_PlayActivity video = Robolectric.buildActivity(Video_PlayActivity.class,
                new Intent().putExtra("VideoUrl", "http://127.0.0.1/v.mp4")).setup().get();
        assertEquals("http://127.0.0.1/v.mp4", shadowOf((VideoView) video.findViewById(R.id.vider_view)).getVideoURIString());
        webActivity web = Robolectric.buildActivity(webActivity.class).setup().get();
        // The web page needs no extras; it loads the host's /video.html, checked by prefix so
        // anything after the path is allowed.
        assertEquals(true, shadowOf((WebView) web.findViewById(R.id.webView_Vedio)).getLastLoadedUrl().startsWith(HttpUrl.Companion.getHost() + "/video.html"));
    }

    @Test
    public void theOldDataTabsShowTheCityAreasAndTheVillagesGroups() {
        home("13800000001");
        // home signs this account in first, so the fragment's requests run as that user.
        CityDataFragment city = host(HomePageActivity.class, new CityDataFragment());
        waitUntil(() -> find(city.getView().findViewById(R.id.rv), "城东区") != null);
        // A second account, whose village data the other tab shows.
        home("13800000007");
        VillageDataFragment village = host(HomePageActivity.class, new VillageDataFragment());
        waitUntil(() -> "320".equals(text(village.getView(), R.id.tv_countAll)));  // 东湖村 households
    }
}

/*
 * Runs the home tab through HomeTest's helpers, each user picked by phone number. It checks how
 * column tabs page and refresh, how banners open a topic list and the jobs screen, and how the
 * share ranking is ordered. It also checks how reading and sharing change an article's counters,
 * how search handles empty, matching and unmatched keywords, and how saved column settings turn
 * into tabs for one user only. Articles are added with publish() and share() so counts and order
 * can be traced.
 */
package hmjh.zhanyaa.com.hmjh.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleBennerListActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleSettingActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleShareListActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.HomeSearchActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.job.JobListActivity;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home tab's columns, banner topics, reading, sharing, search and column settings. */
public class HomeArticlesTest extends HomeTest {

    /** The tabs are the user's columns; each lists its articles newest first, ten a page, to the last page; pull to refresh. */
    @Test
    public void browseColumns() throws Exception {
        HomePageActivity home = home("13800000001");
        // The first page and the 金华市 tab list different sets for this user; the tab adds
        // 城东区开展平安建设集中宣传.
        assertEquals(List.of("党建引领基层治理见实效", "东湖村举办乡村振兴主题宣讲"), texts(list(page(home, 0)), R.id.tvTitle));
        assertEquals(List.of("党建引领基层治理见实效", "城东区开展平安建设集中宣传", "东湖村举办乡村振兴主题宣讲"), texts(list(tab(home, "金华市")), R.id.tvTitle));

        // The 9 new articles plus the column's 2 earlier ones make 11. Page one holds 10 with
        // 要闻稿件9 on top, and page two holds the 11th.
        for (int i = 1; i <= 9; i++) publish("要闻稿件" + i, 1);
        View page = tab(home, "要闻");
        RecyclerView list = list(page);
        List<String> first = texts(list, R.id.tvTitle);
        assertEquals(List.of(10, "要闻稿件9"), List.of(first.size(), first.get(0)));
        settle(); // the end of the list came into view and asked for page 2, the last
        assertEquals("东湖村举办乡村振兴主题宣讲", texts(list, R.id.tvTitle).get(10));
        assertEquals(11, list.getAdapter().getItemCount()); // no footer asks for more

        publish("要闻最新稿件", 1);
        // Pulling to refresh reloads from the first page, so the newest article comes first.
        pull(page.findViewById(R.id.sweipe));
        assertEquals("要闻最新稿件", texts(list, R.id.tvTitle).get(0));
    }

    /** A banner lists its topic's articles; 「分享」 ranks them by shares; the jobs banner opens Jobs. */
    @Test
    public void bannerTopicAndShareRanking() throws Exception {
        // Two users share article 1. That makes it (东湖村…, contentId 1) first in the share ranking,
        // with a count of "2".
        share("13800000004", 1);
        share("13800000006", 1);
        HomePageActivity home = home("13800000001");
        // The banner view's first child holds the banner pages: child 0 is the topic list, child 1
        // the jobs banner.
        ViewGroup banners = (ViewGroup) ((ViewGroup) page(home, 0).findViewById(R.id.guide_banner)).getChildAt(0);
        banners.getChildAt(0).performClick();
        ArticleBennerListActivity topic = next(ArticleBennerListActivity.class);
        assertEquals(List.of("党建引领基层治理见实效", "东湖村举办乡村振兴主题宣讲"), texts(topic.findViewById(R.id.recycler), R.id.tvTitle));

        click(topic, R.id.llGoShareDetail);
        RecyclerView rows = next(ArticleShareListActivity.class).findViewById(R.id.rlv_city_article_list);
        assertEquals(List.of("东湖村举办乡村振兴主题宣讲", "党建引领基层治理见实效"), texts(rows, R.id.article_title));
        assertEquals("2", texts(rows, R.id.article_publish_comment_count).get(0));
        row(rows, R.id.article_title, "东湖村举办乡村振兴主题宣讲", 0).performClick();
        assertEquals(1, opened(ArticleDetailWebActivity.class).getIntent().getIntExtra("contentId", 0));

        banners.getChildAt(1).performClick();
        opened(JobListActivity.class);
    }

    /** The detail shows the stored article, and each reading counts; no share statistics for userType 4. */
    @Test
    public void readArticle() {
        RecyclerView list = list(page(home("13800000002"), 0));
        ArticleDetailWebActivity detail = read(list, "东湖村举办乡村振兴主题宣讲");
        assertEquals("东湖村举办乡村振兴主题宣讲", text(detail, R.id.tv_manuscript_detail_title));
        assertEquals("提交人：东湖村 吴村干", text(detail, R.id.tvAuthor));
        View tags = detail.findViewById(R.id.tagRecyclerView);
        // The type tag and the label tags arrive separately, so the test waits for both.
        waitUntil(() -> find(tags, "基层动态") != null && find(tags, "乡村振兴") != null); // its type, then its labels
        // Robolectric runs no script, so the body is read from the last HTML handed to
        // loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("讲解产业发展"));
        assertEquals(View.GONE, detail.findViewById(R.id.llGoShareDetail).getVisibility());
        // The count is parsed from text such as "12 阅读".
        int reads = Integer.parseInt(text(detail, R.id.tvRead).replace(" 阅读", ""));
        // reads + 1 is added as numbers before the string is appended, so "12 阅读" must become "13
        // 阅读" on the second read.
        assertEquals(reads + 1 + " 阅读", text(read(list, "东湖村举办乡村振兴主题宣讲"), R.id.tvRead));
    }

    /** 「分享」 → 微信 → the system share sheet with the article's link; the share is recorded. */
    @Test
    public void shareArticle() {
        RecyclerView list = list(page(home("13800000003"), 0));
        ArticleDetailWebActivity detail = read(list, "党建引领基层治理见实效");
        int shares = Integer.parseInt(text(detail, R.id.tvShare).replace(" 分享", ""));
        click(detail, R.id.llRight);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信").performClick();
        settle();
        // The system share sheet wraps the real send intent in EXTRA_INTENT. Its text ends with
        // the share path of contentId 3.
        Intent sheet = shadowOf(detail).getNextStartedActivityForResult().intent;
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(HttpUrl.Companion.getHost() + "/share/3"));
        // Stands in for the chooser reporting a chosen app; the result then comes back as
        // RESULT_OK.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.umeng.socialize.ACTION_CHOSEN").setPackage(detail.getPackageName()));
        settle();
        shadowOf(detail).receiveResult(sheet, Activity.RESULT_OK, null);
        assertEquals("微信分享成功", toast());
        assertEquals(shares + 1 + " 分享", text(read(list, "党建引领基层治理见实效"), R.id.tvShare));
    }

    /** An empty keyword is refused; a word of the title finds the article; no match shows the empty list. */
    @Test
    public void searchArticles() {
        // Opening search with no keyword shows the 请输入关键字 toast straight away.
        click(home("13800000005"), R.id.iv_article_search);
        HomeSearchActivity search = opened(HomeSearchActivity.class);
        assertEquals("请输入关键字", toast());
        TextView key = search.findViewById(R.id.edtSearch);
        RecyclerView list = search.findViewById(R.id.recycler);
        key.setText("平安");
        // Calls the same handler as the keyboard's search key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        row(list, R.id.tvTitle, "城东区开展平安建设集中宣传", 0).performClick();
        assertEquals(1, texts(list, R.id.tvTitle).size());
        // The only match opens the detail of contentId 2.
        assertEquals(2, opened(ArticleDetailWebActivity.class).getIntent().getIntExtra("contentId", 0));
        key.setText("没有这样的标题");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertTrue(texts(list, R.id.tvTitle).isEmpty() && find(list, "暂无数据") != null);
    }

    /** Fixed and type-1 columns stay; an added column is saved and becomes a tab; no settings for userType 7. */
    @Test
    public void customiseColumns() {
        HomePageActivity home = home("13800000003");
        page(home, 0);
        click(home, R.id.iv_set);
        // peek leaves the intent queued for next(), and keeps it so the result can be sent back to
        // home later.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        ArticleSettingActivity setting = next(ArticleSettingActivity.class);
        RecyclerView mine = setting.findViewById(R.id.recyclerData), others = setting.findViewById(R.id.recyclerCustom);
        assertEquals(List.of("精选", "城东区", "要闻"), texts(mine, R.id.tvCustom));
        // Tapping 精选 and 要闻 in the user's own list removes neither; tapping 基层动态 in the other list
        // adds it.
        row(mine, R.id.tvCustom, "精选", 0).performClick();
        row(mine, R.id.tvCustom, "要闻", 0).performClick();
        row(others, R.id.tvCustom, "基层动态", 0).performClick();
        assertEquals(List.of("精选", "要闻", "基层动态", "城东区"), texts(mine, R.id.tvCustom));
        click(setting, R.id.title_right_iv);
        settle();
        assertEquals("保存成功", toast());
        assertTrue(setting.isFinishing());
        // Home gets the result and rebuilds its tabs, so a 基层动态 tab shows that column's article.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        settle();
        assertEquals(List.of("城东区开展平安建设集中宣传"), texts(list(tab(home, "基层动态")), R.id.tvTitle));

        HomePageActivity type7 = home("13800000009");
        assertEquals(View.GONE, type7.findViewById(R.id.iv_set).getVisibility());
        // The saved columns belong to the other user: this one has no settings icon and no 基层动态
        // tab.
        assertNull(find(type7.findViewById(R.id.typeTabs), "基层动态"));
    }
}

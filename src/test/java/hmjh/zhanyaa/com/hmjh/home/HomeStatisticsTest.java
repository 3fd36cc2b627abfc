/*
 * Checks the city admin's 数据 tab and the share statistics screens against the seeded articles plus
 * the shares and reading made once before any test runs. The class setup posts to the test server
 * directly through the inherited call and share helpers, so every test sees the same four shares
 * and one reading. Each test then opens the tab afresh with dataTab, switches its ranking, and
 * drills into follow-up screens with row and next. Lists are read with texts in the order the
 * screens show them, so each assertion checks both the values and the ranking order.
 */
package hmjh.zhanyaa.com.hmjh.home;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleDetailWebActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.ArticleDetailShareActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.ArticleDetailSharePercentActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.CityAreaActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.CityArticleListActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.CityDeptActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.PersonSharePersonActivity;
import hmjh.zhanyaa.com.hmjh.ui.data.PersonShareUnitActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The 数据 tab and share statistics of the city admin, computed by the stand-in from the seeded articles
 * (1 by 东湖村 and 3 by the city's 市网信办 featured, 2 by 城东区's 综合执法局) and what happens here: 吴村干 (东湖村) and
 * 周镇干 (东湖镇) share article 1, 赵区干 (城东区) article 2, 林市干 (city) article 3; 林市干 reads article 2.
 */
public class HomeStatisticsTest extends HomeTest {

    /**
     * Runs once for the whole class, so every count below includes all five requests: article 1
     * gets two shares and articles 2 and 3 one each, four shares in total.
     */
    @BeforeClass
    public static void sharesAndReadings() throws Exception {
        share("13800000007", 1);
        share("13800000006", 1);
        share("13800000004", 2);
        share("13800000002", 3);
        // The reading goes through the detail endpoint as a logged-in user; the article ranking
        // later shows it as article 2's one reading.
        call(token("13800000002"), "getcontentdetail", Map.of("contentId", 2, "state", "0"));
    }

    /** The 数据 tab once its first ranking (by area) shows. */
    static View dataTab() {
        // Each call logs the city admin in again through home and builds a new home screen, so no
        // test depends on rankings another test switched.
        HomePageActivity home = home("13800000001");
        click(home, R.id.llData);
        // Lets the tab's first ranking request come back before the fragment's view is read.
        settle();
        // The first ranking lives in the fragment tagged "village"; the tests keep reading this
        // view after switching rankings.
        return home.getSupportFragmentManager().findFragmentByTag("village").getView();
    }

    /**
     * Reads both header counts under one root as a list, articles first, so one assertEquals
     * checks both.
     */
    static List<String> header(View v, int articles, int shares) {
        return List.of(text(v, articles), text(v, shares));
    }

    /** The city's totals and districts by articles; a district's towns; the units; a unit's own statistics. */
    @Test
    public void contentRankingByAreaAndUnit() {
        View tab = dataTab();
        // Three seeded articles and the setup's four shares give 3 and 4.
        assertEquals(List.of("3", "4"), header(tab, R.id.tv_article_count_city_area, R.id.tv_sharecount));
        RecyclerView rows = tab.findViewById(R.id.rlv_cityarea);
        // Districts ranked by articles: 城东区 holds articles 1 and 2, from its village and its
        // bureau, and 城西区 holds none, so the counts read 2 and then 0.
        assertEquals(List.of("城东区", "城西区"), texts(rows, R.id.tvArea));
        assertEquals(List.of("2", "0"), texts(rows, R.id.tvName));

        // Tapping the district's name opens the district's own screen.
        row(rows, R.id.tvArea, "城东区", R.id.tvArea).performClick();
        CityAreaActivity district = next(CityAreaActivity.class);
        // Within 城东区 there are 2 articles and 3 of the 4 shares; the only share not counted is the
        // city-level share of article 3.
        assertEquals(List.of("2", "3"), header(district.getWindow().getDecorView(), R.id.tv_article_count_city_area, R.id.tv_sharecount));
        RecyclerView towns = district.findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("东湖镇", "青山镇"), texts(towns, R.id.tvName));
        // 东湖镇 counts only article 1, which its village published; article 2 sits at district
        // level, so no town counts it.
        assertEquals(List.of("1", "0"), texts(towns, R.id.tvContent));

        // Switching to the unit ranking reuses the same list; settle lets the new answer replace
        // its rows before they are read.
        tab.findViewById(R.id.tv_city_unit).performClick();
        settle();
        assertEquals(List.of("市网信办", "市委宣传部"), texts(rows, R.id.tvArea));
        // The row's container, llarea, is the view that opens the unit.
        row(rows, R.id.tvArea, "市网信办", R.id.llarea).performClick();
        CityDeptActivity unit = next(CityDeptActivity.class);
        // 市网信办 published only article 3.
        assertEquals("1", text(unit, R.id.tv_article_count_city_dept));
        click(unit, R.id.tv_city_article_dept);
        settle();
        assertEquals(List.of("党建引领基层治理见实效"), texts(unit.findViewById(R.id.rlv_citydept), R.id.article_title));
    }

    /** The period picker: in 2019, when the seeded articles came out, they count; the shares made now do not. */
    @Test
    public void periodFiltersTheNumbers() {
        View tab = dataTab();
        // Opens the period picker dialog.
        tab.findViewById(R.id.tv_citysta_timetitle).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The returned texts are not used; the call measures and lays out the dialog's year list
        // so its rows exist before find searches them.
        texts(dialog.findViewById(R.id.recycler), R.id.tvYear);
        View year = find(dialog, "2019年");
        while (!(year.getParent() instanceof RecyclerView)) year = (View) year.getParent();
        // The loop above climbs from the year's text view to the list row, which is the view that
        // carries the click.
        year.performClick();
        settle();
        assertEquals("2019年", text(tab, R.id.tv_citysta_timetitle));
        // The seeded articles came out in 2019, so all 3 count; the 4 shares were made while the
        // tests run, outside 2019, so the share count is 0.
        assertEquals(List.of("3", "0"), header(tab, R.id.tv_article_count_city_area, R.id.tv_sharecount));
    }

    /** A district's article count lists its articles, newest first, with shares; a row opens the article. */
    @Test
    public void articlesOfAnArea() {
        // Tapping 城东区's article count (tvName) rather than its name opens the article list instead
        // of the district screen.
        row(dataTab().findViewById(R.id.rlv_cityarea), R.id.tvArea, "城东区", R.id.tvName).performClick();
        CityArticleListActivity list = next(CityArticleListActivity.class);
        assertEquals("城东区", text(list, R.id.title_tv_city_article_list));
        RecyclerView articles = list.findViewById(R.id.rlv_city_article_list);
        // Newest first, so article 2 comes before article 1.
        assertEquals(List.of("城东区开展平安建设集中宣传", "东湖村举办乡村振兴主题宣讲"), texts(articles, R.id.article_title));
        // Here this view holds share counts: article 2 was shared once and article 1 twice.
        assertEquals(List.of("1", "2"), texts(articles, R.id.article_publish_comment_count));
        // A tap id of 0 makes row return the whole row, which is the view that opens the article.
        row(articles, R.id.article_title, "东湖村举办乡村振兴主题宣讲", 0).performClick();
        // The detail screen is started for content 1, the 东湖村 article.
        assertEquals(1, opened(ArticleDetailWebActivity.class).getIntent().getIntExtra("contentId", 0));
    }

    /** Shares by area, featured apart (the city on top); a district's towns and their people; the city's units. */
    @Test
    public void shareRankingByUnitAndPerson() {
        View tab = dataTab();
        // Switches the tab to the share ranking.
        tab.findViewById(R.id.tv_city_share).performClick();
        settle();
        RecyclerView rows = tab.findViewById(R.id.rlv_cityarea);
        // The city heads the list, followed by the districts.
        assertEquals(List.of("金华市", "城东区", "城西区"), texts(rows, R.id.rankingName));
        assertEquals(List.of("3", "2", "0"), texts(rows, R.id.chysNum));
        assertEquals(List.of("1", "1", "0"), texts(rows, R.id.qtNum));

        // Tapping the district name opens its units screen.
        row(rows, R.id.rankingName, "城东区", R.id.rankingName).performClick();
        PersonShareUnitActivity district = next(PersonShareUnitActivity.class);
        assertEquals(List.of("0", "1"), header(district.getWindow().getDecorView(), R.id.tv_article_count_city_area, R.id.tv_sharecount));
        RecyclerView towns = district.findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("东湖镇", "青山镇"), texts(towns, R.id.tv_dept));
        // 东湖镇's 2 are the two shares of article 1, made by its village user and its town user.
        assertEquals(List.of("2", "0"), texts(towns, R.id.tv_type));
        // The row's ll_priseBtn, not its name, opens the town's people.
        row(towns, R.id.tv_dept, "东湖镇", R.id.ll_priseBtn).performClick();
        RecyclerView persons = next(PersonSharePersonActivity.class).findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("周镇干", "刘镇管"), texts(persons, R.id.textView7));
        // The town lists only its own people; the village user's share counts for the town above
        // but that user does not appear in this list.
        assertEquals(List.of("1", "0"), texts(persons, R.id.tv_share_count));

        // rows still holds the tab's list from before the drill-down; tapping the city row's unit
        // area opens the city's units.
        row(rows, R.id.rankingName, "金华市", R.id.rankingShareUnitLl).performClick();
        RecyclerView units = next(PersonShareUnitActivity.class).findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("市网信办", "市委宣传部"), texts(units, R.id.tv_dept));
        // Only 市网信办 has a share: the city user's share of article 3.
        assertEquals(List.of("1", "0"), texts(units, R.id.tv_type));
    }

    /** The article ranking; an article's share count opens its shares by area (with drill-down) and by unit. */
    @Test
    public void oneArticlesShareByAreaOrUnit() {
        View tab = dataTab();
        // Switches the tab to the article ranking.
        tab.findViewById(R.id.tv_citysta_article).performClick();
        settle();
        RecyclerView rows = tab.findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("东湖村举办乡村振兴主题宣讲", "城东区开展平安建设集中宣传", "党建引领基层治理见实效"), texts(rows, R.id.tvArea));
        // Shares per article match the setup: 2 for article 1 and one each for articles 2 and 3.
        assertEquals(List.of("2", "1", "1"), texts(rows, R.id.tvShare));
        assertEquals("1", texts(rows, R.id.tvDepartment).get(1)); // article 2's one reading (no test here opens it)

        // Tapping an article's share count opens its per-area breakdown, here for article 1.
        row(rows, R.id.tvArea, "东湖村举办乡村振兴主题宣讲", R.id.tvShare).performClick();
        ArticleDetailShareActivity byArea = next(ArticleDetailShareActivity.class);
        RecyclerView areas = byArea.findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("金华市", "城东区", "城西区"), texts(areas, R.id.textCityContent));
        // Both shares of article 1 came from 城东区, and the city's row counts them as well, so it
        // also shows 2.
        assertEquals(List.of("2", "2", "0"), texts(areas, R.id.text_item_content_zhuanum));
        // Tapping a district in the breakdown opens the same screen again, one level down.
        row(areas, R.id.textCityContent, "城东区", R.id.textCityContent).performClick();
        RecyclerView towns = next(ArticleDetailShareActivity.class).findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("东湖镇", "青山镇"), texts(towns, R.id.textCityContent));
        assertEquals(List.of("2", "0"), texts(towns, R.id.text_item_content_zhuanum));

        // The unit switch is on the first breakdown screen, byArea, and its list areas is read
        // again afterwards.
        click(byArea, R.id.tv_city_unit);
        settle();
        assertEquals(List.of("市委宣传部", "市网信办"), texts(areas, R.id.textCityContent));
        // No unit member shared article 1, so both units read 0; this screen lists 市委宣传部 first.
        assertEquals(List.of("0", "0"), texts(areas, R.id.text_item_content_zhuanum));
    }

    /** An article's 「分享详情」 shows its shares and share-completion rate per area. */
    @Test
    public void articleShareStatistics() {
        // Opens article 1 as the city admin from the first page of the home tab.
        ArticleDetailWebActivity detail = read(list(page(home("13800000001"), 0)), "东湖村举办乡村振兴主题宣讲");
        click(detail, R.id.llGoShareDetail);
        ArticleDetailSharePercentActivity stats = next(ArticleDetailSharePercentActivity.class);
        // The header shows the article's title.
        assertEquals("东湖村举办乡村振兴主题宣讲", text(stats, R.id.tv_areaname_city_area));
        RecyclerView areas = stats.findViewById(R.id.rlv_cityarea);
        assertEquals(List.of("金华市", "城东区", "城西区"), texts(areas, R.id.textCityContent));
        assertEquals(List.of("2", "2", "0"), texts(areas, R.id.text_item_content_zhuanum));
        // 2 of 7 is 28.57%, and the screen shows 28%, so the rate is truncated rather than
        // rounded.
        assertEquals("28%", texts(areas, R.id.text_item_fenxrate).get(1)); // 2 of the 7 people of 城东区 shared it
    }
}

/*
 * Exercises the manuscript workflow across the village, town, county and city accounts. submit
 * posts a manuscript as the village author. Reviewers then go through a fixed chain of helpers:
 * reviewList signs in and waits for a non-empty list, open taps a row and waits for its detail,
 * and decide picks an option, types the opinion and waits for the screen to finish. Rows are
 * located in the view tree: containing finds a shown TextView holding the text, and row climbs
 * from it to the RecyclerView child that holds it. The tests use these helpers to check filtering,
 * rejection, reporting up, removal, deletion and featuring.
 */
package hmjh.zhanyaa.com.hmjh.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.NumberPicker;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleChoiceActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleChoiceSearchActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ManuscriptReviewActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ManuscriptReviewDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ManuscriptReviewSearchActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleListActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.utils.AesUtil;
import hmjh.zhanyaa.com.hmjh.utils.http.HttpUrl;
import hmjh.zhanyaa.com.hmjh.utils.http.MyOkHttpUtil;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Manuscript review (文稿审核) and featuring (文稿精选). */
public class ManuscriptReviewTest extends AppTest {
    /**
     * These are the sign-in phones passed to home for the author's account and for the town,
     * county and city reviewers, which review in that order.
     */
    static final String VILLAGE = "13800000007", TOWN = "13800000005", COUNTY = "13800000003", CITY = "13800000001";

    /** The village author's app submits a manuscript through CONTENTSAVE as its publish screen sends it. */
    static void submit(String title, int typeId, int labelId) throws Exception {
        // Signing in as the village author supplies the activity the HTTP helper is built with,
        // and makes the manuscript come from that account.
        HomePageActivity home = home(VILLAGE);
        Map<String, Object> p = new LinkedHashMap<>();
        // The body is URL-encoded first and then encrypted with the app's key, while the title
        // goes in plain.
        p.put("content", AesUtil.jiaMi(URLEncoder.encode("<p>" + title + "的正文</p>", "UTF-8"), HttpUrl.Companion.getJIAMI_SKEY()));
        p.put("coverUrl", "");
        p.put("title", title);
        p.put("columnIds", List.of(1));
        p.put("publish", true);
        p.put("reported", false);
        // The filter test gives its two manuscripts different type and label ids; that difference
        // is what the drawer's 民生服务 filter tells apart.
        p.put("contentTypeId", typeId);
        p.put("labelIds", List.of(labelId));
        // The lambda can only capture an effectively final local, so a one-slot array carries the
        // reply out. The wait needs only a reply to arrive; its content is never checked.
        String[] reply = new String[1];
        new MyOkHttpUtil(home).doPost(HttpUrl.Companion.getCONTENTSAVE(), p, (json, url) -> reply[0] = json);
        waitUntil(() -> reply[0] != null);
    }

    /** Signs in as a reviewer and opens 我的 → 文稿审核 with its first page loaded. */
    static ManuscriptReviewActivity reviewList(String phone) {
        menu(home(phone), "文稿审核");
        ManuscriptReviewActivity list = opened(ManuscriptReviewActivity.class);
        // A reviewer whose list stays empty never satisfies this wait, so every caller needs at
        // least one pending manuscript visible to that level.
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the manuscript row in the review list and returns its detail screen, loaded. */
    static ManuscriptReviewDetailActivity open(ManuscriptReviewActivity list, String title) {
        tap(list, title);
        ManuscriptReviewDetailActivity d = opened(ManuscriptReviewDetailActivity.class);
        // The detail data loads after the screen opens, and the matching title shows that it has
        // arrived.
        waitUntil(() -> title.equals(text(d, R.id.tv_manuscript_detail_title)));
        return d;
    }

    /** Picks 处理方式, types the opinion and submits the review. */
    static void decide(ManuscriptReviewDetailActivity d, String option, String remark) {
        click(d, R.id.chooseButtonLL);
        pick(option);
        type(d, R.id.et_manuscript_review_comments, remark);
        click(d, R.id.btn_commit);
        // The screen finishes only after a submit the app accepts, so a refused decision never
        // satisfies this wait.
        waitUntil(d::isFinishing);
    }

    /** Chooses this entry in the option picker that is showing and confirms it. */
    static void pick(String option) {
        // There is no null check, so the option picker dialog must be the latest dialog shown.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker p = picker(root);
        // The option's position among the displayed values is used as the picker value. This holds
        // only if the picker's minimum is 0 and the option is spelled exactly as displayed.
        p.setValue(Arrays.asList(p.getDisplayedValues()).indexOf(option));
        // The confirm control is found by its tag, not by an id.
        root.findViewWithTag("submit").performClick();
    }

    /**
     * Searches the tree depth first and returns the first NumberPicker found, or null if the tree
     * has none.
     */
    static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /** Taps the list row (a RecyclerView child) that shows this text. */
    static void tap(Activity a, String text) { tap(a.getWindow().getDecorView(), text); }

    static void tap(View root, String text) {
        View v = row(root, text);
        // The assertion names the missing text, instead of failing later with a null dereference.
        assertNotNull("no row " + text, v);
        v.performClick();
    }

    /**
     * The id must belong to a TextView, or the cast fails.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static boolean shows(Activity a, String text) { return find(a.getWindow().getDecorView(), text) != null; }

    /** Reloads the review list (as on returning to it), until the row with this text is there or gone. */
    static void reloadUntil(ManuscriptReviewActivity list, String title, boolean there) {
        // refreshData reloads the existing list in place. The test then polls until the row's
        // presence matches there.
        list.refreshData();
        waitUntil(() -> shows(list, title) == there);
    }

    @Test
    public void reviewerListsFiltersInTheDrawerAndSearches() throws Exception {
        submit("筛选甲稿", 2, 1);
        submit("筛选乙稿", 3, 2);
        ManuscriptReviewActivity list = reviewList(TOWN);
        waitUntil(() -> shows(list, "筛选甲稿") && shows(list, "筛选乙稿"));
        // The search is limited to the manuscript's own row, so it checks that row shows the
        // author's village, not text elsewhere on screen.
        assertNotNull(find(row(list, "筛选乙稿"), "东湖村"));     // the author's village
        // Each status filter is picked in two taps: one opens the status menu, the next chooses
        // the entry.
        click(list, R.id.ll_my_manuscript_state);    // status 已通过: neither is passed yet
        click(list, R.id.tv_my_manuscript_passed);
        waitUntil(() -> !shows(list, "筛选甲稿") && !shows(list, "筛选乙稿"));
        click(list, R.id.ll_my_manuscript_state);
        click(list, R.id.tv_my_manuscript_pending);
        waitUntil(() -> shows(list, "筛选甲稿") && shows(list, "筛选乙稿"));

        click(list, R.id.chooseTv);                  // 筛选: the ChooseRightFragment drawer
        DrawerLayout drawer = list.findViewById(R.id.mDrawerLayout);
        // Each poll advances the main looper by one 16 ms frame and lets the drawer run
        // computeScroll, which moves the slide forward until the END drawer reports open.
        waitUntil(() -> {                            // the drawer slides in over a few frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.END);
        });
        // The tap is limited to the drawer's recycler, so a 民生服务 label elsewhere on screen cannot
        // match.
        tap(list.findViewById(R.id.xinxiguanliRecycler), "民生服务");
        click(list, R.id.yesButton);
        waitUntil(() -> !shows(list, "筛选甲稿"));
        assertTrue(shows(list, "筛选乙稿"));

        click(list, R.id.ll_common_search);
        ManuscriptReviewSearchActivity search = opened(ManuscriptReviewSearchActivity.class);
        assertEquals("请输入关键字", toast());  // opening it with nothing typed
        // The query runs on the keyboard's search action, which the test fires straight on the
        // field.
        type(search, R.id.edtSearch, "甲稿");
        ((TextView) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> shows(search, "筛选甲稿"));
        assertFalse(shows(search, "筛选乙稿"));
    }

    @Test
    public void rejectionNeedsAReasonAndItsAuthorSeesIt() throws Exception {
        submit("拒绝丙稿", 2, 1);
        ManuscriptReviewDetailActivity d = open(reviewList(TOWN), "拒绝丙稿");
        click(d, R.id.chooseButtonLL);
        pick("拒绝");
        assertFalse(d.findViewById(R.id.btn_commit).isEnabled());  // no reason yet
        type(d, R.id.et_manuscript_review_comments, "内容不实");
        // The commit button becomes enabled once the rejection has an opinion typed.
        assertTrue(d.findViewById(R.id.btn_commit).isEnabled());
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);

        menu(home(VILLAGE), "我的文稿");
        MyArticleListActivity mine = opened(MyArticleListActivity.class);
        waitUntil(() -> shows(mine, "拒绝丙稿"));
        tap(mine, "拒绝丙稿");
        MyArticleDetailActivity detail = opened(MyArticleDetailActivity.class);
        // The author's detail prefixes the reviewer's opinion and shows which level rejected it.
        waitUntil(() -> shows(detail, "审核意见:内容不实"));
        assertTrue(shows(detail, "乡镇审核拒绝"));
    }

    @Test
    public void passWithReportClimbsToTheCityWhichOnlyPassesOrRejects() throws Exception {
        submit("上报丁稿", 2, 1);
        // The town passes and reports with an empty opinion, so only rejection needs one.
        decide(open(reviewList(TOWN), "上报丁稿"), "通过并上报", "");
        decide(open(reviewList(COUNTY), "上报丁稿"), "通过并上报", "写得好");
        ManuscriptReviewDetailActivity d = open(reviewList(CITY), "上报丁稿");
        click(d, R.id.chooseButtonLL);
        NumberPicker p = picker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The city is the top level, so its picker offers only two choices, with no 通过并上报.
        assertEquals(Arrays.asList("通过", "拒绝"), Arrays.asList(p.getDisplayedValues()));
        pick("通过");
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);

        ManuscriptReviewActivity county = reviewList(COUNTY);
        waitUntil(() -> shows(county, "上报丁稿"));
        // Once the city passes the manuscript, the county reviewer's row for it carries the city
        // adoption mark.
        assertNotNull(find(row(county, "上报丁稿"), "被市级采纳"));
    }

    @Test
    public void anApprovedManuscriptIsReportedUpOnce() throws Exception {
        submit("上报戊稿", 2, 1);
        decide(open(reviewList(TOWN), "上报戊稿"), "通过", "");
        ManuscriptReviewDetailActivity d = open(reviewList(TOWN), "上报戊稿");
        // After a plain pass, the town's detail hides the choice of handling and shows the
        // report-up button instead.
        assertEquals(View.GONE, d.findViewById(R.id.ll_manuscript_state).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_upToMaster).getVisibility());
        click(d, R.id.btn_upToMaster);
        waitUntil(() -> d.isFinishing() && toast().equals("上报成功"));

        ManuscriptReviewDetailActivity again = open(reviewList(TOWN), "上报戊稿");
        // After reporting, reopening the same manuscript no longer shows the report button.
        assertEquals(View.GONE, again.findViewById(R.id.btn_upToMaster).getVisibility());
        // open waits for the detail title, so this line checks that the reported manuscript now
        // appears in the county's list.
        open(reviewList(COUNTY), "上报戊稿");
    }

    @Test
    public void reviewerRemovesAnApprovedOneAndDeletesAPendingOne() throws Exception {
        submit("移除己稿", 2, 1);
        submit("删除庚稿", 2, 1);
        decide(open(reviewList(TOWN), "移除己稿"), "通过", "");

        ManuscriptReviewActivity list = reviewList(TOWN);
        ManuscriptReviewDetailActivity d = open(list, "移除己稿");
        // For an approved manuscript the two buttons are 移除 then 删除. A pending one gets 删除 on top,
        // as checked below.
        assertEquals("移除", text(d, R.id.btnTop));
        assertEquals("删除", text(d, R.id.btnBottom));
        click(d, R.id.btnTop);
        // Both actions go through a confirmation dialog, and its sure_tv confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        waitUntil(d::isFinishing);
        // The same list object is reused, so it has to be refreshed before the removed row
        // disappears.
        reloadUntil(list, "移除己稿", false);

        d = open(list, "删除庚稿");
        assertEquals("删除", text(d, R.id.btnTop));
        click(d, R.id.btnTop);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
        ManuscriptReviewDetailActivity deleting = d;
        waitUntil(deleting::isFinishing);
        reloadUntil(list, "删除庚稿", false);

        menu(home(VILLAGE), "我的文稿");
        MyArticleListActivity mine = opened(MyArticleListActivity.class);
        // Removal keeps the manuscript in the author's own list, while deletion takes it out.
        waitUntil(() -> shows(mine, "移除己稿"));
        assertFalse(shows(mine, "删除庚稿"));
    }

    @Test
    public void cityAdminFeaturesAndUnfeaturesAManuscript() throws Exception {
        submit("精选辛稿", 2, 1);
        decide(open(reviewList(TOWN), "精选辛稿"), "通过", "");

        menu(home(CITY), "文稿精选");
        ArticleChoiceActivity choice = opened(ArticleChoiceActivity.class);
        waitUntil(() -> shows(choice, "精选辛稿"));
        // Picking another county's area must drop the manuscript, since it comes from a village in
        // 城东区.
        area(choice, "城西区", "西溪镇");               // another county: the 东湖村 manuscript is not listed
        waitUntil(() -> row(choice, "精选辛稿") == null);
        area(choice, "城东区", "东湖镇");
        waitUntil(() -> row(choice, "精选辛稿") != null);
        toggle(choice, "精选辛稿", "设为精选", "取消精选");
        click(choice, R.id.llChoice);               // filter: 已设为精选
        click(choice, R.id.tvUseChoice);
        // Under the featured-only filter the row is listed and no 设为精选 label is left on screen.
        waitUntil(() -> row(choice, "精选辛稿") != null && !shows(choice, "设为精选"));

        HomePageActivity reader = home(VILLAGE);     // shown in the home 精选 tab
        waitUntil(() -> row(reader, "精选辛稿") != null);

        menu(home(CITY), "文稿精选");
        ArticleChoiceActivity again = opened(ArticleChoiceActivity.class);
        waitUntil(() -> row(again, "精选辛稿") != null);
        click(again, R.id.llChoiceSearch);
        ArticleChoiceSearchActivity search = opened(ArticleChoiceSearchActivity.class);
        type(search, R.id.edtSearch, "吴村干");       // by the submitter's name
        ((TextView) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> row(search, "精选辛稿") != null);
        // Unfeaturing works from the search screen as well.
        toggle(search, "精选辛稿", "取消精选", "设为精选");

        // Re-applying the featured filter on the earlier screen reloads it, and the unfeatured row
        // is gone.
        click(again, R.id.llChoice);
        click(again, R.id.tvUseChoice);
        waitUntil(() -> row(again, "精选辛稿") == null);
    }

    /** Area filter of 文稿精选: picks the county, waits for its towns, then takes 全部 of that county. */
    static void area(ArticleChoiceActivity a, String county, String town) {
        click(a, R.id.llArea);
        // The county list loads asynchronously, so the county is waited for before it is tapped.
        waitUntil(() -> find(a.findViewById(R.id.recyclerOne), county) != null);
        tap(a.findViewById(R.id.recyclerOne), county);
        waitUntil(() -> find(a.findViewById(R.id.recyclerTwo), town) != null);
        // Seeing the town shows that the county's towns have loaded, but the filter takes 全部, the
        // whole county.
        tap(a.findViewById(R.id.recyclerTwo), "全部");
    }

    /** Taps the row's 设为精选 / 取消精选 and waits for the row to show the other one. */
    static void toggle(Activity a, String title, String from, String to) {
        // The label is searched only inside this manuscript's row, because other rows show the
        // same label.
        View v = find(row(a, title), from);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();   // the tap lands on the clickable layout around the label
        // The label must sit inside a view with a click listener, and the climb stops at the first
        // such ancestor.
        v.performClick();
        waitUntil(() -> find(row(a, title), to) != null);
    }

    /** The list row (a RecyclerView child) with a shown text containing this, or null. */
    static View row(Activity a, String part) { return row(a.getWindow().getDecorView(), part); }

    static View row(View root, String part) {
        // containing returns the first match in depth-first order, so a text shared by several
        // rows picks the earliest in the tree.
        TextView t = containing(root, part);
        if (t == null) return null;
        View v = t;
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The text must lie inside a RecyclerView, because the climb only stops at a view whose
        // parent is one.
        return v;
    }

    static TextView containing(View v, String part) {
        // Matching is by substring and only counts shown views, so hidden or collapsed text is
        // ignored.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = containing(((ViewGroup) v).getChildAt(i), part);
            if (t != null) return t;
        }
        return null;
    }
}

package hmjh.zhanyaa.com.hmjh.manuscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import java.util.List;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;
import hmjh.zhanyaa.com.hmjh.model.MyArticleListModel;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleEditActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleSearchActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleAddActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticleListActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.MyArticlePublishActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J17–J22: my picture-and-text manuscripts: write, drafts, list and filters, search, edit, delete, detail. */
public class MyManuscriptsTest extends ManuscriptTest {

    @Test
    public void writingAManuscriptWithAPickedCoverSubmitsItForReview() {
        HomePageActivity home = home(VILLAGE_STAFF);
        MyArticleListActivity list = myManuscripts(home);
        click(list, R.id.title_right_iv);
        tapInDialog("图文文稿");
        MyArticleAddActivity add = started(MyArticleAddActivity.class);
        RecyclerView covers = add.findViewById(R.id.recycler);
        waitUntil(() -> covers.getAdapter().getItemCount() == 4);   // three default covers and the add tile
        allowCameraAndStorage();
        item(covers, 3).performClick();
        tapInDialog("相册");
        pick(add, "cover.png", png());
        waitUntil(() -> covers.getAdapter().getItemCount() == 5);   // the uploaded cover, before the add tile
        item(covers, 3).performClick();

        fill(add, "村口新桥通车", "<p>今天<b>通车</b></p>");
        click(add, R.id.btnNext);
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        assertEquals("村口新桥通车", text(publish, R.id.tvArticleTitles));
        assertNotNull(find(publish.getWindow().getDecorView(), "乡村振兴"));
        assertEquals(View.GONE, publish.findViewById(R.id.btn_upToMaster).getVisibility());  // 上报 is for county and town admins
        click(publish, R.id.commitButton);
        waitUntil(add::isFinishing);
        assertTrue(publish.isFinishing());

        MyArticleListActivity again = myManuscripts(home);
        waitUntil(() -> findContaining(again.getWindow().getDecorView(), "村口新桥通车") != null);
        assertNotNull(find(row(again, "村口新桥通车"), "待审批"));
        MyArticleListModel mine = ManuscriptTest.<MyArticleListModel>rows(again, R.id.recycler).get(0);
        assertTrue(mine.getCover(), mine.getCover().matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+/.*"));
    }

    @Test
    public void nextNeedsTitleBodyCategoryAndTagAndAnAdminMayReport() {
        HomePageActivity home = home(TOWN_ADMIN);
        MyArticleListActivity list = myManuscripts(home);
        click(list, R.id.title_right_iv);
        tapInDialog("图文文稿");
        MyArticleAddActivity add = started(MyArticleAddActivity.class);
        View next = add.findViewById(R.id.btnNext);
        waitUntil(() -> ((RecyclerView) add.findViewById(R.id.recycler)).getAdapter().getItemCount() > 1);
        type(add, R.id.edtContentTitle, "   ");
        typeInEditor(add, "<p>正文</p>");
        assertFalse(next.isEnabled());                               // a blank title is no title
        type(add, R.id.edtContentTitle, "镇里开会");
        typeInEditor(add, " ");
        assertFalse(next.isEnabled());                               // nor is a blank body
        fill(add, "镇里开会", "<p>正文</p>");
        assertTrue(next.isEnabled());

        click(add, R.id.btnNext);
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.btn_upToMaster).getVisibility());
        click(publish, R.id.btn_upToMaster);
        waitUntil(add::isFinishing);
        MyArticleListActivity again = myManuscripts(home);
        waitUntil(() -> findContaining(again.getWindow().getDecorView(), "镇里开会") != null);
    }

    @Test
    public void aDraftIsKeptAndFinishedLater() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "草稿里的文稿", "<p>先存着</p>", true);
        assertEquals("已存为草稿", ShadowToast.getTextOfLatestToast());

        MyArticleListActivity list = myManuscripts(home);
        waitUntil(() -> findContaining(list.getWindow().getDecorView(), "草稿里的文稿") != null);
        View draft = row(list, "草稿里的文稿");
        assertNotNull(findContaining(draft, "保存时间:"));
        draft.performClick();
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        assertEquals("草稿里的文稿", text(publish, R.id.tvArticleTitles));
        assertEquals(View.GONE, publish.findViewById(R.id.tv_save).getVisibility());
        click(publish, R.id.commitButton);
        tapInDialog("确定提交");
        waitUntil(publish::isFinishing);

        MyArticleListActivity again = myManuscripts(home);
        waitUntil(() -> findContaining(again.getWindow().getDecorView(), "草稿里的文稿") != null);
        assertNotNull(find(row(again, "草稿里的文稿"), "待审批"));
        assertEquals(1, ManuscriptTest.<MyArticleListModel>rows(again, R.id.recycler).stream().filter(m -> "草稿里的文稿".equals(m.getTitle())).count());
    }

    @Test
    public void listFiltersByAuditAndReportStateAndSearchFindsByTitle() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "筛选待审的稿", "<p>甲</p>", false);
        MyArticleListActivity list = myManuscripts(home);
        View root = list.getWindow().getDecorView();
        waitUntil(() -> findContaining(root, "筛选待审的稿") != null);
        click(list, R.id.ll_my_article_state);
        click(list, R.id.tv_my_article_passed);
        waitUntil(() -> findContaining(root, "筛选待审的稿") == null);
        List<MyArticleListModel> passed = rows(list, R.id.recycler);
        String seeded = "东湖村举办乡村振兴主题宣讲";                      // approved before (seed)
        assertNotNull(find(item(list.findViewById(R.id.recycler), indexOf(passed, seeded)), "已通过"));
        assertTrue(list.findViewById(R.id.ll_article_report_state).isShown());  // 上报状态 only with 已通过
        click(list, R.id.ll_article_report_state);
        click(list, R.id.tv_adoption_county_level);
        waitUntil(() -> findContaining(root, seeded) == null);           // not adopted by the county
        click(list, R.id.ll_my_article_state);
        click(list, R.id.tv_my_article_pending);
        waitUntil(() -> findContaining(root, "筛选待审的稿") != null);
        assertNotNull(find(row(list, "筛选待审的稿"), "待审批"));
        assertFalse(list.findViewById(R.id.ll_article_report_state).isShown());

        click(list, R.id.llSearch);
        ArticleSearchActivity search = started(ArticleSearchActivity.class);
        type(search, R.id.edtSearch, "待审");
        ((TextView) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> findContaining(search.getWindow().getDecorView(), "筛选待审的稿") != null);
        assertNull(findContaining(search.getWindow().getDecorView(), "东湖村举办"));
    }

    @Test
    public void editingAnApprovedManuscriptReplacesItOnceConfirmed() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "待修改的文稿", "<p>旧的</p>", false);
        approve("待修改的文稿");
        home = home(VILLAGE_STAFF);
        MyArticleListActivity list = myManuscripts(home);
        waitUntil(() -> findContaining(list.getWindow().getDecorView(), "待修改的文稿") != null);
        assertNotNull(find(row(list, "待修改的文稿"), "已通过"));

        tap(row(list, "待修改的文稿"), "编辑");
        ArticleEditActivity leave = started(ArticleEditActivity.class);
        waitUntil(() -> leave.findViewById(R.id.btnNext).isEnabled());
        assertEquals("待修改的文稿", text(leave, R.id.edtContentTitle));
        click(leave, R.id.title_back_iv);                               // leaving unsubmitted asks, then resets
        tapInDialog("确认退出");
        waitUntil(leave::isFinishing);

        tap(row(list, "待修改的文稿"), "编辑");
        ArticleEditActivity edit = started(ArticleEditActivity.class);
        waitUntil(() -> edit.findViewById(R.id.btnNext).isEnabled());
        type(edit, R.id.edtContentTitle, "修改后的文稿");
        typeInEditor(edit, "<p>新的</p>");
        click(edit, R.id.btnNext);
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        click(publish, R.id.commitButton);
        tapInDialog("确定提交");                                        // 修改的文稿将会替换已提交的文稿
        waitUntil(edit::isFinishing);

        MyArticleListActivity again = myManuscripts(home);
        waitUntil(() -> findContaining(again.getWindow().getDecorView(), "修改后的文稿") != null);
        assertNotNull(find(row(again, "修改后的文稿"), "待审批"));
        assertNull(findContaining(again.getWindow().getDecorView(), "待修改的文稿"));
    }

    @Test
    public void deletingRemovesAManuscriptAndALocalVideoWaitingForUpload() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "要删除的文稿", "<p>删</p>", false);
        VedioArtificle local = new VedioArtificle();   // left by an earlier version: no screen here stores one
        local.setUserId("7");
        local.setStatus(1);
        local.setTitle("本地待传视频");
        local.setSize(1f);
        VedioActificleController.insertVedio(local);

        MyArticleListActivity list = myManuscripts(home);
        View root = list.getWindow().getDecorView();
        waitUntil(() -> findContaining(root, "要删除的文稿") != null);
        tap(row(list, "要删除的文稿"), "删除");
        tapInDialog("确定删除");
        waitUntil(() -> findContaining(root, "要删除的文稿") == null);

        assertTrue(list.findViewById(R.id.need_upload_ll).isShown());
        tap(row(list, "本地待传视频"), "删除");
        tapInDialog("确定删除");
        waitUntil(() -> !list.findViewById(R.id.need_upload_ll).isShown());
        assertEquals(0, VedioActificleController.findCountAll("7"));
    }

    @Test
    public void detailShowsTheManuscriptAndItsAuditTrail() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "看详情的文稿", "<p>详情</p>", false);
        MyArticleDetailActivity detail = detail(home, "看详情的文稿");
        View root = detail.getWindow().getDecorView();
        assertEquals("提交人：东湖村 吴村干", text(detail, R.id.tvAuthor));
        assertNotNull(find(root, "乡村振兴"));
        waitUntil(() -> find(root, "等待乡镇审核") != null);              // with the town now
        assertFalse(detail.findViewById(R.id.llRight).isShown());         // shared only once published

        approve("看详情的文稿");
        MyArticleDetailActivity after = detail(home(VILLAGE_STAFF), "看详情的文稿");
        View root2 = after.getWindow().getDecorView();
        waitUntil(() -> find(root2, "乡镇审核通过") != null);
        assertNotNull(find(root2, "审核人:刘镇管"));
        assertNull(find(root2, "等待乡镇审核"));
        assertTrue(after.findViewById(R.id.llRight).isShown());
    }

    static int indexOf(List<MyArticleListModel> rows, String title) {
        for (int i = 0; i < rows.size(); i++) if (title.equals(rows.get(i).getTitle())) return i;
        throw new AssertionError("no row " + title);
    }

    static MyArticleDetailActivity detail(HomePageActivity home, String title) {
        MyArticleListActivity list = myManuscripts(home);
        waitUntil(() -> findContaining(list.getWindow().getDecorView(), title) != null);
        row(list, title).performClick();
        MyArticleDetailActivity detail = started(MyArticleDetailActivity.class);
        waitUntil(() -> title.equals(text(detail, R.id.tv_manuscript_detail_title)));
        return detail;
    }
}

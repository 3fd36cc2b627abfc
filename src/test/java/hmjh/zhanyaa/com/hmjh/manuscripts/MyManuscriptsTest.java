/*
 * Drives the picture-and-text manuscript screens the way a user would: each test reaches the
 * manuscript list from a home screen, moves through the add, publish, edit, search or detail
 * screens by clicking views and tapping dialog buttons, and then checks the list or detail after
 * the server answers. Tests share nothing except server data and the local video store. A test
 * that needs an approved manuscript therefore writes one, calls approve, and then opens a new home
 * screen to read it back. The role passed to home decides which controls appear, such as the
 * report button that only town admins get.
 */
package hmjh.zhanyaa.com.hmjh.manuscripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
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
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My picture-and-text manuscripts: write, drafts, list, filters, search, edit, delete, detail. */
public class MyManuscriptsTest extends ManuscriptTest {

    @Test
    public void writingAManuscriptWithAPickedCoverSubmitsItForReview() {
        HomePageActivity home = home(VILLAGE_STAFF);
        // The list's title button opens a type chooser, and choosing 图文文稿 starts the add screen.
        click(myManuscripts(home), R.id.title_right_iv);
        tapInDialog("图文文稿");
        MyArticleAddActivity add = started(MyArticleAddActivity.class);
        RecyclerView covers = add.findViewById(R.id.recycler);
        waitUntil(() -> covers.getAdapter().getItemCount() == 4);   // three default covers, then the add tile
        // Permissions are granted before the add tile is tapped, because that tap leads to the
        // album chooser.
        allowCameraAndStorage();
        // The three default covers take indexes 0 to 2, so index 3 is the add tile at this point.
        item(covers, 3).performClick();
        tapInDialog("相册");
        pick(add, "cover.png", png());
        waitUntil(() -> covers.getAdapter().getItemCount() == 5);   // the uploaded cover, before the add tile
        // After the upload, the new cover sits at index 3 and the add tile moves to index 4, so
        // the same index now selects the uploaded cover.
        item(covers, 3).performClick();
        fill(add, "村口新桥通车", "<p>今天<b>通车</b></p>");
        click(add, R.id.btnNext);
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        assertEquals("村口新桥通车", text(publish, R.id.tvArticleTitles));
        assertNotNull(find(publish.getWindow().getDecorView(), "乡村振兴"));
        assertFalse(publish.findViewById(R.id.btn_upToMaster).isShown());   // 上报 is for county and town admins
        click(publish, R.id.commitButton);
        // Committing closes the add screen as well as the publish screen: the test waits for add
        // and then asserts publish, which checks both.
        waitUntil(add::isFinishing);
        assertTrue(publish.isFinishing());

        MyArticleListActivity list = myManuscripts(home);
        assertNotNull(find(rowOnceShown(list, "村口新桥通车"), "待审批"));
        // get(0) takes the newest manuscript as the first row. Its cover must be served from the
        // local server's /files/<number>/ path, which shows the picked image was uploaded.
        String cover = ManuscriptTest.<MyArticleListModel>rows(list).get(0).getCover();
        assertTrue(cover, cover.matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+/.*"));
    }

    @Test
    public void nextNeedsTitleBodyCategoryAndTagAndATownAdminMayReport() {
        HomePageActivity home = home(TOWN_ADMIN);
        click(myManuscripts(home), R.id.title_right_iv);
        tapInDialog("图文文稿");
        MyArticleAddActivity add = started(MyArticleAddActivity.class);
        View next = add.findViewById(R.id.btnNext);
        // A title made only of spaces counts as blank, so Next stays disabled even though a body
        // is present.
        type(add, R.id.edtContentTitle, "   ");
        typeInEditor(add, "<p>正文</p>");
        assertFalse(next.isEnabled());                                 // a blank title
        type(add, R.id.edtContentTitle, "镇里开会");
        // A body of a single space is blank too.
        typeInEditor(add, " ");
        assertFalse(next.isEnabled());                                 // a blank body
        typeInEditor(add, "<p>正文</p>");
        assertFalse(next.isEnabled());                                 // no category nor tag yet
        // fill types the title and body again and also chooses the category and tag, which is the
        // last thing Next needs.
        fill(add, "镇里开会", "<p>正文</p>");
        assertTrue(next.isEnabled());

        click(add, R.id.btnNext);
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        // A town admin sees btn_upToMaster. Reporting through it instead of commit still leaves
        // the manuscript 待审批 in the list.
        click(publish, R.id.btn_upToMaster);
        waitUntil(add::isFinishing);
        assertNotNull(find(rowOnceShown(myManuscripts(home), "镇里开会"), "待审批"));
    }

    @Test
    public void aDraftIsKeptAndFinishedLater() {
        HomePageActivity home = home(VILLAGE_STAFF);
        // The final true saves the manuscript as a draft instead of submitting it, as the toast
        // confirms.
        write(home, "草稿里的文稿", "<p>先存着</p>", true);
        assertEquals("已存为草稿", ShadowToast.getTextOfLatestToast());

        View draft = rowOnceShown(myManuscripts(home), "草稿里的文稿");
        assertNotNull(findContaining(draft, "保存时间:"));
        // Tapping a draft goes straight to the publish step, where tv_save is hidden.
        draft.performClick();
        MyArticlePublishActivity publish = started(MyArticlePublishActivity.class);
        assertEquals("草稿里的文稿", text(publish, R.id.tvArticleTitles));
        assertFalse(publish.findViewById(R.id.tv_save).isShown());
        click(publish, R.id.commitButton);
        // Submitting from a draft asks for confirmation first.
        tapInDialog("确定提交");
        waitUntil(publish::isFinishing);

        MyArticleListActivity list = myManuscripts(home);
        assertNotNull(find(rowOnceShown(list, "草稿里的文稿"), "待审批"));
        // Exactly one row with this title proves that submitting turned the draft into the
        // manuscript instead of adding a second one.
        assertEquals(1, ManuscriptTest.<MyArticleListModel>rows(list).stream().filter(m -> "草稿里的文稿".equals(m.getTitle())).count());
    }

    @Test
    public void listFiltersByAuditAndReportStateAndSearchFindsByTitle() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "筛选待审的稿", "<p>甲</p>", false);
        MyArticleListActivity list = myManuscripts(home);
        rowOnceShown(list, "筛选待审的稿");
        // Switching the audit filter to 已通过 must drop the pending manuscript that was just
        // written.
        click(list, R.id.ll_my_article_state);
        click(list, R.id.tv_my_article_passed);
        waitUntil(() -> !shows(list, "筛选待审的稿"));
        String seeded = "东湖村举办乡村振兴主题宣讲";                    // approved before (seed)
        List<MyArticleListModel> passed = rows(list);
        // The seeded row's position is found from the adapter models so that the view at the same
        // index can be checked. The loop throws an index error if the seed is missing.
        int at = 0;
        while (!seeded.equals(passed.get(at).getTitle())) at++;
        assertNotNull(find(item(list.findViewById(R.id.recycler), at), "已通过"));
        assertTrue(list.findViewById(R.id.ll_article_report_state).isShown());   // 上报状态 only with 已通过
        // With the report-state filter set to county adoption, the seed disappears.
        click(list, R.id.ll_article_report_state);
        click(list, R.id.tv_adoption_county_level);
        waitUntil(() -> !shows(list, seeded));                         // not adopted by the county
        click(list, R.id.ll_my_article_state);
        click(list, R.id.tv_my_article_pending);
        assertNotNull(find(rowOnceShown(list, "筛选待审的稿"), "待审批"));
        assertFalse(list.findViewById(R.id.ll_article_report_state).isShown());

        // Search only runs on the IME search action, which onEditorAction triggers here. The query
        // 待审 matches part of the title, and the seed does not contain it.
        click(list, R.id.llSearch);
        ArticleSearchActivity search = started(ArticleSearchActivity.class);
        type(search, R.id.edtSearch, "待审");
        ((TextView) search.findViewById(R.id.edtSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        rowOnceShown(search, "筛选待审的稿");
        assertFalse(shows(search, seeded));
    }

    @Test
    public void editingAnApprovedManuscriptReplacesItOnceConfirmed() {
        // This first home screen only writes the manuscript. After approval, a new home screen
        // reads the list again.
        write(home(VILLAGE_STAFF), "待修改的文稿", "<p>旧的</p>", false);
        approve("待修改的文稿");
        HomePageActivity home = home(VILLAGE_STAFF);
        MyArticleListActivity list = myManuscripts(home);
        assertNotNull(find(rowOnceShown(list, "待修改的文稿"), "已通过"));

        tap(row(list, "待修改的文稿"), "编辑");
        // This first edit session is only abandoned, to check the exit dialog. The second session
        // makes the real change.
        ArticleEditActivity leave = started(ArticleEditActivity.class);
        // btnNext becomes enabled only once the existing manuscript has loaded, so it serves as
        // the signal that loading is done.
        waitUntil(() -> leave.findViewById(R.id.btnNext).isEnabled());
        assertEquals("待修改的文稿", text(leave, R.id.edtContentTitle));
        click(leave, R.id.title_back_iv);                              // leaving unsubmitted asks, then resets
        tapInDialog("确认退出");
        waitUntil(leave::isFinishing);

        tap(row(list, "待修改的文稿"), "编辑");
        ArticleEditActivity edit = started(ArticleEditActivity.class);
        waitUntil(() -> edit.findViewById(R.id.btnNext).isEnabled());
        type(edit, R.id.edtContentTitle, "修改后的文稿");
        typeInEditor(edit, "<p>新的</p>");
        click(edit, R.id.btnNext);
        click(started(MyArticlePublishActivity.class), R.id.commitButton);
        tapInDialog("确定提交");                                       // 修改的文稿将会替换已提交的文稿
        waitUntil(edit::isFinishing);

        // The edited version replaces the approved one: it shows as 待审批 and the old title is gone.
        MyArticleListActivity again = myManuscripts(home);
        assertNotNull(find(rowOnceShown(again, "修改后的文稿"), "待审批"));
        assertFalse(shows(again, "待修改的文稿"));
    }

    @Test
    public void deletingRemovesAManuscriptAndALocalVideoWaitingForUpload() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "要删除的文稿", "<p>删</p>", false);
        // The row goes straight into the local video store under user id 7 with status 1, the same
        // id the final count uses, and it is listed under need_upload_ll.
        VedioArtificle local = new VedioArtificle();   // as an earlier version left it: no screen here stores one
        local.setUserId("7");
        local.setStatus(1);
        local.setTitle("本地待传视频");
        local.setSize(1f);
        VedioActificleController.insertVedio(local);

        MyArticleListActivity list = myManuscripts(home);
        // A server manuscript and a local queued video are removed by the same 删除 button and 确定删除
        // dialog.
        tap(rowOnceShown(list, "要删除的文稿"), "删除");
        tapInDialog("确定删除");
        waitUntil(() -> !shows(list, "要删除的文稿"));

        assertTrue(list.findViewById(R.id.need_upload_ll).isShown());   // 待上传的视频
        tap(row(list, "本地待传视频"), "删除");
        tapInDialog("确定删除");
        waitUntil(() -> !list.findViewById(R.id.need_upload_ll).isShown());
        // Deleting the local row also removes it from the store, which leaves no rows for that id.
        assertEquals(0, VedioActificleController.findCountAll("7"));
    }

    @Test
    public void detailShowsTheManuscriptAndItsAuditTrail() {
        HomePageActivity home = home(VILLAGE_STAFF);
        write(home, "看详情的文稿", "<p>详情</p>", false);
        MyArticleDetailActivity detail = detail(home, "看详情的文稿");
        // The author line joins the village and the submitter's name after 提交人：.
        assertEquals("提交人：东湖村 吴村干", text(detail, R.id.tvAuthor));
        assertTrue(shows(detail, "乡村振兴"));
        waitUntil(() -> shows(detail, "等待乡镇审核"));                 // with the town now
        assertFalse(detail.findViewById(R.id.llRight).isShown());        // shared only once published

        approve("看详情的文稿");
        // After approval, the detail is reopened from a new home screen. The trail then shows the
        // town's pass and its reviewer, and the share area llRight appears.
        MyArticleDetailActivity after = detail(home(VILLAGE_STAFF), "看详情的文稿");
        waitUntil(() -> shows(after, "乡镇审核通过"));
        assertTrue(shows(after, "审核人:刘镇管"));
        assertFalse(shows(after, "等待乡镇审核"));
        assertTrue(after.findViewById(R.id.llRight).isShown());
    }
}

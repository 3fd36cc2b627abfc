/*
 * Follows one information item through its roles: a reporter files it through the form, a town
 * handler returns or handles it, and a city admin scores the handled record. Each step signs in by
 * phone through OpinionTest's steps and then moves through list rows, the detail screen and
 * dialogs. Checks wait on the detail title, list text or a toast, because every screen fills in
 * only after the server answers.
 */
package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.BuChongActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalDetailListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.OpinionReviewDetailActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A new item, its detail with its handling trail and follow-up posts, supplements and scores. */
public class DetailTest extends OpinionTest {

    /**
     * The title view is empty until the item has loaded, so waiting for it makes later reads of
     * the detail reliable.
     */
    static OpinionReviewDetailActivity detail(String title) {
        OpinionReviewDetailActivity d = opened(OpinionReviewDetailActivity.class);
        waitUntil(() -> title.equals(text(d, R.id.tv_opinion_detail_title)));
        return d;
    }

    /**
     * Opens the reporter's own list and then the row with this title.
     */
    static OpinionReviewDetailActivity myDetail(String phone, String title) {
        row(myItems(phone), R.id.recycler, title).performClick();
        return detail(title);
    }

    @Test
    public void anItemReportedWithAPictureIsListedAndShownWithItsTrailAndTakesFollowUps() throws Exception {
        click(myItems("13800000007"), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        fill(form, "井盖缺失", "非常紧急");
        // One attached picture, which the detail then lists as its single image.
        attach(form, R.id.recycler);
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);
        assertEquals("提交成功", toast());

        View row = row(myItems("13800000007"), R.id.recycler, "井盖缺失");
        // A new item waits on the town and can still be edited.
        assertEquals("待东湖镇处理", text(row, R.id.tv_lyric_noReport));
        assertTrue(row.findViewById(R.id.tvEdit).isShown());
        row.performClick();
        OpinionReviewDetailActivity d = detail("井盖缺失");
        assertEquals("非常紧急", text(d, R.id.tv_opinion_detail_veryState));
        assertEquals("井盖缺失，详见现场", text(d, R.id.tv_opinion_webView_content));
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.ord_rlv_images)).getAdapter().getItemCount());
        row(d, R.id.ord_rlv_audit_record, "待东湖镇处理");
        row(d, R.id.recyclerButton, "应对情况").performClick();
        assertFalse(d.findViewById(R.id.btn_commit).isEnabled()); // a remark is needed too
        type(d, R.id.et_manuscript_review_comments, "已设置警示牌");
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);
        // The follow-up remark then appears in the item's recyclerTake list.
        row(myDetail("13800000007", "井盖缺失"), R.id.recyclerTake, "已设置警示牌");
    }

    @Test
    public void aReturnedItemIsSupplementedAndGoesBackToTheTown() {
        report("13800000007", "噪音扰民", "一般紧急");
        // The town handler returns the item with a remark asking for more detail.
        handled(task(toHandle("13800000005"), "噪音扰民", "噪音扰民"), "驳回", "请补充地点");

        OpinionReviewDetailActivity d = myDetail("13800000007", "噪音扰民");
        row(d, R.id.ord_rlv_audit_record, "东湖镇已驳回");
        row(d, R.id.ord_rlv_audit_record, "处理意见:请补充地点");
        // The 补充材料 link sits inside an audit record, not as a whole row, so seek finds it
        // directly.
        seek(d.findViewById(R.id.ord_rlv_audit_record), "补充材料").performClick();
        BuChongActivity add = opened(BuChongActivity.class);
        type(add, R.id.edit_new_lyric_content, "在村口广场");
        click(add, R.id.btn_lyric_report);
        waitUntil(add::isFinishing);
        assertEquals("补充成功", toast());

        // The supplemented item goes back into the town's list labelled 待东湖镇处理, and its trail
        // shows the added content.
        row(task(toHandle("13800000005"), "待东湖镇处理", "噪音扰民"), R.id.ord_rlv_audit_record, "补充内容：在村口广场");
    }

    @Test
    public void theCityAdminScoresAHandledRecordOnce() {
        report("13800000007", "违章搭建", "一般紧急");
        handled(task(toHandle("13800000005"), "违章搭建", "违章搭建"), "处理", "已拆除");

        menu(home("13800000001"), "信息统计");
        // The count on the 城东区 row opens the list of that area's items.
        row(opened(LyricTotalActivity.class), R.id.rlv_cityarea, "城东区").findViewById(R.id.tv_adapcontstat_count).performClick();
        LyricTotalDetailListActivity items = opened(LyricTotalDetailListActivity.class);
        row(items, R.id.rlv_city_article_list, "违章搭建").performClick();
        OpinionReviewDetailActivity d = detail("违章搭建");
        seek(d.findViewById(R.id.ord_rlv_audit_record), "打分").performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        // num_et opens a second picker dialog. Waiting until the latest dialog changes shows that
        // it is open, and choosing 3 writes the value back into the score dialog's field.
        score.findViewById(R.id.num_et).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != score);
        row((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler), "3").performClick();
        assertEquals("3", text(score.getWindow().getDecorView(), R.id.num_et));
        score.findViewById(R.id.sureButton).performClick();
        waitUntil(() -> "评分成功".equals(toast()));
        assertNotNull(seek(d.findViewById(R.id.ord_rlv_audit_record), "3"));

        // Reopening the item and confirming on the 3分 entry again only gets 已评分, so a record takes
        // one score.
        row(items, R.id.rlv_city_article_list, "违章搭建").performClick();
        seek(row(detail("违章搭建"), R.id.ord_rlv_audit_record, "3分"), "3分").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureButton).performClick();
        waitUntil(() -> "已评分".equals(toast()));
    }
}

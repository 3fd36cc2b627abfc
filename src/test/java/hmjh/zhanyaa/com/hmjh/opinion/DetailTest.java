package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.BuChongActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalDetailListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.NewLyricReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.OpinionReviewDetailActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J34–J36: an item's detail with its handling trail, follow-up posts, supplements and scores. */
public class DetailTest extends OpinionTest {

    static OpinionReviewDetailActivity detail(String title) {
        OpinionReviewDetailActivity d = opened(OpinionReviewDetailActivity.class);
        waitUntil(() -> title.contentEquals(((TextView) d.findViewById(R.id.tv_opinion_detail_title)).getText()));
        return d;
    }

    static OpinionReviewDetailActivity myDetail(String phone, String title) {
        row(myItems(phone), R.id.recycler, title).performClick();
        return detail(title);
    }

    @Test
    public void theReporterSeesTheItemWithItsTrailAndPostsWhatWasDone() throws Exception {
        click(myItems("13800000007"), R.id.title_right_ll);
        NewLyricReportActivity form = opened(NewLyricReportActivity.class);
        fill(form, "井盖缺失", "一般紧急");
        attach(form, R.id.recycler);
        click(form, R.id.btn_lyric_report);
        waitUntil(form::isFinishing);

        OpinionReviewDetailActivity d = myDetail("13800000007", "井盖缺失");
        assertEquals("一般紧急", ((TextView) d.findViewById(R.id.tv_opinion_detail_veryState)).getText().toString());
        assertEquals("井盖缺失，详见现场", ((TextView) d.findViewById(R.id.tv_opinion_webView_content)).getText().toString());
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.ord_rlv_images)).getAdapter().getItemCount());
        assertNotNull(find(d.findViewById(R.id.ord_rlv_audit_record), "待东湖镇处理"));

        row(d, R.id.recyclerButton, "应对情况").performClick();
        type(d, R.id.et_manuscript_review_comments, "已设置警示牌");
        click(d, R.id.btn_commit);
        waitUntil(d::isFinishing);
        OpinionReviewDetailActivity again = myDetail("13800000007", "井盖缺失");
        assertTrue(again.findViewById(R.id.clTake).isShown());
        assertNotNull(find(again.findViewById(R.id.recyclerTake), "已设置警示牌"));
    }

    @Test
    public void aReturnedItemIsSupplementedByTheReporterAndGoesBackToTheTown() {
        report("13800000007", "噪音扰民", "一般紧急");
        handled(task(toHandle("13800000005"), "噪音扰民", "噪音扰民"), "驳回", "请补充地点");

        OpinionReviewDetailActivity d = myDetail("13800000007", "噪音扰民");
        assertNotNull(find(d.findViewById(R.id.ord_rlv_audit_record), "东湖镇已驳回"));
        assertNotNull(find(d.findViewById(R.id.ord_rlv_audit_record), "处理意见:请补充地点"));
        find(d.findViewById(R.id.ord_rlv_audit_record), "补充材料").performClick();
        BuChongActivity add = opened(BuChongActivity.class);
        type(add, R.id.edit_new_lyric_content, "在村口广场");
        click(add, R.id.btn_lyric_report);
        waitUntil(add::isFinishing);
        assertEquals("补充成功", toast());

        assertNotNull(find(task(toHandle("13800000005"), "待东湖镇处理", "噪音扰民").findViewById(R.id.ord_rlv_audit_record), "补充内容：在村口广场"));
    }

    @Test
    public void theCityAdminScoresAHandledRecordOnce() {
        report("13800000007", "违章搭建", "一般紧急");
        handled(task(toHandle("13800000005"), "违章搭建", "违章搭建"), "处理", "已拆除");

        menu(home("13800000001"), "信息统计");
        LyricTotalActivity total = opened(LyricTotalActivity.class);
        row(total, R.id.rlv_cityarea, "城东区").findViewById(R.id.tv_adapcontstat_count).performClick();
        LyricTotalDetailListActivity items = opened(LyricTotalDetailListActivity.class);
        row(items, R.id.rlv_city_article_list, "违章搭建").performClick();
        OpinionReviewDetailActivity d = detail("违章搭建");
        TextView score = find(d.findViewById(R.id.ord_rlv_audit_record), "打分");
        score.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.num_et).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog scores = ShadowDialog.getLatestDialog();
        tap(scores.getWindow().getDecorView(), "3");
        assertEquals("3", ((TextView) dialog.findViewById(R.id.num_et)).getText().toString());
        dialog.findViewById(R.id.sureButton).performClick();
        waitUntil(() -> "评分成功".equals(toast()));
        assertEquals("3", score.getText().toString());

        row(items, R.id.rlv_city_article_list, "违章搭建").performClick();
        assertNotNull(find(detail("违章搭建").findViewById(R.id.ord_rlv_audit_record), "3分"));
    }
}

/*
 * Drives the daily-report screens through AreaTest's helpers, picking each user by phone number.
 * daily() opens the list; form() opens a new item and fills it in; send() and submit() choose the
 * nature and submit through a dialog. report() chains these for one positive item, and day() opens
 * one day's detail from the list. The tests cover two items filed as one day row, a day's items
 * and audit records, a return and its supplement, and the checks a form makes before it submits.
 */
package hmjh.zhanyaa.com.hmjh.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.DayReportDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.NewDailyReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.article.llPublicDailyReportActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.PublicOpinionReviewDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.audit_bohui_fujia;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;

/** Daily reports (日常上报): submit items, browse by day and area, a day's items and audit trail, supplement a return. */
public class DailyReportTest extends AreaTest {

    /**
     * Opens 日常上报 from this user's home menu and returns the list screen that opens.
     */
    static llPublicDailyReportActivity daily(String phone) {
        menu(home(phone), "日常上报");
        return opened(llPublicDailyReportActivity.class);
    }

    /** The list's 「+」: a new form with the item's title and content typed in. */
    static NewDailyReportActivity form(llPublicDailyReportActivity list, String title) {
        click(list, R.id.title_right_ll);
        NewDailyReportActivity f = opened(NewDailyReportActivity.class);
        type(f, R.id.edit_new_lyric_title, title);
        // The content is the title plus "，详见附件". A day's detail row is later found by that text,
        // e.g. "文明城市创建推进会召开，详见附件".
        type(f, R.id.edit_new_lyric_content, title + "，详见附件");
        return f;
    }

    /** Picks the nature (性质分类) and submits with the dialog's choice; the form closes. */
    static void submit(NewDailyReportActivity f, String nature, String choice) {
        // Unlike send(), this also asserts the form is closing. The validation test uses send()
        // because the form must stay open there.
        send(f, nature, choice);
        assertTrue(f.isFinishing());
    }

    /** Picks the nature (性质分类), if one is given, and submits with the dialog's choice. */
    static void send(NewDailyReportActivity f, String nature, String choice) {
        // A null nature leaves the field as it is: either unset on purpose, or already picked
        // earlier in the test.
        if (nature != null) {
            click(f, R.id.tvXinZhiFenLei);
            pick(nature);
        }
        click(f, R.id.btn_lyric_report);
        // "保存并退出" closes the form; "保存并继续上报" opens a fresh form for the next item.
        tapInDialog(choice);
    }

    /** Submits a positive item as this user under this day's title; back on the list. */
    static llPublicDailyReportActivity report(String phone, String todayTitle, String title) {
        llPublicDailyReportActivity list = daily(phone);
        NewDailyReportActivity f = form(list, title);
        type(f, R.id.edit_new_lyric_today_title, todayTitle);
        submit(f, "正面", "保存并退出");
        // Waits for the success toast before leaving, so the list is not reopened ahead of the
        // save.
        waitUntil(() -> "提交成功".equals(toast()));
        back(list);
        return list;
    }

    static DayReportDetailActivity day(llPublicDailyReportActivity list, String todayTitle) {
        row(list, R.id.recycler, todayTitle).performClick();
        DayReportDetailActivity d = opened(DayReportDetailActivity.class);
        // Only checks that the detail also shows the day's title.
        row(d, R.id.recycler, todayTitle);
        return d;
    }

    @Test
    public void twoItemsOfADayAreSubmittedAndListedAsOneRowOfTheAreaAndDay() throws Exception {
        llPublicDailyReportActivity list = daily("13800000004");
        NewDailyReportActivity f = form(list, "河道垃圾堆积");
        type(f, R.id.edit_new_lyric_today_title, "城东区今日舆情");
        // A negative item needs a field as well as a nature, so both are picked here.
        type(f, R.id.editComeFromUrl, "http://news.example.com/a?id=1");
        click(f, R.id.tvXinZhiFenLei);
        pick("负面");
        click(f, R.id.tvYuQingFenLei);
        pick("环境保护");
        attach(f, R.id.recycler);
        // Nature is null because it was already picked above.
        submit(f, null, "保存并继续上报");
        waitUntil(() -> "提交成功".equals(toast()));

        NewDailyReportActivity next = opened(NewDailyReportActivity.class);
        assertEquals("城东区今日舆情", text(next, R.id.edit_new_lyric_today_title)); // kept for the next item
        type(next, R.id.edit_new_lyric_title, "垃圾分类进小区");
        type(next, R.id.edit_new_lyric_content, "居民参与度高");
        submit(next, "正面", "保存并退出");
        waitUntil(() -> "提交成功".equals(toast()));

        back(list);
        View row = row(list, R.id.recycler, "城东区今日舆情");
        // The row's title is today's date in the app's format, so the test assumes both
        // submissions happen on the day it runs.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(row, R.id.tvTitle));
        assertEquals("城东区上报", text(row, R.id.TitleArea));
        // Both items share one title and area, so the list holds a single day row.
        assertEquals(1, data(list, R.id.recycler).size());
    }

    @Test
    public void aDayShowsItsItemsAndTheirAuditRecords() {
        DayReportDetailActivity d = day(report("13800000003", "区委宣传部日报", "文明城市创建推进会召开"), "区委宣传部日报");
        View item = row(d, R.id.recycler, "文明城市创建推进会召开，详见附件");
        assertEquals("王区管", text(item, R.id.tv_detial_author));
        assertEquals("性质分类：正面", text(item, R.id.tv_opinion_webView_content_XinZhifenlei));
        row(d, R.id.ord_rlv_audit_record, "文明城市创建推进会召开：待金华市处理");
        // User 13800000001 is the city account that handles returns in the next test.
        row(daily("13800000001"), R.id.recycler, "区委宣传部日报"); // the city above sees the day too
    }

    @Test
    public void aReturnedItemIsSupplementedAndGoesBackToTheCity() throws Exception {
        report("13800000004", "执法局日报", "占道经营整治");
        // The city account returns the item with a comment from 信息处理.
        menu(home("13800000001"), "信息处理");
        row(opened(PublicOpinionReviewActivity.class), R.id.recycler, "占道经营整治").performClick();
        PublicOpinionReviewDetailActivity h = opened(PublicOpinionReviewDetailActivity.class);
        waitUntil(() -> "占道经营整治".equals(text(h, R.id.tv_opinion_detail_title)));
        click(h, R.id.chooseButtonLL);
        pick("驳回");
        type(h, R.id.et_manuscript_review_comments, "请补充整治前后照片");
        click(h, R.id.btn_commit);
        waitUntil(h::isFinishing);

        // Back as the reporter: the day's audit trail shows the return and the city's comment.
        View returned = row(day(daily("13800000004"), "执法局日报"), R.id.ord_rlv_audit_record, "占道经营整治：金华市已驳回");
        assertNotNull(find(returned, "处理意见:请补充整治前后照片"));
        find(returned, "补充材料").performClick();
        audit_bohui_fujia add = opened(audit_bohui_fujia.class);
        // Submit is disabled until the supplement has content.
        assertFalse(add.findViewById(R.id.btn_lyric_report).isEnabled());
        attach(add, R.id.recycler);
        assertEquals(2, data(add, R.id.recycler).size()); // the photo, then the add tile; the form stays
        type(add, R.id.edit_new_lyric_content, "已补充整治前后照片");
        click(add, R.id.btn_lyric_report);
        waitUntil(add::isFinishing);
        assertEquals("补充成功", toast());

        DayReportDetailActivity again = day(daily("13800000004"), "执法局日报");
        // After the supplement, the returned record carries the supplement text, and a new record
        // shows the item waiting for the city again.
        assertNotNull(find(row(again, R.id.ord_rlv_audit_record, "占道经营整治：金华市已驳回"), "补充内容：已补充整治前后照片"));
        row(again, R.id.ord_rlv_audit_record, "占道经营整治：待金华市处理");
    }

    @Test
    public void anItemNeedsTodaysTitleANatureAndForANegativeOneAField() {
        llPublicDailyReportActivity list = daily("13800000002");
        NewDailyReportActivity f = form(list, "无今日标题的一条");
        send(f, "正面", "保存并退出");
        assertEquals("请输入今日标题", toast());
        assertFalse(f.isFinishing()); // the form stays open with what was typed
        f = form(list, "未选性质的一条");
        type(f, R.id.edit_new_lyric_today_title, "市网信办日报");
        send(f, null, "保存并退出");
        assertEquals("请进行性质分类", toast());
        assertFalse(f.isFinishing());
        f = form(list, "未选领域的一条");
        type(f, R.id.edit_new_lyric_today_title, "市网信办日报");
        send(f, "负面", "保存并退出");
        assertEquals("请进行领域分类", toast());
        assertFalse(f.isFinishing());
        assertFalse(form(list, "").findViewById(R.id.btn_lyric_report).isEnabled()); // a title and content are needed
        // Keeps the list's current data object, so the reload after back() can be told apart by
        // identity.
        Object shown = data(list, R.id.recycler);
        back(list);
        // != compares references, so this waits until the list has replaced its data with a new
        // object.
        waitUntil(() -> data(list, R.id.recycler) != shown);
        assertFalse(listed(list, R.id.recycler, "市网信办日报"));
    }
}

/*
 * Notice tests. The unread count that sign-in stores in the user info drives the badges on the
 * home page and on the 通知公告 menu entry. Reading one notice clears that row's unread mark, other
 * notices stay unread, and returning to home lowers the count from 3 to 2. The second test starts
 * `DeeplinkActivity1` with two VIEW URIs: the one without `noticeId` opens nothing, and the one
 * with it opens that notice's detail.
 */
package hmjh.zhanyaa.com.hmjh.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao.TongZhiGongGaoActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao.TongZhiGongGaoDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.talk.DeeplinkActivity1;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Notices, their unread badges, and the push deep link. */
public class NoticeTest extends AreaTest {

    @Test
    public void readingANoticeClearsItsUnreadMarkAndLowersTheCount() {
        HomePageActivity home = home("13800000002");
        // The count arrives asynchronously after sign-in, so the badges are checked only after the
        // stored value reaches 3.
        waitUntil(() -> home.getUserInfoInt("readStatus") == 3); // the unread count the sign-in asked for
        back(home);
        // `R.id.data` is a badge on the home page that shows the same count as text; `tvValueNum`
        // is the menu entry's badge.
        assertEquals("3", text(home, R.id.data));
        menu(home, "通知公告");
        assertEquals("3", text(home, R.id.tvValueNum));
        TongZhiGongGaoActivity list = opened(TongZhiGongGaoActivity.class);
        View row = row(list, R.id.recycler, "微信群数据填报说明");
        // A visible `tishixinxi` view marks a notice as unread.
        assertTrue(row.findViewById(R.id.tishixinxi).isShown());
        // Publishing and the readers' list are offered to no user that reaches this screen
        assertFalse(list.findViewById(R.id.title_right_ll).isShown());
        assertFalse(row.findViewById(R.id.read_qingkuang).isShown());

        // The tap goes to `llcontents` inside the row, not to the row itself.
        row.findViewById(R.id.llcontents).performClick();
        TongZhiGongGaoDetailActivity d = opened(TongZhiGongGaoDetailActivity.class);
        waitUntil(() -> "微信群数据填报说明".equals(text(d, R.id.tv_opinion_detail_title)));
        assertEquals("市网信办", text(d, R.id.tv_opinion_detail_authorName));
        assertTrue(d.findViewById(R.id.ll_listImage).isShown());

        back(list);
        // The list reloads on return, so this waits until the read notice loses its mark. The
        // other notice keeps its mark.
        waitUntil(() -> !row(list, R.id.recycler, "微信群数据填报说明").findViewById(R.id.tishixinxi).isShown());
        assertTrue(row(list, R.id.recycler, "年度优秀文稿评选通知").findViewById(R.id.tishixinxi).isShown());
        back(home); // 我的 asks for the count again
        // The count asked for again drops by exactly the one notice that was read.
        waitUntil(() -> home.getUserInfoInt("readStatus") == 2);
    }

    @Test
    public void thePushDeepLinkOpensTheNotice() {
        signIn("13800000007");
        Robolectric.buildActivity(DeeplinkActivity1.class, new Intent(Intent.ACTION_VIEW, Uri.parse("hmjh://notice?type=1"))).setup(); // no notice: nothing opens
        Robolectric.buildActivity(DeeplinkActivity1.class, new Intent(Intent.ACTION_VIEW, Uri.parse("hmjh://notice?type=1&noticeId=3"))).setup();
        TongZhiGongGaoDetailActivity d = opened(TongZhiGongGaoDetailActivity.class);
        waitUntil(() -> "年度优秀文稿评选通知".equals(text(d, R.id.tv_opinion_detail_title)));
    }
}

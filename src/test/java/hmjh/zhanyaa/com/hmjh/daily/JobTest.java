/*
 * Job-posting tests. `jobs` signs in, waits for the featured tab's banner pager to have a second
 * child, taps it and returns the list. The tests check row fields and that the delete control
 * depends on the account, keyword search through the keyboard's search action, the detail's pay,
 * company, contact and tag lists, and a city admin's delete surviving a reload.
 */
package hmjh.zhanyaa.com.hmjh.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.youth.banner.Banner;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.job.JobDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.job.JobListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.job.JobSearchActivity;
import org.junit.Test;

/** Job postings, reached from the home tab's 人才招聘 banner. */
public class JobTest extends AreaTest {

    /** Signs in and taps the featured tab's second banner, 人才招聘. */
    static JobListActivity jobs(String phone) {
        Activity home = home(phone);
        // `banner(home)` is null until the `Banner` is laid out. More than one child makes sure
        // index 1 exists before it is tapped.
        waitUntil(() -> banner(home) != null && banner(home).getChildCount() > 1);
        banner(home).getChildAt(1).performClick();
        return opened(JobListActivity.class);
    }

    static ViewPager banner(Activity a) {
        Banner b = first(a.getWindow().getDecorView(), Banner.class);
        // The pager is the `Banner`'s first child. Null means the banner is not in the view tree
        // yet.
        return b == null ? null : (ViewPager) b.getChildAt(0);
    }

    @Test
    public void postingsAreListedAndSearched() {
        JobListActivity list = jobs("13800000007");
        View row = row(list, R.id.recycler, "农村电商运营");
        // Each string must appear somewhere in the row, and the string itself is used as the
        // assertion message.
        for (String s : new String[]{"东湖农业合作社", "4000-6000", "1年以上", "招聘3人"}) assertNotNull(s, find(row, s));
        assertFalse(row.findViewById(R.id.deleteTv).isShown()); // only userType 1 deletes

        click(list, R.id.searchLL);
        JobSearchActivity search = opened(JobSearchActivity.class);
        // The search screen shows this prompt as soon as it opens, before anything is typed.
        assertEquals("请输入关键字", toast());
        TextView key = search.findViewById(R.id.edtSearch);
        key.setText("民宿");
        // Calls the editor action directly with `IME_ACTION_SEARCH`, as pressing the keyboard's
        // search key would.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(search, R.id.recycler, "乡村民宿管家");
        // `listed` checks the adapter data, so this also rules out a match scrolled off screen.
        assertFalse(listed(search, R.id.recycler, "农村电商运营"));
    }

    @Test
    public void aPostingShowsPayCompanyContactAndTags() {
        row(jobs("13800000004"), R.id.recycler, "乡村民宿管家").performClick();
        JobDetailActivity d = opened(JobDetailActivity.class);
        waitUntil(() -> "乡村民宿管家".equals(text(d, R.id.tvName)));
        assertEquals("3500-5000", text(d, R.id.tvDate));
        assertEquals("青山民宿", text(d, R.id.tvArea));
        assertEquals("许店长  0579-80000002", text(d, R.id.tvTelephoe));
        assertNotNull(find(d.findViewById(R.id.tagRecyclerView), "带薪年假"));
        assertNotNull(find(d.findViewById(R.id.tagRecyclerView2), "18-45岁"));
    }

    @Test
    public void theCityAdminDeletesAPosting() {
        JobListActivity list = jobs("13800000001");
        View del = row(list, R.id.recycler, "村级网格员").findViewById(R.id.deleteTv);
        // This account sees the delete control that the ordinary account in the first test did
        // not.
        assertTrue(del.isShown());
        del.performClick();
        tapInDialog("删除");
        waitUntil(() -> !listed(list, R.id.recycler, "村级网格员"));
        assertEquals("删除成功", toast());
        // The deleted row is gone from the adapter. The reload after `back` shows the server
        // agrees, while other postings remain.
        Object shown = data(list, R.id.recycler);
        back(list); // the list reloads: the server no longer has it
        waitUntil(() -> data(list, R.id.recycler) != shown);
        assertFalse(listed(list, R.id.recycler, "村级网格员"));
        assertTrue(listed(list, R.id.recycler, "乡村民宿管家"));
    }
}

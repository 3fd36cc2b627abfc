package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.MyIntegraRecordlActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.MyIntegralActivity;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J57 my points, J58 points history: the ledger is fed by the app's own information report (2 points). */
public class PointsTest extends PeopleAppTest {

    static MyIntegralActivity myPoints(HomePageActivity home, String score) {
        menu(home, "我的积分");
        MyIntegralActivity points = opened(MyIntegralActivity.class);
        waitUntil(() -> score.equals(text(points.getWindow().getDecorView(), R.id.my_integral_value)));
        return points;
    }

    @Test
    public void myPointsShowWhatTheReportEarned() {
        HomePageActivity home = home("13800000006");
        myPoints(home, "0");
        report(home, "积水");
        MyIntegralActivity points = myPoints(home, "2");
        assertEquals("2积分", text(points.getWindow().getDecorView(), R.id.tvGetJiFen));
    }

    @Test
    public void historyListsTheReportAndFiltersByPeriod() {
        HomePageActivity home = home("13800000008");
        report(home, "路灯损坏");
        click(myPoints(home, "2"), R.id.my_integral_record);
        MyIntegraRecordlActivity history = opened(MyIntegraRecordlActivity.class);
        View row = row(history, "上报信息：路灯损坏");
        assertEquals("+2", text(row, R.id.record_add_num));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        click(history, R.id.tv_citysta_timetitle);  // the first year offered, 2018, has no points
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView years = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        years.scrollToPosition(years.getAdapter().getItemCount() - 1);
        dialogButton("2018年");
        waitUntil(() -> find(history.getWindow().getDecorView(), "上报信息：路灯损坏") == null);
        click(history, R.id.tv_citysta_timetitle);  // this year has them again
        dialogButton(year + "年");
        assertEquals(year + "年", text(history.getWindow().getDecorView(), R.id.tv_citysta_timetitle));
        assertNotNull(row(history, "上报信息：路灯损坏"));
    }
}

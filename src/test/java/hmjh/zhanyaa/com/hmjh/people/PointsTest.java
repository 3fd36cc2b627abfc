/*
 * Checks 我的积分 (my points), its history and the points statistics, where points come only from
 * reports filed through PeopleAppTest.report, at 2 points each. myPoints waits until the shown
 * total reaches the expected score. pick2018 moves the period to 2018, a year with no points, so
 * the tests can compare the current year's figures with that empty period.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.*;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** My points, history, statistics: the server's ledger is fed by the app's information reports (2 points). */
public class PointsTest extends PeopleAppTest {

    static MyIntegralActivity myPoints(HomePageActivity home, String score) {
        menu(home, "我的积分");
        MyIntegralActivity points = opened(MyIntegralActivity.class);
        // Waiting on the value, rather than reading it once, gives the points from a just-filed
        // report time to arrive before the screen is checked.
        waitUntil(() -> score.equals(text(points, R.id.my_integral_value)));
        return points;
    }

    @Test
    public void myPointsShowWhatAReportEarned() {
        HomePageActivity home = home("13800000002");
        myPoints(home, "0");
        report(home, "积水");
        // One report raises the total from 0 to 2, and the earned figure reads 2积分.
        assertEquals("2积分", text(myPoints(home, "2"), R.id.tvGetJiFen));  // today
    }

    /** Picks 2018, the first year the period dialog offers. */
    static void pick2018(Activity screen) {
        click(screen, R.id.tv_citysta_timetitle);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // 2018 sits at the end of the year list, so scrolling there puts its row into the view
        // tree where dialogButton can find its text.
        RecyclerView years = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        years.scrollToPosition(years.getAdapter().getItemCount() - 1);
        dialogButton("2018年");
    }

    @Test
    public void historyListsTheReportForItsPeriod() {
        HomePageActivity home = home("13800000009");
        report(home, "路灯损坏");
        click(myPoints(home, "2"), R.id.my_integral_record);
        MyIntegraRecordlActivity history = opened(MyIntegraRecordlActivity.class);
        // A history entry is titled 上报信息：plus the report's title and shows +2.
        assertEquals("+2", text(row(history, "上报信息：路灯损坏"), R.id.record_add_num));
        pick2018(history);  // the first year offered, which has none
        waitUntil(() -> !shows(history, "上报信息：路灯损坏"));
        click(history, R.id.tv_citysta_timetitle);
        // Picking the current year from the same dialog brings the entry back, so the history
        // follows the chosen period.
        dialogButton(Calendar.getInstance().get(Calendar.YEAR) + "年");
        row(history, "上报信息：路灯损坏");
    }

    @Test
    public void statisticsDrillDownFromAreaToUnitToPerson() {
        report(home("13800000004"), "井盖缺失");  // 赵区干 of 城东区综合执法局
        menu(home("13800000001"), "积分统计");
        IntegralTotalActivity areas = opened(IntegralTotalActivity.class);
        // In the city view 城东区 holds the 2 points and 城西区 none. The unit and person levels below
        // repeat the 2 for the reporter's unit and the reporter, and show 0 for another unit.
        View east = row(areas, "城东区");
        assertEquals("2", text(east, R.id.tvCount));
        assertEquals("0", text(row(areas, "城西区"), R.id.tvCount));
        east.findViewById(R.id.llLookUnit).performClick();
        IntegralDeptTotalActivity units = opened(IntegralDeptTotalActivity.class);
        View unit = row(units, "城东区综合执法局");
        assertEquals("2", text(unit, R.id.tv_citysta_rank));
        assertEquals("0", text(row(units, "城东区委宣传部"), R.id.tv_citysta_rank));
        unit.findViewById(R.id.linear_person_rank).performClick();
        assertEquals("2", text(row(opened(IntegralPersonTotalActivity.class), "赵区干"), R.id.tv_adapt_global_name));

        pick2018(areas);  // no points then: the units and people follow the period
        // The district total drops to 0 for 2018. Reopening the unit and person screens from it
        // shows 0 as well, so the chosen period carries down the drill-down.
        waitUntil(() -> "0".equals(text(row(areas, "城东区"), R.id.tvCount)));
        row(areas, "城东区").findViewById(R.id.llLookUnit).performClick();
        View then = row(opened(IntegralDeptTotalActivity.class), "城东区综合执法局");
        assertEquals("0", text(then, R.id.tv_citysta_rank));
        then.findViewById(R.id.linear_person_rank).performClick();
        assertEquals("0", text(row(opened(IntegralPersonTotalActivity.class), "赵区干"), R.id.tv_adapt_global_name));
    }
}

package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.IntegralDeptTotalActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.IntegralPersonTotalActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.jifen.IntegralTotalActivity;
import org.junit.Test;

/** J59: the city admin's points statistics, area → unit → person, summed by the server from the ledger. */
public class PointsStatisticsTest extends PeopleAppTest {

    @Test
    public void drillsDownFromAreaToUnitToPerson() {
        report(home("13800000004"), "井盖缺失");  // 赵区干, 城东区综合执法局
        HomePageActivity admin = home("13800000001");
        menu(admin, "积分统计");
        IntegralTotalActivity areas = opened(IntegralTotalActivity.class);
        View east = row(areas, "城东区");
        assertEquals("2", text(east, R.id.tvCount));
        assertEquals("0", text(row(areas, "城西区"), R.id.tvCount));

        east.findViewById(R.id.llLookUnit).performClick();
        IntegralDeptTotalActivity units = opened(IntegralDeptTotalActivity.class);
        View unit = row(units, "城东区综合执法局");
        assertEquals("2", text(unit, R.id.tv_citysta_rank));
        assertEquals("0", text(row(units, "城东区委宣传部"), R.id.tv_citysta_rank));

        unit.findViewById(R.id.linear_person_rank).performClick();
        IntegralPersonTotalActivity people = opened(IntegralPersonTotalActivity.class);
        assertEquals("2", text(row(people, "赵区干"), R.id.tv_adapt_global_name));
    }
}

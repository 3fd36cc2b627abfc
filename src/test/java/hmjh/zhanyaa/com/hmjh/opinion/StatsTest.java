/*
 * Checks the 信息统计 (information statistics) screens against items seeded in the test. The city view
 * counts every item and gives per-district totals, and drilling down goes district, towns, people,
 * then one person's items. The stats helper opens the screen for one account and waits until its
 * headline count matches, so later assertions read loaded data. The same seeded items are then
 * viewed from a district account and a town account, whose totals cover only their own area.
 */
package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalDetailListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyriclAreaListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyriclPersonListActivity;
import org.junit.Test;

/** Information statistics computed from the stored items, for city, county and town, with drill-down. */
public class StatsTest extends OpinionTest {

    /**
     * Opens statistics from the home menu and blocks until the headline count reads total. Because
     * the caller passes the expected number, a wrong count shows up as a waitUntil that never
     * succeeds.
     */
    static LyricTotalActivity stats(String phone, String total) {
        menu(home(phone), "信息统计");
        LyricTotalActivity s = opened(LyricTotalActivity.class);
        waitUntil(() -> total.equals(text(s, R.id.tv_citysta_article_count)));
        return s;
    }

    @Test
    public void countsFollowTheStoredItemsDownToAreasUnitsPeopleAndItems() {
        // Four items are seeded, and only the first is handled. The counts below put three of them
        // under 东湖镇 and one elsewhere in 城东区.
        report("13800000007", "秸秆焚烧", "一般紧急");
        report("13800000007", "违规养殖", "一般紧急");
        report("13800000006", "集市拥堵", "一般紧急");
        report("13800000004", "执法车辆违停", "一般紧急");
        handled(task(toHandle("13800000005"), "秸秆焚烧", "秸秆焚烧"), "处理", "已制止");

        LyricTotalActivity city = stats("13800000001", "4");
        // share_count reads 1, matching the one handled item.
        assertEquals("1", text(city, R.id.tv_citysta_share_count));
        // 城东区 holds all 4 items, with 1 handled (tv_takeNum), while 城西区 has none.
        View east = row(city, R.id.rlv_cityarea, "城东区");
        assertEquals("4", text(east, R.id.tv_adapcontstat_count));
        assertEquals("1", text(east, R.id.tv_takeNum));
        assertEquals("0", text(row(city, R.id.rlv_cityarea, "城西区"), R.id.tv_adapcontstat_count));
        east.findViewById(R.id.tv_adapcontstat_name).performClick();
        LyriclAreaListActivity towns = opened(LyriclAreaListActivity.class);
        View town = row(towns, R.id.rlv_cityarea, "东湖镇");
        assertEquals("3", text(town, R.id.tv_clickcount));
        // One person in the town reported 2 of its 3 items. Their item list marks the handled one
        // 处理 and the other 未处理, and leaves out the item another account reported.
        town.findViewById(R.id.ll_out_item).performClick();
        View person = row(opened(LyriclPersonListActivity.class), R.id.rlv_cityarea, "吴村干");
        assertEquals("2", text(person, R.id.tv_adapter_statisitc_area));
        person.findViewById(R.id.tv_adapter_statisitc_area).performClick();
        LyricTotalDetailListActivity items = opened(LyricTotalDetailListActivity.class);
        assertEquals("处理", text(row(items, R.id.rlv_city_article_list, "秸秆焚烧"), R.id.item_txt_is_take_article_list));
        assertEquals("未处理", text(row(items, R.id.rlv_city_article_list, "违规养殖"), R.id.item_txt_is_take_article_list));
        assertNull(seek(items.findViewById(R.id.rlv_city_article_list), "集市拥堵"));

        // A district account sees the same total of 4. Switching to the unit view lists the
        // district enforcement bureau with the 1 item reported outside the town.
        LyricTotalActivity county = stats("13800000003", "4");
        row(county, R.id.rlv_cityarea, "东湖镇");
        click(county, R.id.tv_city_unit);
        View unit = row(county, R.id.rlv_cityarea, "城东区综合执法局");
        waitUntil(() -> "1".equals(text(unit, R.id.tv_adapcontstat_count)));

        // A town account sees only its own 3 items, split by village: 东湖村 has 2 and 柳塘村 none.
        LyricTotalActivity own = stats("13800000005", "3");
        assertEquals("2", text(row(own, R.id.rlv_cityarea, "东湖村"), R.id.tv_adapcontstat_count));
        assertEquals("0", text(row(own, R.id.rlv_cityarea, "柳塘村"), R.id.tv_adapcontstat_count));
    }
}

package hmjh.zhanyaa.com.hmjh.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyricTotalDetailListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyriclAreaListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.publicOpinion.LyriclPersonListActivity;
import org.junit.Test;

/** J40: information statistics computed from the stored items, with drill-down. */
public class StatsTest extends OpinionTest {

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    static void waitText(Activity a, int id, String s) { waitUntil(() -> s.equals(text(a.getWindow().getDecorView(), id))); }

    @Test
    public void countsFollowTheStoredItemsForCityCountyAndTownWithDrillDown() {
        report("13800000007", "秸秆焚烧", "一般紧急");
        report("13800000007", "违规养殖", "一般紧急");
        report("13800000006", "集市拥堵", "一般紧急");
        report("13800000004", "执法车辆违停", "一般紧急");
        handled(task(toHandle("13800000005"), "秸秆焚烧", "秸秆焚烧"), "处理", "已制止");

        menu(home("13800000001"), "信息统计");
        LyricTotalActivity city = opened(LyricTotalActivity.class);
        waitText(city, R.id.tv_citysta_article_count, "4");
        assertEquals("1", text(city.getWindow().getDecorView(), R.id.tv_citysta_share_count));
        View east = row(city, R.id.rlv_cityarea, "城东区");
        assertEquals("4", text(east, R.id.tv_adapcontstat_count));
        assertEquals("1", text(east, R.id.tv_takeNum));
        assertEquals("0", text(row(city, R.id.rlv_cityarea, "城西区"), R.id.tv_adapcontstat_count));

        east.findViewById(R.id.tv_adapcontstat_name).performClick();
        LyriclAreaListActivity towns = opened(LyriclAreaListActivity.class);
        waitText(towns, R.id.tv_article_count_city_area, "4");
        View town = row(towns, R.id.rlv_cityarea, "东湖镇");
        assertEquals("3", text(town, R.id.tv_clickcount));
        town.findViewById(R.id.ll_out_item).performClick();
        View person = row(opened(LyriclPersonListActivity.class), R.id.rlv_cityarea, "吴村干");
        assertEquals("2", text(person, R.id.tv_adapter_statisitc_area));
        person.findViewById(R.id.tv_adapter_statisitc_area).performClick();
        LyricTotalDetailListActivity items = opened(LyricTotalDetailListActivity.class);
        assertEquals("处理", text(row(items, R.id.rlv_city_article_list, "秸秆焚烧"), R.id.item_txt_is_take_article_list));
        assertEquals("未处理", text(row(items, R.id.rlv_city_article_list, "违规养殖"), R.id.item_txt_is_take_article_list));
        assertNull(find(items.findViewById(R.id.rlv_city_article_list), "集市拥堵"));

        menu(home("13800000003"), "信息统计");
        LyricTotalActivity county = opened(LyricTotalActivity.class);
        waitText(county, R.id.tv_citysta_article_count, "4");
        click(county, R.id.tv_city_unit);
        View unit = row(county, R.id.rlv_cityarea, "城东区综合执法局");
        waitUntil(() -> "1".equals(text(unit, R.id.tv_adapcontstat_count)));

        menu(home("13800000005"), "信息统计");
        LyricTotalActivity own = opened(LyricTotalActivity.class);
        waitText(own, R.id.tv_citysta_article_count, "3");
        assertEquals("2", text(row(own, R.id.rlv_cityarea, "东湖村"), R.id.tv_adapcontstat_count));
        assertEquals("0", text(row(own, R.id.rlv_cityarea, "柳塘村"), R.id.tv_adapcontstat_count));
    }
}

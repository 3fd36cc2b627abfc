/*
 * Checks the city admin's WeChat group statistics after one village has reported a group. It
 * covers counts of villages with and without groups, and district and town shares. It switches
 * between group counts and joined households, drills down from city to town to a village's group
 * list, and searches an area for a village with no groups.
 */
package hmjh.zhanyaa.com.hmjh.people;

import static org.junit.Assert.assertEquals;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.data.*;
import java.util.List;
import org.junit.Test;

/** The city admin's WeChat-group statistics of a group a village reported, with drill-down and area search. */
public class WeChatStatisticsTest extends PeopleAppTest {

    @Test
    public void drillsDownToTheVillagesGroupsAndSearchesAnArea() throws Exception {
        // This sets up one group covering 160 households with 300 members.
        villageGroup("13800000007", "东湖一群", "160", "300");  // 东湖村: 320 households
        menu(home("13800000001"), "微信群数据");
        WeChatDataActivity city = opened(WeChatDataActivity.class);
        waitUntil(() -> "1".equals(text(city, R.id.tvCCun)));  // villages with a group, and without, of 5
        assertEquals(List.of("4", "160"), List.of(text(city, R.id.tvUnCun), text(city, R.id.tvJCun)));
        View east = row(city, "城东区");
        // One of the district's three villages has a group, so the share is 1/3, shown as 33.3%.
        assertEquals(List.of("1", "33.3%"), List.of(text(east, R.id.tv_count), text(east, R.id.tv_percent)));
        click(city, R.id.tv_enter);  // 入群: households of 320 + 210 + 180
        waitUntil(() -> "160".equals(text(row(city, "城东区"), R.id.tv_count)));
        // 160 joined households out of 320 + 210 + 180 = 710 gives 0.2253, shown as 22.5%.
        assertEquals("22.5%", text(row(city, "城东区"), R.id.tv_percent));
        // tv_create switches the figures back to group counts, so the district row returns to 1.
        click(city, R.id.tv_create);
        waitUntil(() -> "1".equals(text(row(city, "城东区"), R.id.tv_count)));

        row(city, "城东区").performClick();
        TownDataActivity town = opened(TownDataActivity.class);
        waitUntil(() -> "1".equals(text(town, R.id.tv_donecount)));
        assertEquals("2", text(town, R.id.tv_uncount));
        // Town rows use two decimals: one of the town's two villages has a group, giving 50.00%.
        assertEquals("50.00%", text(row(town, "东湖镇"), R.id.tv_percent));
        row(town, "东湖镇").performClick();  // a town lists its villages' groups and households
        waitUntil(() -> shows(town, "柳塘村"));
        // At village level, tv_percent holds the household count, 160, not a percentage.
        assertEquals(List.of("1", "160"), List.of(text(row(town, "东湖村"), R.id.tv_count), text(row(town, "东湖村"), R.id.tv_percent)));
        row(town, "东湖村").performClick();
        DataListForCityActivity groups = opened(DataListForCityActivity.class);
        assertEquals("300", text(row(groups, "东湖一群"), R.id.tv_count2));

        click(town, R.id.go_search);
        DataSearchActivity search = opened(DataSearchActivity.class);
        search(search, R.id.search_edit, "柳塘");
        row(search, "金华市城东区东湖镇柳塘村").performClick();
        DataListForCityActivity none = opened(DataListForCityActivity.class);
        // The village from the search has no groups, so the list shows its empty view under the
        // village's name.
        waitUntil(() -> none.findViewById(R.id.ll_nothing).isShown());
        assertEquals("柳塘村", text(none, R.id.title_tv));
    }
}

/*
 * Drives the column screens end to end: each test signs in through home(), reaches a screen by
 * taps, and waits on server-filled lists through row(), which blocks until the wanted text is laid
 * out. myColumns and homeColumnChoice are reusable paths that return the opened activity only
 * after its list shows a known row, so later lookups don't race the network. A change made on one
 * screen is checked by opening both paths again from the same home activity and waiting for the
 * changed row there.
 */
package hmjh.zhanyaa.com.hmjh.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ArticleSettingActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.columnmanager.AddColumnActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.columnmanager.ManagerColumnActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.columnmanager.MySelectionActivity;
import org.junit.Test;

/** A city admin's columns, and what the home column choice offers after each change. */
public class ColumnsTest extends SettingsAreaTest {

    /**
     * Returns only after the list shows a row with "要闻", so callers always get a loaded list.
     */
    static MySelectionActivity myColumns(HomePageActivity home) {
        menu(home, "我的栏目");
        MySelectionActivity mine = opened(MySelectionActivity.class);
        row(mine.findViewById(R.id.rlv_my_selection), "要闻");
        return mine;
    }

    /** Home, tab 信息, the column settings icon; its lower grid holds the columns the user can add. */
    static ArticleSettingActivity homeColumnChoice(HomePageActivity home) {
        click(home, R.id.llArticel);
        click(home, R.id.iv_set);
        ArticleSettingActivity s = opened(ArticleSettingActivity.class);
        row(s.findViewById(R.id.recyclerCustom), "乡村振兴专栏");
        return s;
    }

    /**
     * Callers pass a screen from homeColumnChoice, which has already waited for this grid to load.
     */
    static RecyclerView offered(ArticleSettingActivity s) {
        return s.findViewById(R.id.recyclerCustom);
    }

    @Test
    public void myColumnsListsEachColumnWithItsPublisherAndTheManageEntry() {
        // The class's city-admin account; each column row carries its publisher line, and the
        // screen offers the 管理 entry.
        MySelectionActivity mine = myColumns(home("13800000001"));
        RecyclerView list = mine.findViewById(R.id.rlv_my_selection);
        assertNotNull(find(row(list, "乡村振兴专栏"), "发布人：陈市管"));
        assertNotNull(find(list, "基层动态"));
        assertNotNull(find(mine.getWindow().getDecorView(), "管理"));
    }

    @Test
    public void theHomeChoiceOpensTheColumnsWithoutManagementAndOnlyForCityAndProvinceUsers() {
        ArticleSettingActivity s = homeColumnChoice(home("13800000001"));
        click(s, R.id.ll_add_special);
        MySelectionActivity list = opened(MySelectionActivity.class);
        row(list.findViewById(R.id.rlv_my_selection), "乡村振兴专栏");
        // Reached through the home choice, the same list screen has no 管理 entry, unlike the
        // myColumns path.
        assertNull(find(list.getWindow().getDecorView(), "管理"));

        // A county account gets the screen, but ll_add_special is not shown to it.
        ArticleSettingActivity county = homeColumnChoice(home("13800000003"));
        assertFalse(county.findViewById(R.id.ll_add_special).isShown());
    }

    @Test
    public void aNewColumnShowsInMyColumnsAndInTheHomeChoice() {
        HomePageActivity home = home("13800000001");
        MySelectionActivity mine = myColumns(home);
        tap(find(mine.findViewById(R.id.rlv_my_selection), "＋ 新增栏目"));
        AddColumnActivity add = opened(AddColumnActivity.class);
        // Whitespace only is refused with a toast and the form stays open; the padded name below
        // is accepted, and the new row is then looked up as "村务公开".
        type(add, R.id.et_column_name, "   ");
        click(add, R.id.button);
        assertEquals("请输入栏目名称", toast());
        assertFalse(add.isFinishing());
        type(add, R.id.et_column_name, " 村务公开 ");
        click(add, R.id.button);
        // Saving waits on the server, so the form is only checked as closed before both lists are
        // read.
        waitUntil(add::isFinishing);

        row(myColumns(home).findViewById(R.id.rlv_my_selection), "村务公开");
        row(offered(homeColumnChoice(home)), "村务公开");
    }

    @Test
    public void aColumnTakenOfflineLeavesTheHomeChoiceAndComesBackOnline() {
        HomePageActivity home = home("13800000001");
        // title_right_ll on My Columns opens the management screen over the same column list.
        click(myColumns(home), R.id.title_right_ll);
        ManagerColumnActivity manage = opened(ManagerColumnActivity.class);
        RecyclerView list = manage.findViewById(R.id.rlv_my_selection);
        TextView count = manage.findViewById(R.id.tv_del_column);
        // Each tap toggles a row's selection and the counter shows the count; tapping 要闻 twice
        // selects and then clears it, leaving one column selected.
        tap(row(list, "基层动态"));
        assertEquals("下架  1 个栏目", count.getText().toString());
        tap(row(list, "要闻"));
        tap(row(list, "要闻"));
        // Confirming takes the selected column offline: an "已下架栏目" section appears and the counter
        // resets to zero.
        click(manage, R.id.tv_del_column);
        answer("是");
        row(list, "已下架栏目");
        // Count with the offline section, kept so the return online can be seen as the count
        // falling by one.
        int offline = list.getAdapter().getItemCount();
        assertEquals("已选择 0 个栏目", count.getText().toString());
        assertNull(find(offered(homeColumnChoice(home)), "基层动态"));

        // Tapping a row in the offline section asks whether to bring it back online.
        tap(row(list, "基层动态"));
        answer("是");
        waitUntil(() -> list.getAdapter().getItemCount() == offline - 1); // no divider, no offline row
        row(offered(homeColumnChoice(home)), "基层动态");
    }
}

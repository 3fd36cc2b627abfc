package hmjh.zhanyaa.com.hmjh.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ChooseTagActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.AddNeedActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedSpecailListActivity;
import org.junit.Test;

/** J52–J56: my needs, a new need, its detail, deleting it, and the needs collected from lower levels. */
public class NeedTest extends AreaTest {

    /** Signs in, opens 我的需求 and creates a need with the class 民生服务 and the tag 乡村振兴; the list shows it. */
    static MyNeedListActivity createNeed(String phone, String content) {
        HomePageActivity home = home(phone);
        menu(home, "我的需求");
        MyNeedListActivity list = opened(MyNeedListActivity.class);
        click(list, R.id.title_right_ll);
        AddNeedActivity add = opened(AddNeedActivity.class);
        type(add, R.id.edtContentTitle, content);
        click(add, R.id.chosseClassCl);
        pick("民生服务");
        click(add, R.id.chosseTagCl);
        ChooseTagActivity tags = opened(ChooseTagActivity.class);
        row(tags, R.id.tagRecyclerView, "乡村振兴").performClick();
        click(tags, R.id.btnNext);
        assertTrue(tags.isFinishing());
        shadowOf(add).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        waitUntil(() -> find(add.findViewById(R.id.tagRecyclerView), "乡村振兴") != null);
        click(add, R.id.btnNext);
        waitUntil(add::isFinishing);
        back(list);
        return list;
    }

    @Test
    public void aNewNeedIsListedWithItsClassAndTag() {
        MyNeedListActivity list = createNeed("13800000006", "需要电商培训讲师");
        View row = row(list, R.id.recycler, "需要电商培训讲师");
        assertNotNull(find(row, "民生服务"));
        assertNotNull(find(row, "乡村振兴"));
    }

    @Test
    public void openingANeedShowsItsContentClassAndTags() {
        MyNeedListActivity list = createNeed("13800000004", "希望增加普法宣传");
        row(list, R.id.recycler, "希望增加普法宣传").performClick();
        MyNeedDetailActivity detail = opened(MyNeedDetailActivity.class);
        waitUntil(() -> "希望增加普法宣传".contentEquals(((TextView) detail.findViewById(R.id.edtContentTitle)).getText()));
        assertEquals("民生服务", ((TextView) detail.findViewById(R.id.valueChooseClass)).getText().toString());
        waitUntil(() -> find(detail.findViewById(R.id.tagRecyclerView), "乡村振兴") != null);
        assertFalse(detail.findViewById(R.id.topLl).isShown());
    }

    @Test
    public void deletingANeedTakesItOffTheList() {
        MyNeedListActivity list = createNeed("13800000002", "需要无人机航拍");
        row(list, R.id.recycler, "需要无人机航拍").findViewById(R.id.deleteImg).performClick();
        tapInDialog("确定删除");
        waitUntil(() -> find(list.findViewById(R.id.recycler), "需要无人机航拍") == null);
    }

    @Test
    public void theTownCollectsItsVillagesNeedsWithThePublisher() {
        createNeed("13800000007", "村里需要路灯维修");
        HomePageActivity home = home("13800000005");
        menu(home, "需求归集");
        MyNeedSpecailListActivity list = opened(MyNeedSpecailListActivity.class);
        View row = row(list, R.id.recycler, "村里需要路灯维修");
        assertEquals("吴村干", ((TextView) row.findViewById(R.id.otherName)).getText().toString());
        assertEquals("东湖村东湖村村委会", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        row.performClick();
        MyNeedDetailActivity detail = opened(MyNeedDetailActivity.class);
        waitUntil(() -> "吴村干".contentEquals(((TextView) detail.findViewById(R.id.tvName)).getText()));
        assertTrue(detail.findViewById(R.id.topLl).isShown());

    }

    @Test
    public void aNeedNeedsAClassOrTagAndContent() {
        menu(home("13800000006"), "我的需求");
        click(opened(MyNeedListActivity.class), R.id.title_right_ll);
        AddNeedActivity add = opened(AddNeedActivity.class);
        assertFalse(add.findViewById(R.id.btnNext).isEnabled());
        click(add, R.id.chosseClassCl);
        pick("基层动态");
        assertTrue(add.findViewById(R.id.btnNext).isEnabled());
        click(add, R.id.btnNext);
        waitUntil(() -> "请输入需求内容".equals(toast()));
        assertFalse(add.isFinishing());
    }
}

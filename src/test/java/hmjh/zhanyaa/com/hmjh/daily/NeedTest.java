/*
 * Needs tests. `createNeed` walks through the whole creation flow, with its content, the class
 * picked in the number picker and one tag chosen in `ChooseTagActivity`, and returns the needs
 * list after `back`. The tag screen's result is handed to the add screen by hand, keyed by the tag
 * screen's own starting intent. The tests then check the list row, the detail, deleting, a town
 * account's view of its villages' needs, and the add screen's validation.
 */
package hmjh.zhanyaa.com.hmjh.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.article.ChooseTagActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.AddNeedActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.need.MyNeedSpecailListActivity;
import org.junit.Test;

/** My needs, a new need, its detail, deleting it, and the needs collected from lower levels. */
public class NeedTest extends AreaTest {

    static MyNeedListActivity myNeeds(String phone) {
        menu(home(phone), "我的需求");
        return opened(MyNeedListActivity.class);
    }

    /** 我的需求 → 新建需求 with the class 民生服务 and the tag 乡村振兴; back on the list. */
    static MyNeedListActivity createNeed(String phone, String content) {
        MyNeedListActivity list = myNeeds(phone);
        click(list, R.id.title_right_ll);
        AddNeedActivity add = opened(AddNeedActivity.class);
        type(add, R.id.edtContentTitle, content);
        click(add, R.id.chosseClassCl);
        pick("民生服务");
        click(add, R.id.chosseTagCl);
        ChooseTagActivity tags = opened(ChooseTagActivity.class);
        row(tags, R.id.tagRecyclerView, "乡村振兴").performClick();
        click(tags, R.id.btnNext);
        // Hands `ChooseTagActivity`'s result code and intent to the add screen, using the intent
        // the tag screen was started with as the request.
        shadowOf(add).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // Waits until the chosen tag appears in the add screen's own tag list, so the result has
        // been applied before saving.
        row(add, R.id.tagRecyclerView, "乡村振兴");
        click(add, R.id.btnNext);
        waitUntil(add::isFinishing);
        back(list);
        return list;
    }

    @Test
    public void aNewNeedIsListedWithItsClassAndTag() {
        View row = row(createNeed("13800000006", "需要电商培训讲师"), R.id.recycler, "需要电商培训讲师");
        assertNotNull(find(row, "民生服务"));
        assertNotNull(find(row, "乡村振兴"));
    }

    @Test
    public void openingANeedShowsItsContentClassAndTag() {
        row(createNeed("13800000004", "希望增加普法宣传"), R.id.recycler, "希望增加普法宣传").performClick();
        MyNeedDetailActivity d = opened(MyNeedDetailActivity.class);
        waitUntil(() -> "希望增加普法宣传".equals(text(d, R.id.edtContentTitle)));
        assertEquals("民生服务", text(d, R.id.valueChooseClass));
        row(d, R.id.tagRecyclerView, "乡村振兴");
        // The publisher block stays hidden on the user's own need; on the town's collected view it
        // is shown.
        assertFalse(d.findViewById(R.id.topLl).isShown());
    }

    @Test
    public void deletingANeedTakesItOffTheList() {
        MyNeedListActivity list = createNeed("13800000002", "需要无人机航拍");
        row(list, R.id.recycler, "需要无人机航拍").findViewById(R.id.deleteImg).performClick();
        tapInDialog("确定删除");
        waitUntil(() -> !listed(list, R.id.recycler, "需要无人机航拍"));
    }

    @Test
    public void theTownCollectsItsVillagesNeedsWithThePublisher() {
        // A village account publishes the need, and a town account then finds it under 需求归集 with
        // the publisher's name and organisation.
        createNeed("13800000007", "村里需要路灯维修");
        menu(home("13800000005"), "需求归集");
        View row = row(opened(MyNeedSpecailListActivity.class), R.id.recycler, "村里需要路灯维修");
        assertEquals("吴村干", text(row, R.id.otherName));
        assertEquals("东湖村东湖村村委会", text(row, R.id.nameTv));
        row.performClick();
        MyNeedDetailActivity d = opened(MyNeedDetailActivity.class);
        waitUntil(() -> "吴村干".equals(text(d, R.id.tvName)));
        assertTrue(d.findViewById(R.id.topLl).isShown());
    }

    @Test
    public void aNeedNeedsAClassOrTagAndContent() {
        click(myNeeds("13800000006"), R.id.title_right_ll);
        AddNeedActivity add = opened(AddNeedActivity.class);
        assertFalse(add.findViewById(R.id.btnNext).isEnabled());
        click(add, R.id.chosseClassCl);
        pick("基层动态");
        // Choosing a class is enough to enable the button.
        assertTrue(add.findViewById(R.id.btnNext).isEnabled());
        click(add, R.id.btnNext);
        // With a class but no content, saving is still refused with a toast and the screen stays
        // open.
        waitUntil(() -> "请输入需求内容".equals(toast()));
        assertFalse(add.isFinishing());
    }
}

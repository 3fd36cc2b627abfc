/*
 * Training-record tests. `addTraining` fills the form, confirms the date dialog, grants camera and
 * storage permissions, adds one gallery picture through `pickPicture`, saves, and returns the
 * list. The tests check the row's place, lecturer and count, the detail with its picture, editing,
 * searching and deleting, and who may act. The edit and delete actions in `rlAction` show for the
 * author and a town admin but not for city staff. A village account's form has no count, and a
 * different village does not see the training.
 */
package hmjh.zhanyaa.com.hmjh.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.AddOrRegTrainingActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.TongZhiGongGao.TrainingDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.training.TrainingListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.training.TrainingSearchActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Training records: list and search, view, add or edit with pictures, delete. */
public class TrainingTest extends AreaTest {

    /** 我的 → 组织培训记录 → 「+」: a training with a date and one gallery picture, saved; back on the list. */
    static TrainingListActivity addTraining(String phone, String theme) throws Exception {
        menu(home(phone), "组织培训记录");
        TrainingListActivity list = opened(TrainingListActivity.class);
        click(list, R.id.title_right_ll);
        AddOrRegTrainingActivity form = opened(AddOrRegTrainingActivity.class);
        type(form, R.id.et_realname, theme);
        type(form, R.id.tvAddress, "东湖镇文化礼堂");
        type(form, R.id.ps, "张老师");
        // The count field is filled only when it is shown. For the village account it is hidden,
        // and the row then shows no count.
        if (form.findViewById(R.id.p).isShown()) type(form, R.id.p, "45");
        click(form, R.id.tv_rq);
        // Accepts the date dialog's preset date.
        tapInDialog("确定");
        // Saving stays disabled until a picture is added.
        assertFalse(form.findViewById(R.id.btnSaveTrain).isEnabled()); // no picture yet
        // Permissions are granted on the application's shadow before the picture tile is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((RecyclerView) form.findViewById(R.id.recycler)).getChildAt(0).performClick();
        tapInDialog("相册");
        pickPicture(form);
        // The button turns on only once the picker's result has reached the form.
        waitUntil(() -> form.findViewById(R.id.btnSaveTrain).isEnabled());
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
        assertEquals("保存成功", toast());
        back(list);
        return list;
    }

    @Test
    public void aNewTrainingIsListedWithItsPlaceLecturerAndCount() throws Exception {
        View row = row(addTraining("13800000004", "网络安全培训"), R.id.recycler, "网络安全培训");
        assertEquals("东湖镇文化礼堂", text(row, R.id.tvAddress));
        assertEquals("培训讲师：张老师", text(row, R.id.tvTeacher));
        assertEquals("参与人数：45", text(row, R.id.tvNum));
    }

    @Test
    public void aTrainingOpensWithItsDetailsAndPicture() throws Exception {
        row(addTraining("13800000003", "宣传员业务培训"), R.id.recycler, "宣传员业务培训").performClick();
        TrainingDetailActivity d = opened(TrainingDetailActivity.class);
        waitUntil(() -> "宣传员业务培训".equals(text(d, R.id.tvThem)));
        assertEquals("张老师", text(d, R.id.tvLecturer));
        assertEquals("王区管", text(d, R.id.tvAuthor));
        // Exactly the one picture added in `addTraining` is listed.
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aTrainingIsEditedSearchedAndDeleted() throws Exception {
        TrainingListActivity list = addTraining("13800000001", "舆情应对培训");
        // `llEdit` opens the same form with the stored record. The wait makes sure the stored
        // theme has been filled in before it is replaced.
        row(list, R.id.recycler, "舆情应对培训").findViewById(R.id.llEdit).performClick();
        AddOrRegTrainingActivity form = opened(AddOrRegTrainingActivity.class);
        waitUntil(() -> "舆情应对培训".equals(text(form, R.id.et_realname)));
        type(form, R.id.et_realname, "舆情应对专题培训");
        click(form, R.id.btnSaveTrain);
        waitUntil(form::isFinishing);
        back(list);
        row(list, R.id.recycler, "舆情应对专题培训");

        click(list, R.id.go_search);
        TrainingSearchActivity search = opened(TrainingSearchActivity.class);
        TextView key = search.findViewById(R.id.search_edit);
        key.setText("专题");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Deletes from the search results. Back on the list, the wait confirms the record is gone
        // there too.
        row(search, R.id.recycler, "舆情应对专题培训").findViewById(R.id.llDel).performClick();
        tapInDialog("确认删除");
        waitUntil(() -> "删除成功".equals(toast()));
        back(list);
        waitUntil(() -> !listed(list, R.id.recycler, "舆情应对专题培训"));
    }

    @Test
    public void onlyTheAuthorOrAnAdminAboveEditsAndVillagesGiveNoCount() throws Exception {
        View row = row(addTraining("13800000007", "村民微信使用培训"), R.id.recycler, "村民微信使用培训");
        assertFalse(row.findViewById(R.id.tvNum).isShown());
        assertTrue(row.findViewById(R.id.rlAction).isShown());
        // City staff see the village's training but not its edit and delete actions.
        menu(home("13800000002"), "组织培训记录"); // city staff
        assertFalse(row(opened(TrainingListActivity.class), R.id.recycler, "村民微信使用培训").findViewById(R.id.rlAction).isShown());
        // A town admin above the village does get the actions.
        menu(home("13800000005"), "组织培训记录"); // town admin
        assertTrue(row(opened(TrainingListActivity.class), R.id.recycler, "村民微信使用培训").findViewById(R.id.rlAction).isShown());
        // Another village's account sees its own training but not the first village's.
        TrainingListActivity otherVillage = addTraining("13800000010", "柳塘村消防培训");
        row(otherVillage, R.id.recycler, "柳塘村消防培训");
        assertFalse(listed(otherVillage, R.id.recycler, "村民微信使用培训"));
    }
}

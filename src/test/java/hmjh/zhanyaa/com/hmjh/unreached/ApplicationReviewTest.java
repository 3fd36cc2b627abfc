/*
 * Runs a registration review from both ends: register creates a pending application, and a county
 * admin finds it in the pending list, opens it, and reviews it. The list's controller is kept so
 * its lifecycle can be cycled after the review, making it reload, and the outcome is then checked
 * in the reviewed list.
 */
package hmjh.zhanyaa.com.hmjh.unreached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.ui.my.InfoCheckDetailActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.InfoCheckListActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.InfoCheckedListActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Review registration applications. */
public class ApplicationReviewTest extends UnreachedTest {

    @Test
    public void theCountyAdminRejectsOnlyWithAReasonThenApprovesAndFindsItAmongTheReviewed() {
        register("13900000041", "蒋申请");
        signIn("13800000003");
        // The controller is kept so the list can be stopped and resumed after the review.
        ActivityController<InfoCheckListActivity> c = Robolectric.buildActivity(InfoCheckListActivity.class).setup();
        InfoCheckListActivity list = c.get();
        View rows = list.findViewById(R.id.recycler);
        waitUntil(() -> find(rows, "蒋申请") != null);
        View row = find(rows, "蒋申请");
        while (row.getParent() != rows) row = (View) row.getParent();
        // btnAudit inside the application's own row opens its detail.
        row.findViewById(R.id.btnAudit).performClick();
        InfoCheckDetailActivity detail = next(InfoCheckDetailActivity.class);
        View d = detail.getWindow().getDecorView();
        waitUntil(() -> "蒋申请".equals(text(d, R.id.tvUserName)));
        assertEquals("13900000041", text(d, R.id.tvMobile));
        assertEquals("城东区委宣传部", text(d, R.id.tvDepartment));
        assertEquals("未审核", text(d, R.id.tvAction));
        // Rejecting without a review opinion is refused, and the detail stays open.
        click(detail, R.id.btnUnAudit);
        assertEquals("请填写审核意见", toast());
        // Approving needs no opinion; the detail closes once the server answers.
        click(detail, R.id.btnAudit);
        waitUntil(detail::isFinishing);
        assertEquals("审核完成", toast());

        c.pause().stop().restart().resume();
        // Reloaded after the review, the pending list no longer holds the application.
        waitUntil(() -> find(rows, "蒋申请") == null);
        click(list, R.id.llReviewed);
        InfoCheckedListActivity reviewed = next(InfoCheckedListActivity.class);
        waitUntil(() -> find(reviewed.findViewById(R.id.recycler), "蒋申请") != null);
        View done = find(reviewed.findViewById(R.id.recycler), "蒋申请");
        while (done.getParent() != reviewed.findViewById(R.id.recycler)) done = (View) done.getParent();
        // Its row in the reviewed list shows the approved status.
        assertEquals("已通过", text(done, R.id.tvAuditAction));
    }
}

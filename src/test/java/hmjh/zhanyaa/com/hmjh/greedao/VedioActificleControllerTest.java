/*
 * Checks `changeStatusStop`. Three rows are inserted through the controller: user "7" at status 2
 * and at status 100, and user "8" at status 2. After the call only user 7's status-2 row has
 * become 3, the other two keep their status, and the table still holds exactly three rows.
 */
package hmjh.zhanyaa.com.hmjh.greedao;

import static org.junit.Assert.assertEquals;

import hmjh.zhanyaa.com.hmjh.AppTest;
import hmjh.zhanyaa.com.hmjh.HMJHApplication;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioActificleController;
import hmjh.zhanyaa.com.hmjh.greedao.dao.VedioArtificleDao;
import hmjh.zhanyaa.com.hmjh.greedao.dao.entity.VedioArtificle;
import org.junit.Test;

/** Opening the app stops the unfinished uploads (status 2) of the stored user, and no others. */
public class VedioActificleControllerTest extends AppTest {

    /**
     * Inserts the entity and returns it, so callers can read the id that the insert assigned.
     */
    private static VedioArtificle row(String userId, int status) {
        VedioArtificle v = new VedioArtificle();
        v.setUserId(userId);
        v.setStatus(status);
        VedioActificleController.insertVedio(v);
        return v;
    }

    @Test
    public void changeStatusStopMarksOnlyThatUsersUploadingRows() {
        long mineUploading = row("7", 2).getId();
        long mineDone = row("7", 100).getId();
        long otherUploading = row("8", 2).getId();

        VedioActificleController.changeStatusStop("7");

        VedioArtificleDao dao = HMJHApplication.Companion.getInstance().getDaoSession().getVedioArtificleDao();
        // `detachAll` empties the DAO's identity scope, so `load` reads the stored rows instead of
        // handing back the objects kept from the inserts.
        dao.detachAll();
        assertEquals(3, dao.load(mineUploading).getStatus());
        assertEquals(100, dao.load(mineDone).getStatus());
        assertEquals(2, dao.load(otherUploading).getStatus());
        assertEquals(3, dao.count());
    }
}

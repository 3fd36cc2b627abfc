/*
 * Tests the profile and password screens through the UI of signed-in accounts. For the avatar,
 * pick builds the picture selector from the intent the profile screen just started and answers its
 * album or camera request with given bytes. It then hands the selector's result back to the
 * profile screen. uploadedAvatar waits until the address of the uploaded picture is stored, and
 * the tests compare the selector's compressed file with what that address serves. The password
 * tests go from settings to account safety to the change form and check each outcome's toast.
 */
package hmjh.zhanyaa.com.hmjh.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import hmjh.zhanyaa.com.hmjh.R;
import hmjh.zhanyaa.com.hmjh.base.BaseActivity;
import hmjh.zhanyaa.com.hmjh.ui.home.HomePageActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.AboutSafeActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.ChangeNameActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.MyInfoActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.RegPassWordActivity;
import hmjh.zhanyaa.com.hmjh.ui.my.SettingActivity;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Profile and avatar, password change. */
public class AccountTest extends SettingsAreaTest {
    static MyInfoActivity myInfo(HomePageActivity home) {
        click(home, R.id.llMy);
        // The user info block shows only after switching to the 我的 tab, so the test waits for it
        // before tapping it.
        waitUntil(() -> home.findViewById(R.id.llUserInfo).isShown());
        click(home, R.id.llUserInfo);
        return opened(MyInfoActivity.class);
    }

    /**
     * The picker stand-in the host just started asks the system album or camera for a picture, which hands back this
     * content (null: the user cancels); the picker's result goes back to the host. Returns that result.
     */
    static Intent pick(Activity host, byte[] content) throws Exception {
        // Precondition: the host's last recorded start-for-result must be the picture selector.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // setup runs the selector through its lifecycle so it issues its own request to the album
        // or camera.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, started.intent).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // The camera branch writes the bytes to the EXTRA_OUTPUT location the selector chose. The
        // album branch registers them under a content URI and returns that URI as the result data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(system.getAction())) {
            if (content != null) {
                try (OutputStream o = picker.getContentResolver().openOutputStream(system.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    o.write(content);
                }
            }
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
            // Any content URI works here, because the resolver serves whatever bytes are
            // registered under it.
            Uri uri = Uri.parse("content://media/external/images/media/7");
            if (content != null) shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
            answer.setData(uri);
        }
        // null content turns into RESULT_CANCELED with nothing written or registered; otherwise
        // the result is RESULT_OK.
        shadowOf(picker).receiveResult(system, content == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        waitUntil(picker::isFinishing);
        // Results between these separately built activities are passed on by hand. receiveResult
        // gives the host the selector's code and data.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The returned intent is what PictureSelector.obtainMultipleResult reads the compressed
        // path from.
        return shadowOf(picker).getResultIntent();
    }

    static void grantCameraAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Waits for the avatar upload and the profile update that follows it; returns the stored picture's address. */
    static String uploadedAvatar() {
        // Both conditions are needed: the address is stored once the upload finishes, and the
        // loading dialog closes only after the following profile update.
        waitUntil(() -> !stored("logoUrl").isEmpty() && !BaseActivity.Companion.getQmtdlog().isShowing());
        return stored("logoUrl");
    }

    @Test
    public void aPickedAvatarAndANewNameAreStoredAndShownAfterTheNextSignIn() throws Exception {
        MyInfoActivity info = myInfo(home("13800000002"));
        assertEquals("林市干", text(info, R.id.tvRelaName));
        assertEquals("市网信办", text(info, R.id.tvDepartment));
        grantCameraAndStorage();
        click(info, R.id.rlHead);
        answer("相册");
        String sent = PictureSelector.obtainMultipleResult(pick(info, PNG)).get(0).getCompressPath();
        String logo = uploadedAvatar();
        // Equal bytes show that the server stored the compressed file that was sent.
        assertArrayEquals(Files.readAllBytes(Paths.get(sent)), download(logo));

        click(info, R.id.rlUserName);
        ChangeNameActivity change = opened(ChangeNameActivity.class);
        assertEquals("林市干", text(change, R.id.edtRelaName));
        type(change, R.id.edtRelaName, "林晓");
        click(change, R.id.title_right_ll);
        waitUntil(change::isFinishing);

        HomePageActivity again = home("13800000002");
        click(again, R.id.llMy);
        waitUntil(() -> "林晓".equals(text(again, R.id.tvReanlName)));
        // The new sign-in keeps the uploaded avatar address unchanged.
        assertEquals(logo, stored("logoUrl"));
    }

    @Test
    public void aCameraShotSetsTheAvatarWhileACancelledShotOrABlankNameChangesNothing() throws Exception {
        MyInfoActivity info = myInfo(home("13800000003"));
        grantCameraAndStorage();
        click(info, R.id.rlHead);
        answer("拍照");
        pick(info, null);
        waitUntil(() -> true);
        // After the cancelled shot, nothing was uploaded, so the stored address is still empty.
        assertEquals("", stored("logoUrl"));
        click(info, R.id.rlHead);
        answer("拍照");
        String sent = PictureSelector.obtainMultipleResult(pick(info, PNG)).get(0).getCompressPath();
        assertArrayEquals(Files.readAllBytes(Paths.get(sent)), download(uploadedAvatar()));

        click(info, R.id.rlUserName);
        ChangeNameActivity change = opened(ChangeNameActivity.class);
        // A name made only of spaces is treated like an empty one.
        type(change, R.id.edtRelaName, "  ");
        click(change, R.id.title_right_ll);
        assertEquals("请输入姓名", toast());
        assertFalse(change.isFinishing());
    }

    static RegPassWordActivity passwordScreen(AboutSafeActivity safe) {
        click(safe, R.id.rlEdtPwd);
        return opened(RegPassWordActivity.class);
    }

    static void submit(RegPassWordActivity pwd, String old, String fresh, String again) {
        type(pwd, R.id.et_setpassword, old);
        type(pwd, R.id.et_setpassword1, fresh);
        type(pwd, R.id.et_setpassword2, again);
        click(pwd, R.id.btnConfirm);
    }

    static AboutSafeActivity accountAndSafety(String phone) {
        menu(home(phone), "设置");
        click(opened(SettingActivity.class), R.id.rlSafe);
        return opened(AboutSafeActivity.class);
    }

    @Test
    public void aChangedPasswordReplacesTheOldOne() {
        AboutSafeActivity safe = accountAndSafety("13800000004");
        // The phone is masked, keeping its first three and last four digits.
        assertEquals("138****0004", text(safe, R.id.phoneTv));
        RegPassWordActivity pwd = passwordScreen(safe);
        submit(pwd, "123456", "654321", "654321");
        waitUntil(pwd::isFinishing);
        assertEquals("密码修改成功", toast());

        RegPassWordActivity retry = passwordScreen(safe);
        // The old password no longer works, and the screen stays open.
        submit(retry, "123456", "111111", "111111");
        waitUntil(() -> "原密码错误".equals(toast()));
        assertFalse(retry.isFinishing());
        // This changes the password back to 123456, so the account ends the test with the password
        // it started with.
        submit(retry, "654321", "123456", "123456");
        waitUntil(retry::isFinishing);
    }

    @Test
    public void thePasswordFormRefusesShortOrMismatchedEntries() {
        RegPassWordActivity pwd = passwordScreen(accountAndSafety("13800000005"));
        // Each case gives the old, new and confirm entries and the toast expected. Five-character
        // entries fail the format check, the second row pads five digits with spaces and is still
        // refused, and the last row differs only in the final digit.
        String[][] cases = {
                {"12345", "654321", "654321", "请输入正确的旧密码格式"},
                {"123456", " 65432 ", "654321", "请输入正确的新密码格式"},
                {"123456", "654321", "65432", "请输入正确的确认密码格式"},
                {"123456", "654321", "654320", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            submit(pwd, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // All four cases run on the same screen, which never closes.
        assertFalse(pwd.isFinishing());
    }
}

/*
 * Registration and sign-in through the screens reached from My Space. registerAndSignOut registers
 * a user and closes the success dialog. It then checks the user is signed in, signs them out with
 * UserManager, and returns a new login screen. signIn and fillRegistration type into the fields
 * and press 登录, which the register layout also uses as its submit button. The tests cover a right
 * password, a wrong one, a name already taken, and a sign-in whose https connection fails.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.activity.UserRegisterActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Test
    public void aNewAccountSignsInWithItsPassword() throws Exception {
        Activity login = registerAndSignOut("lina2024", "pw-7788");
        signIn(login, "lina2024", "pw-7788");
        assertTrue(DdUtil.isUserLogin(login));
        // The signed-in name is the one typed, not a generated one.
        assertEquals("lina2024", DdUtil.getUserName(login));
        // A successful sign-in closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordOrATakenNameIsRefused() throws Exception {
        Activity login = registerAndSignOut("zhou_wei", "right-pw");
        signIn(login, "zhou_wei", "wrong-pw");
        assertEquals("用户名密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(DdUtil.isUserLogin(login));
        // A refused sign-in leaves the login screen open for another try.
        assertFalse(login.isFinishing());

        assertTrue(AppDriver.click(login, "注册"));
        Activity reg = AppDriver.follow();
        fillRegistration(reg, "zhou_wei", "other-pw");
        // The refusal names the taken account in its toast, and nobody is signed in.
        assertEquals("用户名zhou_wei已被注册", ShadowToast.getTextOfLatestToast());
        assertFalse(DdUtil.isUserLogin(reg));

        // A sign-in whose https connection fails (here: the server's certificate is not trusted) is
        // not sent again over plain http.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default factory is swapped for the JVM's plain SSLSocketFactory.getDefault(), under
        // which the backend's certificate fails. The earlier factory is put back in finally so
        // later tests can connect.
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        try {
            signIn(login, "zhou_wei", "right-pw");
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // The user is still signed out, so no other route completed the sign-in with the right
        // password.
        assertFalse(DdUtil.isUserLogin(login));
    }

    /** Registers through the screens from My Space, signs out, and returns a fresh login screen. */
    private static Activity registerAndSignOut(String name, String password) throws Exception {
        AppDriver.server();
        AppDriver.launch(LogoActivity.class, new Intent());
        AppDriver.click(AppDriver.follow(), "上海");
        AppDriver.click(AppDriver.follow(), "我的");
        Activity space = AppDriver.follow();
        assertTrue(space instanceof MySpaceActivity);
        assertTrue(AppDriver.click(space, "设置"));
        Activity login = AppDriver.follow();
        assertTrue(login instanceof UserLoginActivity);
        assertTrue(AppDriver.click(login, "注册"));
        Activity reg = AppDriver.follow();
        assertTrue(reg instanceof UserRegisterActivity);
        fillRegistration(reg, name, password);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The latest toast is the failure message, so a failed registration shows its reason.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), "注册成功!", shadowOf(done).getMessage());
        // The dialog's negative button closes it; after settling, the new user must be signed in.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertTrue(DdUtil.isUserLogin(reg));
        assertEquals(name, DdUtil.getUserName(reg));
        // Signing out here means the later sign-in starts with nobody logged in, so it proves the
        // password works.
        UserManager.getInstance().userQuit(reg);
        assertFalse(DdUtil.isUserLogin(reg));
        // The login screen is launched directly, not reached through My Space again.
        return AppDriver.launch(UserLoginActivity.class, new Intent());
    }

    /** The register screen's submit button is the layout's login_new ("登录"). */
    private static void fillRegistration(Activity reg, String name, String password) throws Exception {
        type(reg, R.id.loginuseraccount, name);
        type(reg, R.id.loginPassword, password);
        // The same password fills the confirmation field, so the two always match.
        type(reg, R.id.loginPassword_sure, password);
        assertTrue(AppDriver.click(reg, "登录"));
    }

    private static void signIn(Activity login, String name, String password) throws Exception {
        type(login, R.id.loginuseraccount, name);
        type(login, R.id.loginPassword, password);
        assertTrue(AppDriver.click(login, "登录"));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}

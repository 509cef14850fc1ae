/*
 * Robolectric tests that drive the account screens through the UI against the Backend returned by
 * AppDriver.server(). They sign up, move between activities with AppDriver.follow, type into
 * fields by id and click buttons by label. Then they compare what DdUtil reports locally with the
 * user and code records in server.state. Most tests reach the user centre through userCenter,
 * which also keeps My Space for results sent back to it. Verification codes are read from the
 * server's codes table, so a wrong and a right code can both be tried.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.taldario.android.privilege.activity.CaptureCouponActivity;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.UserLoginActivity;
import com.taldario.android.privilege.activity.more.AccountBindingActivity;
import com.taldario.android.privilege.activity.more.AddPhoneActivity;
import com.taldario.android.privilege.activity.more.AlipayLoginActivity;
import com.taldario.android.privilege.activity.more.ForgetPWDActivity;
import com.taldario.android.privilege.activity.more.ReBindPhoneActivity;
import com.taldario.android.privilege.activity.more.UserCenterActivity;
import com.taldario.android.privilege.activity.more.UserNickNameActivity;
import com.taldario.android.privilege.activity.more.UserPasswordActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.backend.Backend;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set by each test from AppDriver.server(); its state is where users and codes are looked up.
     */
    private Backend server;
    /**
     * My Space as opened by userCenter; it is set only in tests that go through userCenter.
     */
    private Activity space;

    @Test
    public void theNicknameChangesAndATakenOneIsRefused() throws Exception {
        Activity center = userCenter("nick_owner", "pw-nick1");
        assertTrue(AppDriver.texts(center).contains("nick_owner"));
        // Creating a second account keeps nick_owner taken, so requesting that nickname must fail.
        AppDriver.signUp(center, "nick_other", "pw-nick2"); // now signed in as the other user
        assertTrue(AppDriver.click(center, "更改昵称"));
        Activity nick = AppDriver.follow();
        assertTrue(nick instanceof UserNickNameActivity);
        type(nick, R.id.nickname_et, "nick_owner");
        assertTrue(AppDriver.click(nick, "修改昵称"));
        // A taken nickname gives a toast and leaves the screen open for another try.
        assertEquals("昵称nick_owner已被使用", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        type(nick, R.id.nickname_et, "小橙子");
        assertTrue(AppDriver.click(nick, "修改昵称"));
        assertTrue(nick.isFinishing());
        assertEquals("小橙子", DdUtil.getUserNickName(nick));
        assertEquals("小橙子", server.state.find("users", "username", "nick_other").get("nickname"));
    }

    @Test
    public void aHeadPhotoFromTheAlbumIsUploadedAndKept() throws Exception {
        userCenter("head_user", "pw-head");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card
        space.findViewById(R.id.myspace_head_pig).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the click runs when its fade ends
        AppDriver.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.albumget_btn).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Bitmap picked = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // Returns a 150x150 bitmap as the picker's "data" extra, as if the user had chosen it in
        // the album.
        shadowOf(space).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // Settles up to 40 times until the userhead preference is filled. A stuck upload then
        // fails the assertions below instead of looping without end.
        for (int i = 0; i < 40 && DdUtil.readPreferences(space, "userhead").isEmpty(); i++) AppDriver.settle();
        String head = server.state.find("users", "username", "head_user").get("userhead");
        assertNotNull(head);
        // The stored head must equal the value the server recorded, not just be non-empty.
        assertEquals(head, DdUtil.readPreferences(space, "userhead"));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChangedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        Activity center = userCenter("pw_changer", "old-pw1");
        assertTrue(AppDriver.click(center, "更改密码"));
        Activity pwd = AppDriver.follow();
        assertTrue(pwd instanceof UserPasswordActivity);
        // The wrong old password is refused with a toast, and the same form is refilled for the
        // second attempt.
        fillPassword(pwd, "wrong-pw", "new-pw2");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        fillPassword(pwd, "old-pw1", "new-pw2");
        assertTrue(pwd.isFinishing());
        // Signs out first so that both sign-ins below start without a session.
        UserManager.getInstance().userQuit(pwd);
        assertEquals(-1, signIn(pwd, "pw_changer", "old-pw1"));
        assertTrue(signIn(pwd, "pw_changer", "new-pw2") > 0);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "forgetful", "old-pw3");
        // Gives the account a phone number in the server record so that a code can be sent to it.
        server.state.find("users", "username", "forgetful").put("phone", "13900001111");
        UserManager.getInstance().userQuit(home);
        Activity forget = AppDriver.launch(ForgetPWDActivity.class, new Intent());
        type(forget, R.id.phone_num, "13900001111");
        assertTrue(AppDriver.click(forget, "获取验证码"));
        // Read before the wrong attempt so that the right code can be typed afterwards.
        String code = server.state.find("codes", "phone", "13900001111").get("code");
        type(forget, R.id.code_et, "1234");
        assertTrue(AppDriver.click(forget, "提交"));
        // On this screen a wrong code is reported in an alert dialog, while the rebind screen
        // reports it with a toast.
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(forget, R.id.code_et, code);
        assertTrue(AppDriver.click(forget, "提交"));
        Activity reset = AppDriver.follow();
        assertTrue(reset instanceof UserPasswordActivity);
        type(reset, R.id.pwd_et2, "new-pw3");
        type(reset, R.id.pwd_et3, "new-pw3");
        assertTrue(AppDriver.click(reset, "确认"));
        // Setting the new password also leaves the user signed in as forgetful, and the server
        // holds the new password.
        assertTrue(DdUtil.isUserLogin(reset));
        assertEquals("forgetful", DdUtil.getUserName(reset));
        assertEquals("new-pw3", server.state.find("users", "username", "forgetful").get("password"));
    }

    @Test
    public void aPhoneIsBoundWithItsCodeAndThenChanged() throws Exception {
        Activity center = userCenter("phone_user", "pw-phone");
        assertTrue(AppDriver.click(center, "绑定手机"));
        Activity add = AppDriver.follow();
        assertTrue(add instanceof AddPhoneActivity);
        type(add, R.id.loginuseraccount, "13700002222");
        assertTrue(AppDriver.click(add, "获取验证码"));
        type(add, R.id.yanzhengma, server.state.find("codes", "phone", "13700002222").get("code"));
        assertTrue(AppDriver.click(add, "确定"));
        assertEquals("13700002222", DdUtil.getUserPhone(add));
        assertEquals("13700002222", server.state.find("users", "username", "phone_user").get("phone"));

        center = AppDriver.follow(); // the user centre again
        assertTrue(AppDriver.click(center, "绑定手机"));
        Activity rebind = AppDriver.follow();
        assertTrue(rebind instanceof ReBindPhoneActivity);
        // The bind button is clicked before the new number and code are typed.
        assertTrue(AppDriver.click(rebind, "绑定"));
        type(rebind, R.id.new_phone, "13700003333");
        assertTrue(AppDriver.click(rebind, "获取验证码"));
        type(rebind, R.id.tv_auth_code, "1234");
        assertTrue(AppDriver.click(rebind, "确定"));
        // The number stays entered after a wrong code, so only the code is retyped.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(rebind, R.id.tv_auth_code, server.state.find("codes", "phone", "13700003333").get("code"));
        assertTrue(AppDriver.click(rebind, "确定"));
        // Once the right code is accepted, the screen shows the newly bound number.
        assertTrue(AppDriver.texts(rebind).contains("已绑定：13700003333"));
        assertEquals("13700003333", DdUtil.getUserPhone(rebind));
        assertEquals("13700003333", server.state.find("users", "username", "phone_user").get("phone"));
    }

    @Test
    public void alipaySignsInThroughTheLaunchersCallback() throws Exception {
        server = AppDriver.server();
        // LogoActivity signs the user in from the encryptedToken and sign extras of its launch
        // intent.
        Intent fromAlipay = new Intent().putExtra("encryptedToken", "alipay-token-77").putExtra("sign", "s1");
        Activity logo = AppDriver.launch(LogoActivity.class, fromAlipay);
        assertTrue(DdUtil.isUserLogin(logo));
        assertEquals(5, DdUtil.getAccType(logo));
        // The signed-in id must belong to a server user whose username matches the one stored
        // locally.
        Map<String, String> user = server.state.find("users", "userid", DdUtil.getUserId(logo));
        assertEquals(user.get("username"), DdUtil.getUserName(logo));

        AppDriver.launch(AlipayLoginActivity.class, new Intent()); // its request carries the maker's placeholder key
        assertEquals("支付服务调用失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlipayAccountIsBoundToAnOwnAccount() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "bind_owner", "pw-bind");
        String own = DdUtil.getUserId(home);
        UserManager.getInstance().userQuit(home);
        // This sign-in uses auth_code and app_id extras, and it yields a user id different from
        // bind_owner's.
        Intent fromAlipay = new Intent().putExtra("auth_code", "auth-88").putExtra("app_id", "app-1");
        Activity logo = AppDriver.launch(LogoActivity.class, fromAlipay);
        assertTrue(DdUtil.isUserLogin(logo));
        assertEquals(5, DdUtil.getAccType(logo));
        assertFalse(own.equals(DdUtil.getUserId(logo)));

        Activity bind = AppDriver.launch(AccountBindingActivity.class, new Intent());
        type(bind, R.id.loginuseraccount, "bind_owner");
        // A wrong password is refused in an alert, and the username field is kept for the retry.
        type(bind, R.id.loginPassword, "wrong-pw");
        assertTrue(AppDriver.click(bind, "绑定账号"));
        assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(bind, R.id.loginPassword, "pw-bind");
        assertTrue(AppDriver.click(bind, "绑定账号"));
        assertEquals("绑定成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Confirming the success alert is what lets the binding screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(bind.isFinishing());
        // After binding, the signed-in id is bind_owner's own id.
        assertEquals(own, DdUtil.getUserId(bind));

        UserManager.getInstance().userQuit(bind); // the next Alipay sign-in lands on the own account
        AppDriver.launch(LogoActivity.class, fromAlipay);
        assertEquals(own, DdUtil.getUserId(bind));
    }

    @Test
    public void aScanWithAReplacedSessionSendsTheUserToSignInAgain() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "stale_user", "pw-stale");
        Map<String, String> user = server.state.find("users", "username", "stale_user");
        user.put("phone", "13600004444"); // a payment code asks for an account with a phone
        // Signing in again after the record changed gives the app a session for an account with a
        // phone.
        assertTrue(signIn(home, "stale_user", "pw-stale") > 0);
        // Changing dynamicid in the server record after sign-in leaves the app's session out of
        // date.
        user.put("dynamicid", "signed-in-elsewhere");
        CaptureCouponActivity scanner = AppDriver.launch(CaptureCouponActivity.class, new Intent());
        // Feeds a decoded QR result straight to the scanner without a camera, with the text passed
        // as it stands.
        scanner.handleDecode(new Result("[PID:p^5001]", null, null, BarcodeFormat.QR_CODE), null);
        AppDriver.settle();
        assertFalse(DdUtil.isUserLogin(scanner));
        assertTrue(AppDriver.follow() instanceof UserLoginActivity);
    }

    @Test
    public void signingOutInTheUserCentreLeavesMySpaceSignedOut() throws Exception {
        Activity center = userCenter("leaver", "pw-leave");
        assertTrue(AppDriver.click(center, "退出登录"));
        // Signing out first asks for confirmation, which the positive button gives.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(center.isFinishing());
        assertFalse(DdUtil.isUserLogin(center));
        // Robolectric does not pass results between activities, so the user centre's result is
        // handed back to My Space by hand. My Space then shows the signed-out label.
        shadowOf(space).receiveResult(shadowOf(space).getNextStartedActivityForResult().intent,
                shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        assertTrue(AppDriver.texts(space).contains("登录/注册"));
    }

    /** Signs up, opens My Space and its settings: the user centre. */
    private Activity userCenter(String name, String password) throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, name, password);
        assertTrue(AppDriver.click(home, "我的"));
        space = AppDriver.follow();
        assertTrue(space instanceof MySpaceActivity);
        assertTrue(AppDriver.click(space, "设置"));
        Activity center = AppDriver.follow();
        assertTrue(center instanceof UserCenterActivity);
        return center;
    }

    /**
     * Fills in the old password and the new one twice, always with equal copies, then submits.
     */
    private static void fillPassword(Activity pwd, String old, String password) throws Exception {
        type(pwd, R.id.pwd_et1, old);
        type(pwd, R.id.pwd_et2, password);
        type(pwd, R.id.pwd_et3, password);
        assertTrue(AppDriver.click(pwd, "修改密码"));
    }

    /** Signs in through the app's UserManager and returns the user id it reports, -1 when refused. */
    private static int signIn(Activity a, String name, String password) throws Exception {
        // A one-element array lets the lambda store the id, since captured locals must be
        // effectively final. It starts at 0, so 0 means the callback never ran.
        int[] uid = {0};
        UserManager.getInstance().userLogin(a, name, password, (id, m) -> uid[0] = id);
        // Lets the login and its callback run before uid is read.
        AppDriver.settle();
        return uid[0];
    }

    /**
     * Sets the text directly on the EditText found by id, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}

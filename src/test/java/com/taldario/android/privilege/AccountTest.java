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
import com.taldario.android.privilege.activity.more.ForgetPWDActivity;
import com.taldario.android.privilege.activity.more.UserCenterActivity;
import com.taldario.android.privilege.activity.more.UserNickNameActivity;
import com.taldario.android.privilege.activity.more.UserPasswordActivity;
import com.taldario.android.util.DdUtil;
import com.taldario.android.util.UserManager;
import com.taldario.backend.Backend;
import java.time.Duration;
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
    private Backend server;
    private Activity space;

    @Test
    public void theNicknameChangesAndATakenOneIsRefused() throws Exception {
        Activity center = userCenter("nick_owner", "pw-nick1");
        assertTrue(AppDriver.texts(center).contains("nick_owner"));
        AppDriver.signUp(center, "nick_other", "pw-nick2"); // now signed in as the other user
        assertTrue(AppDriver.click(center, "更改昵称"));
        Activity nick = AppDriver.follow();
        assertTrue(nick instanceof UserNickNameActivity);
        type(nick, R.id.nickname_et, "nick_owner");
        assertTrue(AppDriver.click(nick, "修改昵称"));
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
        shadowOf(space).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        for (int i = 0; i < 40 && DdUtil.readPreferences(space, "userhead").isEmpty(); i++) AppDriver.settle();
        String head = server.state.find("users", "username", "head_user").get("userhead");
        assertNotNull(head);
        assertEquals(head, DdUtil.readPreferences(space, "userhead"));
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChangedPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        Activity center = userCenter("pw_changer", "old-pw1");
        assertTrue(AppDriver.click(center, "更改密码"));
        Activity pwd = AppDriver.follow();
        assertTrue(pwd instanceof UserPasswordActivity);
        fillPassword(pwd, "wrong-pw", "new-pw2");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        fillPassword(pwd, "old-pw1", "new-pw2");
        assertTrue(pwd.isFinishing());
        UserManager.getInstance().userQuit(pwd);
        assertEquals(-1, signIn(pwd, "pw_changer", "old-pw1"));
        assertTrue(signIn(pwd, "pw_changer", "new-pw2") > 0);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToThePhone() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        AppDriver.signUp(home, "forgetful", "old-pw3");
        server.state.find("users", "username", "forgetful").put("phone", "13900001111");
        UserManager.getInstance().userQuit(home);
        Activity forget = AppDriver.launch(ForgetPWDActivity.class, new Intent());
        type(forget, R.id.phone_num, "13900001111");
        assertTrue(AppDriver.click(forget, "获取验证码"));
        String code = server.state.find("codes", "phone", "13900001111").get("code");
        type(forget, R.id.code_et, "1234");
        assertTrue(AppDriver.click(forget, "提交"));
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        type(forget, R.id.code_et, code);
        assertTrue(AppDriver.click(forget, "提交"));
        Activity reset = AppDriver.follow();
        assertTrue(reset instanceof UserPasswordActivity);
        type(reset, R.id.pwd_et2, "new-pw3");
        type(reset, R.id.pwd_et3, "new-pw3");
        assertTrue(AppDriver.click(reset, "确认"));
        assertTrue(DdUtil.isUserLogin(reset));
        assertEquals("forgetful", DdUtil.getUserName(reset));
        assertEquals("new-pw3", server.state.find("users", "username", "forgetful").get("password"));
    }

    @Test
    public void signingOutInTheUserCentreLeavesMySpaceSignedOut() throws Exception {
        Activity center = userCenter("leaver", "pw-leave");
        assertTrue(AppDriver.click(center, "退出登录"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(center.isFinishing());
        assertFalse(DdUtil.isUserLogin(center));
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

    private static void fillPassword(Activity pwd, String old, String password) throws Exception {
        type(pwd, R.id.pwd_et1, old);
        type(pwd, R.id.pwd_et2, password);
        type(pwd, R.id.pwd_et3, password);
        assertTrue(AppDriver.click(pwd, "修改密码"));
    }

    /** Signs in through the app's UserManager and returns the user id it reports, -1 when refused. */
    private static int signIn(Activity a, String name, String password) throws Exception {
        int[] uid = {0};
        UserManager.getInstance().userLogin(a, name, password, (id, m) -> uid[0] = id);
        AppDriver.settle();
        return uid[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}

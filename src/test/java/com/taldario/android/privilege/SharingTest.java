/*
 * Drives sharing. Sina, Tencent and Kaixin are bound from the More screen's sync entry, a post is
 * made through PostWeiboActivity, and Sina is then unbound. A web activity page is then shared to
 * Sina through the compose screen, and to WeChat. Posts are checked through Weibo.POSTED, whose
 * last entry is the newest. Only that entry's ending is compared, because earlier tests in the
 * same JVM may have added entries and the text before ": " is not fixed.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import com.taldario.android.privilege.activity.LoginWeiboActivity;
import com.taldario.android.privilege.activity.PostWeiboActivity;
import com.taldario.android.privilege.activity.UserSetSynchronousActivty;
import com.taldario.android.privilege.activity.more.MoreActivity;
import com.taldario.android.privilege.wxapi.WXEntryActivity;
import com.taldario.framework.activity.WebViewActivity;
import com.taldario.framework.weibo.GetMyFriendsAct;
import com.taldario.framework.weibo.ShareToWeiboAct;
import com.taldario.framework.weibo.ShareToWeiboUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import weibo4android.Weibo;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    @Test
    public void aBoundSinaAccountPostsAndUnbindingItStopsThat() throws Exception {
        AppDriver.server();
        AppDriver.home();
        Activity more = AppDriver.launch(MoreActivity.class, new Intent());
        more.findViewById(R.id.rl_sync).performClick();
        Activity settings = AppDriver.follow();
        assertTrue(settings instanceof LoginWeiboActivity);
        CheckBox sina = settings.findViewById(R.id.cb_sina_sync);
        sina.performClick(); // bind
        assertTrue(sina.isChecked());
        settings.findViewById(R.id.cb_tenect_sync).performClick();
        // Tencent's binding is checked through ShareToWeiboUtil instead of through its box.
        assertTrue(ShareToWeiboUtil.isTencentLogin(settings));
        CheckBox kaixin = settings.findViewById(R.id.cb_kaixin_sync);
        kaixin.performClick(); // authorized at once, its token kept
        assertTrue(kaixin.isChecked());
        // A new UserSetSynchronousActivty reads the current binding: radioBtn1 is checked while
        // Sina is bound, and unchecked after the unbind below.
        assertTrue(((CheckBox) AppDriver.launch(UserSetSynchronousActivty.class, new Intent())
                .findViewById(R.id.radioBtn1)).isChecked());

        Activity post = AppDriver.launch(PostWeiboActivity.class,
                new Intent().putExtra("content", "小肥羊50元代金券").putExtra("url", "http://127.0.0.1:18086/c/1001")
                        .putExtra("img", "/sdcard/taldario/cache/couponlist/images/1001.jpg"));
        post.findViewById(R.id.btn2).performClick();
        AppDriver.settle();
        // The expected text is the content, the #丁丁优惠# tag and the url, then the image's file name
        // with a compress_ prefix.
        assertTrue(Weibo.POSTED.toString(), Weibo.POSTED.get(Weibo.POSTED.size() - 1)
                .endsWith(": 小肥羊50元代金券 #丁丁优惠# http://127.0.0.1:18086/c/1001 [compress_1001.jpg]"));

        sina.performClick(); // unbind
        assertFalse(((CheckBox) AppDriver.launch(UserSetSynchronousActivty.class, new Intent())
                .findViewById(R.id.radioBtn1)).isChecked());
    }

    @Test
    public void anActivityPageIsSharedToSinaAfterEditingAndToWeChat() throws Exception {
        AppDriver.server();
        Activity home = AppDriver.home();
        ShareToWeiboUtil.sinaLogin(home, null); // a bound Sina account
        ShareToWeiboUtil.has_to_act = true; // no compose screen open (another test's may be left open in this JVM)
        Activity page = AppDriver.launch(WebViewActivity.class, new Intent().putExtra("url", "http://127.0.0.1:18086/act/7")
                .putExtra("needShare", true).putExtra("shareContent", "周末去哪儿 http://127.0.0.1:18086/act/7"));
        page.findViewById(R.id.activity_share).performClick();
        // Picks the 新浪微博 row of the share dialog that the button opened.
        clickItem("新浪微博");
        Activity compose = AppDriver.follow();
        assertTrue(String.valueOf(compose), compose instanceof ShareToWeiboAct);
        compose.findViewById(R.id.at_friend).performClick();
        Activity friends = AppDriver.follow();
        assertTrue(friends instanceof GetMyFriendsAct);
        assertTrue(AppDriver.click(friends, "确定 ")); // no friends to @ (the stand-in has none)
        assertTrue(friends.isFinishing());
        EditText text = compose.findViewById(R.id.share_content);
        // A single space counts as empty; the send is refused with a toast and nothing new is
        // expected in POSTED.
        text.setText(" ");
        assertTrue(AppDriver.click(compose, "发送"));
        assertEquals("分享内容不能为空，请输入分享内容！", ShadowToast.getTextOfLatestToast());
        text.setText("周末一起去");
        assertTrue(AppDriver.click(compose, "发送"));
        // After the refusal, this text is the one that must end the newest post.
        assertTrue(Weibo.POSTED.toString(), Weibo.POSTED.get(Weibo.POSTED.size() - 1).endsWith(": 周末一起去"));

        page.findViewById(R.id.activity_share).performClick();
        // A second tap on the share button opens a new dialog, and WeChat is chosen from it.
        clickItem("微信");
        assertTrue(AppDriver.follow() instanceof WXEntryActivity); // WeChat answers that it was sent
        assertEquals("发送微信成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks each row of the latest alert dialog's list whose item equals the label, passing the
     * position as both position and id. If no row matches, nothing is clicked; either way it
     * settles afterwards.
     */
    private static void clickItem(String label) throws InterruptedException {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (label.equals(items.getItemAtPosition(i))) items.performItemClick(null, i, i);
        AppDriver.settle();
    }
}

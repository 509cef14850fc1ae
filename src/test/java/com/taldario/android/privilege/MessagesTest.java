/*
 * Checks the red dot on the My Space info entry. A personal message for a new user is put straight
 * into the backend's "messages" table. The user then signs in through the 我的 → 设置 login screen,
 * and the dot must be visible. Once the message box's system tab has listed the title, the next
 * visit to 我的 must show the dot invisible. The row's userid ties the message to this user, so the
 * dot only appears after signing in.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.taldario.android.privilege.activity.LogoActivity;
import com.taldario.android.privilege.activity.MessageAct;
import com.taldario.android.privilege.activity.MySpaceActivity;
import com.taldario.android.privilege.activity.more.MyMessageActivity;
import com.taldario.backend.Backend;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Test
    public void anUnreadMessageShowsOnTheMineTabUntilItsListIsOpened() throws Exception {
        Backend server = AppDriver.server();
        // The message row copies this account's "userid", which is what makes the message belong
        // to it.
        Map<String, String> user = AppDriver.user("he_min", "pw-5150", null, "0");
        Map<String, String> message = new LinkedHashMap<>();
        message.put("id", server.state.newId());
        message.put("userid", user.get("userid"));
        message.put("kind", "personal");
        message.put("title", "您的优惠券将于明日到期");
        message.put("content", "请尽快使用");
        message.put("time", "2027-01-05 09:30:00");
        // The row is added before any screen starts, so it is already there by the time the user
        // signs in.
        server.state.rows("messages").add(message);

        AppDriver.launch(LogoActivity.class, new Intent());
        AppDriver.click(AppDriver.follow(), "上海");
        Activity home = AppDriver.follow();
        AppDriver.click(home, "我的");
        AppDriver.click(AppDriver.follow(), "设置");
        Activity login = AppDriver.follow();
        ((EditText) login.findViewById(R.id.loginuseraccount)).setText("he_min");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pw-5150");
        assertTrue(AppDriver.click(login, "登录"));

        // The home screen kept from before sign-in is reused; with the user signed in, 我的 now
        // leads to MySpaceActivity instead of the login path taken earlier.
        AppDriver.click(home, "我的");
        Activity space = AppDriver.follow();
        assertTrue(space instanceof MySpaceActivity);
        assertEquals(View.VISIBLE, space.findViewById(R.id.myspace_info_reddot).getVisibility());

        space.findViewById(R.id.myspace_info).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the click acts when its fade ends
        Activity box = AppDriver.follow();
        assertTrue(box instanceof MessageAct);
        // The tab host starts its tabs through LocalActivityManager, which Robolectric cannot run:
        // the first tab is launched as MessageAct sets it up.
        Activity sys = AppDriver.launch(MyMessageActivity.class,
                new Intent(box, MyMessageActivity.class).putExtra("tab", 1).putExtra("showSys", "true"));
        // The list of on-screen texts is the failure message, so a missing title shows what the
        // tab did display.
        assertTrue(AppDriver.texts(sys).toString(), AppDriver.texts(sys).contains("您的优惠券将于明日到期"));

        AppDriver.click(home, "我的");
        Activity again = AppDriver.follow();
        // A freshly followed My Space screen is checked, so the dot reflects the state after the
        // message list was opened rather than the earlier screen's stale view.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.myspace_info_reddot).getVisibility());
    }
}

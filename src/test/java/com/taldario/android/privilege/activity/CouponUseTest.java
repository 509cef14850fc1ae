package com.taldario.android.privilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.backend.Backend;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Claiming, using and keeping coupons; shops, reviews, followed brands and history (issue 16). */
@RunWith(RobolectricTestRunner.class)
public class CouponUseTest {
    @Test
    public void aFreeCouponIsClaimedAfterSigningInAndRefusedPastItsLimit() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> user = user(server, "claim_lin", "13800000016");
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1033"));
        assertTrue(AppDriver.click(detail, "领取")); // not signed in: the login screen first
        signIn(AppDriver.follow(), "claim_lin");
        Activity confirm = AppDriver.follow();
        assertTrue(confirm instanceof MakSureMsg);
        Activity claimed = claim(confirm);
        assertTrue(claimed instanceof SuccesOrderAct);
        assertTrue(AppDriver.texts(claimed).toString(), AppDriver.texts(claimed).contains("你已领取:杭州周末特惠(1张)"));
        Map<String, String> order = server.state.where("orders", "userid", user.get("userid")).get(0);
        assertEquals("claim", order.get("ordertype"));
        assertEquals("13", order.get("shopid"));

        // one a user, counted by the backend: a coupon claimed without a shop, a second time
        DetailAct other = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1034"));
        for (int i = 0; i < 2; i++) {
            assertTrue(AppDriver.click(other, "领取"));
            Activity confirm2 = AppDriver.follow();
            assertTrue(AppDriver.click(confirm2, "提交订单"));
            assertEquals(i == 0, AppDriver.follow() instanceof SuccesOrderAct);
        }
        assertEquals("每人限领1张，您已领取1张", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.state.where("orders", "userid", user.get("userid")).size());
    }

    @Test
    public void aLotteryCouponGivesANumberOnceAPhoneIsBound() throws Exception {
        Backend server = AppDriver.server();
        Map<String, String> user = user(server, "lottery_qin", "");
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1035"));
        assertTrue(AppDriver.click(detail, "抽奖"));
        signIn(AppDriver.follow(), "lottery_qin");
        Activity lottery = AppDriver.follow();
        assertTrue(lottery instanceof LotterySuccAct);
        assertTrue(AppDriver.follow() instanceof com.taldario.android.privilege.activity.more.AddPhoneActivity);
        assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());

        user.put("phone", "13800000035"); // bound on the phone screen
        assertTrue(AppDriver.click(detail, "抽奖"));
        lottery = AppDriver.follow();
        String yard = server.state.where("lottery", "userid", user.get("userid")).get(0).get("yard");
        assertTrue(AppDriver.texts(lottery).toString(), AppDriver.texts(lottery).contains("抽奖号:" + yard));
    }

    @Test
    public void aVerifyCouponShowsItsCodeAndTheQrImageOfIt() throws Exception {
        Backend server = AppDriver.server();
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1036"));
        assertTrue(AppDriver.click(detail, "验证"));
        for (int i = 0; i < 40 && ((ImageView) detail.findViewById(R.id.ewm)).getDrawable() == null; i++) AppDriver.settle();
        String code = server.state.where("codes_shown", "cid", "1036").get(0).get("code");
        assertEquals(code.replaceAll("(\\d{4})(?!$)", "$1 "), ((TextView) detail.findViewById(R.id.ewm_code_text)).getText().toString().trim());
        assertTrue(((ImageView) detail.findViewById(R.id.ewm)).isShown());
        assertEquals(200, ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.ewm)).getDrawable()).getBitmap().getWidth());
    }

    /** Picks the shop on the store chooser and submits; returns the screen that follows. */
    private static Activity claim(Activity confirm) throws Exception {
        confirm.findViewById(R.id.so_checkorder).performClick();
        Activity stores = AppDriver.follow();
        assertTrue(stores instanceof ChooseStoreActivity);
        assertTrue(AppDriver.click(stores, "小肥羊(文三路店)"));
        shadowOf(confirm).receiveResult(stores.getIntent(),
                shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        AppDriver.settle();
        assertTrue(AppDriver.click(confirm, "提交订单"));
        return AppDriver.follow();
    }

    private static Map<String, String> user(Backend server, String name, String phone) {
        Map<String, String> user = new LinkedHashMap<>();
        user.put("userid", server.state.newId());
        user.put("username", name);
        user.put("password", "pw-" + name);
        user.put("nickname", name);
        user.put("phone", phone);
        user.put("gold", "0");
        server.state.rows("users").add(user);
        return user;
    }

    private static void signIn(Activity login, String name) throws InterruptedException {
        assertTrue(login instanceof UserLoginActivity);
        ((EditText) login.findViewById(R.id.loginuseraccount)).setText(name);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("pw-" + name);
        assertTrue(AppDriver.click(login, "登录"));
    }
}

/*
 * Tests My Space's flags, the gold screens, exchanging gifts by post and for pickup, and the older
 * exchange and message screens against the backend replacement. Each test signs a user up through
 * the app, then sets that user's gold in the backend's row map, so what the screens show and what
 * exchanges deduct can be asserted on the same map. Dialog buttons are pressed on the latest alert
 * dialog, and pictures are awaited by settling up to 40 times.
 */
package com.taldario.android.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import com.taldario.android.privilege.activity.DDService;
import com.taldario.android.privilege.activity.DdGoldActivity_NewAct;
import com.taldario.android.privilege.activity.EarnLogAct;
import com.taldario.android.privilege.activity.EarnMoneyAct;
import com.taldario.android.privilege.activity.MyExchangeListActivity;
import com.taldario.android.privilege.activity.MyWalletAct;
import com.taldario.android.privilege.activity.MyWalletActivity;
import com.taldario.android.privilege.activity.SpendLogAct;
import com.taldario.android.privilege.activity.SpendMoneyAct;
import com.taldario.android.privilege.activity.StoreChangeChooseAct;
import com.taldario.android.privilege.activity.more.MyMessageAwardNotActivity;
import com.taldario.android.privilege.activity.more.UserRegisterActivity;
import com.taldario.backend.Backend;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My Space's counts, gold, exchanging gifts and the older exchange screens. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {
    /**
     * Returns the inserted map so a test can read or change the row later; kv alternates column
     * and value.
     */
    private static Map<String, String> row(Backend server, String table, String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
        server.state.rows(table).add(r);
        return r;
    }

    /** Signs up from the home screen and returns the new user's row. */
    private static Map<String, String> user(Backend server, Activity home, String name, String gold) throws Exception {
        // The password is derived from the name, so each test's account is distinct only by the
        // name it passes.
        AppDriver.signUp(home, name, "pw-" + name);
        // find returns the row map the backend keeps, so setting gold here changes what the server
        // reports, and later deductions show up in this same map.
        Map<String, String> u = server.state.find("users", "username", name);
        u.put("gold", gold);
        return u;
    }

    private static void clickDialog(int which) throws InterruptedException {
        // which is a DialogInterface.BUTTON_* constant; settling afterwards lets the click's
        // requests and activity starts finish.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        AppDriver.settle();
    }

    @Test
    public void mySpaceFlagsTheUsersUnpaidOrderCardAndLotteryNumber() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        String uid = user(server, home, "space_wu", "35").get("userid");
        // paystatus 0 leaves the order unpaid, which the order red dot flags.
        row(server, "orders", "userid", uid, "cid", "1001", "paystatus", "0", "price", "50", "count", "1");
        row(server, "membercards", "userid", uid, "merchantid", "1");
        row(server, "lottery", "userid", uid, "cid", "1001", "yard", "20261215");

        AppDriver.click(home, "我的");
        Activity space = AppDriver.follow();
        // The count shown is the 35 put into the user's row.
        assertTrue(AppDriver.texts(space).contains("我有35个丁币"));
        assertEquals(View.VISIBLE, space.findViewById(R.id.myspace_order_reddot).getVisibility());
        assertEquals(View.VISIBLE, space.findViewById(R.id.myspace_hyk_reddot).getVisibility());
        assertEquals(View.VISIBLE, space.findViewById(R.id.myspace_draw_reddot).getVisibility());
    }

    @Test
    public void goldScreensShowTheBalanceGiftsLogsAndRules() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home(); // the home screen asks for the reward tips
        Activity reg = AppDriver.launch(UserRegisterActivity.class, new Intent());
        // The 10 in the hint comes from the tips home fetched, so home must have run first.
        assertEquals("手机号(注册送10丁币)/Email", ((EditText) reg.findViewById(R.id.loginuseraccount)).getHint());
        String uid = user(server, home, "gold_lin", "120").get("userid");
        row(server, "gold_log", "userid", uid, "amount", "20", "reason", "评论优惠券", "time", "2026-12-10 10:00:00");
        row(server, "gold_log", "userid", uid, "amount", "-30", "reason", "兑换购物袋", "time", "2026-12-11 10:00:00");

        // The gold count comes from the gold_num extra, while the gift list comes from the
        // backend.
        Activity gold = AppDriver.launch(DdGoldActivity_NewAct.class, new Intent().putExtra("gold_num", "120"));
        assertTrue(AppDriver.texts(gold).contains("我有120个丁币"));
        assertTrue(AppDriver.texts(gold).contains("购物袋"));
        Activity wallet = AppDriver.launch(MyWalletAct.class, new Intent().putExtra("tab", 1)); // WalletAct's first tab
        assertTrue(AppDriver.texts(wallet).contains("你有120金币"));
        // Earnings show as a signed amount, +20, while spendings are checked by their reason.
        assertTrue(AppDriver.texts(AppDriver.launch(EarnLogAct.class, new Intent())).contains("+20"));
        assertTrue(AppDriver.texts(AppDriver.launch(SpendLogAct.class, new Intent())).contains("兑换购物袋"));
        assertTrue(AppDriver.texts(AppDriver.launch(EarnMoneyAct.class, new Intent())).contains("+5丁币"));
    }

    @Test
    public void aGiftExchangedForPostTakesTheGoldAndLeavesAGiftMessage() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        Map<String, String> u = user(server, home, "gift_zhao", "330");
        Activity gifts = AppDriver.launch(SpendMoneyAct.class, new Intent().putExtra("showtit", true));
        ListView list = gifts.findViewById(R.id.list1);
        list.performItemClick(list.getChildAt(0), 0, 0); // 电影票兑换券, 200 gold, posted for 10 more
        Activity spend = AppDriver.follow();
        spend.findViewById(R.id.choose_rel).performClick();
        Activity post = AppDriver.follow();
        assertTrue(post instanceof StoreChangeChooseAct);
        ((EditText) post.findViewById(R.id.name)).setText("赵敏");
        ((EditText) post.findViewById(R.id.address)).setText("上海黄浦区南京路1号");
        post.findViewById(R.id.btn_sub).performClick(); // no phone number yet: refused on the screen
        // Gold unchanged shows the form refused before sending any exchange request.
        assertEquals("330", u.get("gold"));
        ((EditText) post.findViewById(R.id.tel)).setText("13800001234");
        post.findViewById(R.id.btn_sub).performClick();
        AppDriver.settle();
        // 330 − 200 for the gift − 10 postage = 120.
        assertEquals("120", u.get("gold"));
        com.androidquery.callback.BitmapAjaxCallback.clearCache(); // the prize picture is not cached yet
        // The disk cache files are deleted as well, so the picture must come from the backend
        // again.
        for (java.io.File f : com.androidquery.util.AQUtility.getCacheDir(post).listFiles()) f.delete();
        // The positive button on the success dialog opens the award notice.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Activity notice = AppDriver.follow();
        assertTrue(notice instanceof MyMessageAwardNotActivity);
        assertTrue(AppDriver.texts(notice).contains("电影票兑换券将快递至上海黄浦区南京路1号"));
        ImageView prize = notice.findViewById(R.id.award_img);
        for (int i = 0; i < 40 && !(prize.getDrawable() instanceof BitmapDrawable); i++) AppDriver.settle(); // android-query's threads
        assertNotNull(((BitmapDrawable) prize.getDrawable()).getBitmap());

        Activity again = AppDriver.launch(com.taldario.android.privilege.activity.SpendAct.class,
                new Intent().putExtra("giftid", "1"));
        again.findViewById(R.id.choose_rel).performClick(); // 120 gold left: refused before any request
        // 200 is the gift's price, above the 120 left.
        assertEquals("对不起，您的丁币不足200个",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 咖啡兑换券 for self pickup: the notice shows the exchange code's QR.
        AppDriver.launch(com.taldario.android.privilege.activity.SpendAct.class, new Intent().putExtra("giftid", "2"))
                .findViewById(R.id.cash_self).performClick();
        // follow opens the pickup form, whose submit sends the exchange.
        AppDriver.follow().findViewById(R.id.btn_sub).performClick();
        AppDriver.settle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ImageView code = AppDriver.follow().findViewById(R.id.img2dcod);
        for (int i = 0; i < 40 && !(code.getDrawable() instanceof BitmapDrawable); i++) AppDriver.settle();
        assertEquals(200, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth()); // not the 16-pixel error mark
        // 120 − 80 for the coffee coupon = 40; pickup adds no postage.
        assertEquals("40", u.get("gold"));
    }

    @Test
    public void theOlderExchangeScreensExchangeAGiftAndShowItsAward() throws Exception {
        Backend server = AppDriver.server();
        Activity home = AppDriver.home();
        Map<String, String> u = user(server, home, "old_qian", "100");
        Activity list = AppDriver.launch(MyExchangeListActivity.class, new Intent());
        assertTrue(AppDriver.texts(list).contains("不可兑换")); // 电影票兑换券 takes 200 gold
        assertTrue(AppDriver.click(list, "兑换")); // 咖啡兑换券, 80 gold
        // Confirms the exchange in the dialog the 兑换 click opened.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // 100 − 80 = 20.
        assertEquals("20", u.get("gold"));
        assertEquals("兑换成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The wallet lists the exchange as 兑换 followed by the gift's name.
        assertTrue(AppDriver.texts(AppDriver.launch(MyWalletActivity.class, new Intent())).contains("兑换咖啡兑换券"));
        // The exchange left a message row for the user; its id opens that message's award notice.
        String mid = server.state.where("messages", "userid", u.get("userid")).get(0).get("id");
        Activity award = AppDriver.launch(com.taldario.android.privilege.activity.MyMessageAwardNotActivity.class,
                new Intent().putExtra("title", "咖啡兑换券").putExtra("mid", mid));
        assertTrue(AppDriver.texts(award).contains("恭喜您获得咖啡兑换券"));
    }

    @Test
    public void theOlderMessageScreensGiftTabListsTheUsersGiftMessage() throws Exception {
        Backend server = AppDriver.server();
        String uid = user(server, AppDriver.home(), "award_sun", "0").get("userid");
        // kind gift places the message in the gift tab that the screen reads.
        row(server, "messages", "id", server.state.newId(), "userid", uid, "kind", "gift", "title", "孙的购物袋",
                "content", "请到店领取", "time", "2026-12-12 09:00:00");
        Activity box = AppDriver.launch(com.taldario.android.privilege.activity.MyMessageActivity.class, new Intent());
        box.findViewById(R.id.get_message_but).performClick(); // the gift tab, read as JSON
        AppDriver.settle();
        assertTrue(AppDriver.texts(box).contains("孙的购物袋"));
    }

    @Test
    public void theOlderExchangeListOpensTheExplainPage() throws Exception {
        user(AppDriver.server(), AppDriver.home(), "help_zhou", "90");
        Activity list = AppDriver.launch(MyExchangeListActivity.class, new Intent());
        assertTrue(AppDriver.click(list, "兑换帮助"));
        // The explain page's URL is taken from the WebView shadow, which only records it, and the
        // page is fetched straight from the backend over HTTP.
        String url = shadowOf((WebView) AppDriver.follow().findViewById(R.id.my_exchange_web)).getLastLoadedUrl();
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals("text/html; charset=utf-8", page.getContentType());
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page must show the gold count held in DDService.TOTAL_GOLD and the coffee coupon's
        // 80-gold price.
        assertTrue(html.contains("您现在有" + DDService.TOTAL_GOLD + "丁币") && html.contains("咖啡兑换券：80丁币"));
    }
}

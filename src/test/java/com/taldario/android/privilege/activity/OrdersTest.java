/*
 * Drives the buying and orders screens end to end under Robolectric, against the Backend from
 * AppDriver.server(), whose state tables of orders, users, coupons and comments the tests read and
 * edit directly. checkout signs in a user with 20 gold on coupon 1027's page and follows the buy
 * button to the checkout. payByUnionPay then carries a checkout through YlpayAct and the plug-in.
 * Other tests put rows in with addOrder and open them from MyOrderActivity. The static server
 * field is set by checkout or by the test itself, and order and addOrder read it, so they can be
 * used only after that. The static paid-answer switches on UPOMP and PaymentService are turned
 * back off in finally blocks so that later tests do not inherit them.
 */
package com.taldario.android.privilege.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.taldario.android.alipay.DdpayAct;
import com.taldario.android.privilege.AppDriver;
import com.taldario.android.privilege.R;
import com.taldario.android.util.UserManager;
import com.taldario.android.ylpay.YlpayAct;
import com.taldario.backend.Backend;
import com.unionpay.upomp.bypay.util.UPOMP;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import payment.PaymentService;

/** Buying a coupon, the user's orders, an order's detail and refunds. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private static Backend server;

    /** A signed-in user with a phone (buying needs one) and some gold; returns the user's row. */
    private static Map<String, String> signIn(Activity a, String name, String gold) throws Exception {
        Map<String, String> u = AppDriver.user(name, "pw-17", null, gold);
        // Built from the user's id past its first two characters, so the users made in one run get
        // different numbers.
        u.put("phone", "1380017" + u.get("userid").substring(2));
        // The login callback is ignored; settle() lets the sign-in finish before the row is
        // returned and the page reads the signed-in state.
        UserManager.getInstance().userLogin(a, name, "pw-17", (uid, m) -> { });
        AppDriver.settle();
        return u;
    }

    /** From the coupon's detail page to its checkout, with gold coins used. */
    private static PayOffActivity checkout(String name, int coins) throws Exception {
        server = AppDriver.server();
        AppDriver.home(); // the launcher makes the app's tables
        // Coupon 1027 is the one every buying test uses, and addOrder's rows point at it too.
        DetailAct detail = AppDriver.launch(DetailAct.class, new Intent().putExtra("id", "1027"));
        signIn(detail, name, "20");
        // click returns false when no view shows the text; the screen's texts then become the
        // failure message.
        assertTrue(AppDriver.texts(detail).toString(), AppDriver.click(detail, "购买"));
        PayOffActivity pay = (PayOffActivity) AppDriver.follow();
        // The 20 gold from signIn and the coupon's cap of 10 both appear here, which also shows
        // that the user is signed in.
        assertTrue(AppDriver.texts(pay).toString(), AppDriver.texts(pay).contains("你有20金币,本单最多抵扣10个金币"));
        // Each tap adds one coin; with 3 coins the 50 price drops to 47, as the first test checks.
        for (int i = 0; i < coins; i++) pay.findViewById(R.id.jinbi_add).performClick();
        return pay;
    }

    private static Map<String, String> order(String userid) {
        List<Map<String, String>> mine = server.state.where("orders", "userid", userid);
        // Exactly one order per user is expected, so a test whose buyer places a second order
        // fails here.
        assertEquals(1, mine.size());
        return mine.get(0);
    }

    /** Pays the checkout with UnionPay: the plug-in gets the order's XML and closes, YlpayAct reads its answer. */
    private static YlpayAct payByUnionPay(PayOffActivity pay) throws Exception {
        String userid = com.taldario.android.util.DdUtil.getUserId(pay);
        pay.findViewById(R.id.pay_union).performClick();
        pay.findViewById(R.id.submit_pay).performClick();
        AppDriver.settle();
        // Submitting must start YlpayAct; only its intent is recorded, so the test builds the
        // activity itself from that intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YlpayAct.class.getName(), next.getComponent().getClassName());
        ActivityController<YlpayAct> yl = Robolectric.buildActivity(YlpayAct.class, next).setup();
        Intent xml = null; // the plug-in, opened with the order's XML
        // YlpayAct opens the plug-in only after some settling, so the loop polls for the started
        // intent, settling between tries, up to 60 times.
        for (int i = 0; i < 60 && xml == null; AppDriver.settle(), i++) xml = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity plugin = AppDriver.launch(com.unionpay.upomp.bypay.util.PayActivity.class, xml);
        // The XML the plug-in received carries this order's id, which ties the payment to the row
        // found in the table.
        assertTrue(UPOMP.getLastOrder(), UPOMP.getLastOrder().contains(order(userid).get("id")));
        // The plug-in finishes itself after taking the order.
        assertTrue(plugin.isFinishing());
        // Moves YlpayAct to the background and back to the front, as happens when the plug-in
        // closes over it; this is when it reads the plug-in's answer.
        yl.pause().stop().restart().start().resume();
        AppDriver.settle();
        return yl.get();
    }

    @Test
    public void aCancelledUnionPayLeavesTheBoughtVoucherUnpaidWithItsGoldTaken() throws Exception {
        PayOffActivity pay = checkout("buyer_unpaid", 3);
        String userid = com.taldario.android.util.DdUtil.getUserId(pay);
        // 50 minus the 3 coins gives the 47 total shown.
        assertTrue(AppDriver.texts(pay).contains("¥47.0(省¥53)"));
        // With no paid answer set, YlpayAct finishes.
        assertTrue(payByUnionPay(pay).isFinishing());

        Map<String, String> o = order(userid);
        assertEquals("0", o.get("paystatus"));
        assertEquals("47", o.get("total"));
        assertEquals("3", o.get("gold"));
        // The gold is taken when the order is made, not when it is paid: 20 minus 3 leaves 17,
        // although paystatus is still 0.
        assertEquals("17", server.state.find("users", "userid", userid).get("gold"));
    }

    @Test
    public void aPaidUnionPayMarksTheOrderPaidAndShowsTheSuccessPage() throws Exception {
        PayOffActivity pay = checkout("buyer_union_paid", 0);
        // The answer switch is static and outlives the test, so it is turned off in finally even
        // when paying fails.
        UPOMP.setAnswerPaid(true);
        try {
            payByUnionPay(pay);
        } finally {
            UPOMP.setAnswerPaid(false);
        }
        // The success page follows YlpayAct once the plug-in's answer says paid.
        assertTrue(AppDriver.follow() instanceof SuccesOrderAct);
        assertEquals("1", order(com.taldario.android.util.DdUtil.getUserId(pay)).get("paystatus"));
    }

    @Test
    public void theWebPaymentPageOpensForTheOrderWhichStaysUnpaid() throws Exception {
        PayOffActivity pay = checkout("buyer_web", 0);
        pay.findViewById(R.id.pay_alipay_web).performClick();
        pay.findViewById(R.id.submit_pay).performClick();
        Activity web = AppDriver.follow();
        Map<String, String> o = order(com.taldario.android.util.DdUtil.getUserId(pay));
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl();
        // The page loads the server's trade.do with this order's id and the full 50.0, since no
        // coins were used.
        assertTrue(url, url.startsWith(server.base + "/trade.do?subject=") && url.contains("&orderSn=" + o.get("id") + "&totalFee=50.0&"));
        // Opening the payment page does not pay the order.
        assertEquals("0", o.get("paystatus"));
    }

    @Test
    public void aPaidAlipayPaymentMarksTheOrderPaidAndShowsTheSuccessPage() throws Exception {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.eg.android.AlipayGphone";
        // A package under the wallet's name is installed so that submitting goes to DdpayAct.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        PayOffActivity pay = checkout("buyer_paid", 0);
        String userid = com.taldario.android.util.DdUtil.getUserId(pay);
        // Static like UPOMP's switch, hence the reset in finally.
        PaymentService.setAnswerPaid(true);
        try {
            // No method is tapped, so the checkout's preselected one is used.
            pay.findViewById(R.id.submit_pay).performClick();
            assertTrue(AppDriver.follow() instanceof DdpayAct);
            assertTrue(AppDriver.follow() instanceof SuccesOrderAct);
        } finally {
            PaymentService.setAnswerPaid(false);
        }
        assertEquals("1", order(userid).get("paystatus"));
        // No coins were added, so the full price of 50 is charged.
        assertEquals("50", order(userid).get("total"));
    }

    @Test
    public void aChangedGoldLimitOrPriceIsRefusedAndSendsTheBuyerBackToTheCoupon() throws Exception {
        PayOffActivity pay = checkout("buyer_late", 2);
        // The coupon row is the server's live map, so changes to it are seen by the next request;
        // each change is undone in finally to leave coupon 1027 as the other tests expect it.
        Map<String, String> coupon = server.state.find("coupons", "id", "1027");
        pay.findViewById(R.id.pay_union).performClick();
        // The cap drops to 1 after the checkout was loaded with 2 coins chosen, so submitting now
        // exceeds the new limit.
        coupon.put("max_used_gold", "1");
        try {
            pay.findViewById(R.id.submit_pay).performClick();
            AppDriver.settle();
        } finally {
            coupon.put("max_used_gold", "10");
        }
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本单最多可抵扣1金币，请重新下单", shadowOf(d).getMessage().toString());
        // With the cap back at 10, the 2 coins pass, so this submit reaches the price check, which
        // sees 45 instead of 50.
        coupon.put("price", "45");
        try {
            pay.findViewById(R.id.submit_pay).performClick();
            AppDriver.settle();
        } finally {
            coupon.put("price", "50");
        }
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("价格已变动，现价45元，请重新下单", shadowOf(d).getMessage().toString());
        // The dialog's negative button leads back to the coupon's page.
        d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.follow() instanceof DetailAct);
        // Neither refused submit left an order behind.
        assertTrue(server.state.where("orders", "userid", com.taldario.android.util.DdUtil.getUserId(pay)).isEmpty());
    }

    /** Opens the list's first order, as a tap on its row does. */
    private static Activity openFirst(MyOrderActivity orders) throws Exception {
        ((android.widget.ListView) orders.findViewById(R.id.list1)).performItemClick(null, 0, 0);
        return AppDriver.follow();
    }

    /** An order of the shared orders table, as buying leaves it. */
    private static Map<String, String> addOrder(Map<String, String> u, String paystatus, String total, String gold) {
        Map<String, String> o = new LinkedHashMap<>();
        o.put("id", server.state.newId());
        o.put("userid", u.get("userid"));
        o.put("cid", "1027");
        o.put("shopid", "14");
        o.put("ordertype", "vouchers");
        o.put("count", "1");
        o.put("price", "50");
        o.put("total", total);
        o.put("gold", gold);
        o.put("paystatus", paystatus);
        // A twelve-digit code, which the detail page shows in groups of four.
        o.put("code", "246813579024");
        o.put("time", "2026-12-01 10:00:00");
        // Added straight to the server's table, so no client request is made; the returned map is
        // the row itself, and changes the server makes show through it.
        server.state.rows("orders").add(o);
        return o;
    }

    @Test
    public void myOrdersListPaidAndUnpaidOrdersAndAnUnpaidOneCanBeDeleted() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        // 5 gold, so giving back the unpaid order's 3 later leaves 8.
        Map<String, String> u = signIn(home, "orders_owner", "5");
        addOrder(u, "1", "50", "0");
        Map<String, String> unpaid = addOrder(u, "0", "47", "3");
        MyOrderActivity orders = AppDriver.launch(MyOrderActivity.class, new Intent());
        // The first tab lists the paid order, with its use-by line, and not the unpaid one.
        assertTrue(AppDriver.texts(orders).toString(), AppDriver.texts(orders).contains("请于2027-12-31前使用"));
        assertTrue(!AppDriver.texts(orders).contains("等待付款47元"));

        // lltwo switches the list to the unpaid orders.
        orders.findViewById(R.id.lltwo).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.texts(orders).toString(), AppDriver.texts(orders).contains("等待付款47元"));
        Activity pay = openFirst(orders); // an unpaid order is paid from the checkout
        assertTrue(pay instanceof PayOffActivity && AppDriver.texts(pay).contains("¥47.0"));
        android.widget.ListView list = orders.findViewById(R.id.list1);
        // The long-click listener is called directly with row 0, which is the unpaid order on this
        // tab.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除吗？", shadowOf(d).getMessage().toString());
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(null, server.state.find("orders", "id", unpaid.get("id")));
        // u is the server's user row, changed in place: 5 plus the 3 gold the order held gives 8.
        assertEquals("8", u.get("gold")); // the gold the unpaid order held comes back
        assertTrue(!AppDriver.texts(orders).contains("等待付款47元"));
    }

    @Test
    public void aPaidOrderOpensWithItsCodeFromTheListAndFromItsLink() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        Map<String, String> u = signIn(home, "detail_owner", "0");
        // A paid order without gold is the only row, so it is the list's first.
        Map<String, String> o = addOrder(u, "1", "50", "0");
        MyOrderActivity orders = AppDriver.launch(MyOrderActivity.class, new Intent());
        Activity detail = openFirst(orders);
        assertTrue(detail instanceof OrderDetailAct);
        List<String> texts = AppDriver.texts(detail);
        // The code 246813579024 is shown as three groups of four digits.
        assertTrue(texts.toString(), texts.contains("2468 1357 9024"));
        assertTrue(texts.toString(), texts.contains("订单编号:" + o.get("id")));
        assertTrue(texts.toString(), texts.contains("添加到支付宝钱包"));
        // Tapping so_order_detail opens OrderDetailAct's description screen with the coupon's
        // terms of use.
        detail.findViewById(R.id.so_order_detail).performClick();
        Activity desc = AppDriver.follow();
        assertTrue(String.valueOf(desc), desc instanceof OrderDetailDescAct && AppDriver.texts(desc).contains("凭券到店使用，每桌限用一张"));

        // The wallet reports the pass added; the order's link then shows it in the wallet.
        AppDriver.launch(com.taldario.android.privilege.BlankAct.class, new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("ddmapddcoupon://alipay?status=100&serialNumber=" + o.get("id"))));
        // Opened from a view link that carries the same order id as both ocid and oid; the button
        // now offers to view the pass in the wallet instead of adding it.
        Activity linked = AppDriver.launch(OrderDetailAct.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
                "ddmapddcoupon://od?ocid=" + o.get("id") + "&cid=1027&cf=2&pt=1&oid=" + o.get("id"))));
        assertTrue(AppDriver.texts(linked).toString(), AppDriver.texts(linked).contains("去支付宝钱包查看"));
    }

    /** The first shown view with the id, after laying the screen out. */
    private static android.view.View first(Activity a, int id) {
        // Lays the screen out first, then searches from the decor view; when nothing is found,
        // get(0) throws.
        AppDriver.layout(a);
        List<android.view.View> found = new java.util.ArrayList<>();
        find(a.getWindow().getDecorView(), id, found);
        return found.get(0);
    }

    private static void find(android.view.View v, int id, List<android.view.View> out) {
        // Checks each view before its children, so out is filled in depth-first tree order; views
        // that are hidden themselves or sit under a hidden parent are left out.
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), id, out);
    }

    @Test
    public void dishesChosenFromTheMenuAreOrderedThroughTheCart() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        Map<String, String> u = signIn(home, "diner", "0");
        // The menu's coupon is 1028, the same one the review test's order points at.
        PointMenuActivity menu = AppDriver.launch(PointMenuActivity.class, new Intent().putExtra("disid", "1028")
                .putExtra("coupon_name", "[必胜客]杭州超值套餐").putExtra("gold_limit", "5").putExtra("gold_rate", "1"));
        List<String> texts = AppDriver.texts(menu);
        assertTrue(texts.toString(), texts.contains("超级至尊披萨"));
        first(menu, R.id.dish_num_add_image).performClick(); // the first dish: 超级至尊披萨
        AppDriver.settle();
        menu.findViewById(R.id.shoping_cart_image_rl).performClick();
        Activity cart = AppDriver.follow();
        assertTrue(cart instanceof ShoppingCartAct);
        cart.findViewById(R.id.switch_to_payoff_btn).performClick();
        PayOffActivity pay = (PayOffActivity) AppDriver.follow();
        // The checkout lists the single dish as x1.
        assertTrue(AppDriver.texts(pay).toString(), AppDriver.texts(pay).contains("x1"));
        pay.findViewById(R.id.pay_union).performClick();
        pay.findViewById(R.id.submit_pay).performClick();
        // Submitting creates the order; the UnionPay flow is not followed any further here.
        AppDriver.settle();
        Map<String, String> o = order(u.get("userid"));
        assertEquals("course", o.get("ordertype"));
        // Dishes are kept as dish id and count joined by |, so one dish 2801 gives 2801|1.
        assertEquals("2801|1", o.get("courses"));
        assertEquals("69", o.get("total"));
    }

    @Test
    public void aUsedDishOrderIsReviewedDishByDishAndThenShowsAsReviewed() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        Map<String, String> u = signIn(home, "taster", "0");
        Map<String, String> o = addOrder(u, "1", "128", "0");
        // Turned into a dish order of two dishes with a use time, so that it lists under the used
        // tab and can be reviewed.
        o.putAll(Map.of("cid", "1028", "ordertype", "course", "courses", "2801|1,2802|1", "usetime", "2026-12-02 12:00:00"));
        // A stored token, so that the review is also posted through the weibo4android client.
        home.getSharedPreferences("taldario", 0).edit().putString("sina_accessToken", "sina-t3").commit();
        // POSTED is static, so it is emptied before this test relies on it.
        weibo4android.Weibo.POSTED.clear();
        MyOrderActivity orders = AppDriver.launch(MyOrderActivity.class, new Intent());
        assertTrue(AppDriver.click(orders, "已使用"));
        Activity detail = openFirst(orders);
        assertTrue(AppDriver.click(detail, "点评"));
        Activity write = AppDriver.follow();
        assertTrue(write instanceof DianpingPrivilegeActivity);
        for (int id : new int[] {R.id.fuwupingfen, R.id.huanjingpingfen, R.id.zhiliangpingfen})
            ((android.widget.RatingBar) write.findViewById(id)).setRating(5);
        ((android.widget.EditText) write.findViewById(R.id.edit_txt)).setText("两款披萨都很好");
        List<android.view.View> dishes = new ArrayList<>();
        find(write.getWindow().getDecorView(), R.id.star, dishes);
        // One star row per dish; only shown views are found.
        assertEquals(2, dishes.size());
        // x = 1 hits the first star, which gives dish 2801 one star.
        rate(dishes.get(0), 1);
        assertTrue(AppDriver.click(write, "发表点评"));
        // The second dish is still unrated, so submitting is refused with a dialog.
        assertEquals("请全部进行菜品点评", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Just inside the right edge is the last star: five stars for dish 2802.
        rate(dishes.get(1), dishes.get(1).getWidth() - 1);
        assertTrue(AppDriver.click(write, "发表点评"));
        // Confirms the dialog that follows a successful post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity mine = AppDriver.follow();
        assertTrue(mine instanceof DianpingListAct);
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).containsAll(List.of("两款披萨都很好", "超级至尊披萨")));
        // Stars are stored per dish as id_stars, joined by commas: 1 for 2801 and 5 for 2802.
        assertEquals("2801_1,2802_5", server.state.find("comments", "order_coupon_id", o.get("id")).get("course_list"));
        // The orders list, still open underneath, now marks the order as reviewed.
        assertTrue(AppDriver.texts(openFirst(orders)).contains("已点评"));
        // The post happens in the background, so the test waits for it for up to 40 settles.
        for (int i = 0; i < 40 && weibo4android.Weibo.POSTED.isEmpty(); i++) AppDriver.settle();
        assertTrue(weibo4android.Weibo.POSTED.toString(), weibo4android.Weibo.POSTED.get(0).toString().contains("两款披萨都很好"));
    }

    /** Touches the dish's stars at x, as a finger does: at its first star, or past its last one. */
    private static void rate(android.view.View stars, float x) {
        // A down and then an up at the same x and at y 5, with time 0 for both events.
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void aRefundAppliedForFromTheOrderShowsAsRefundingInTheRefundTab() throws Exception {
        server = AppDriver.server();
        Activity home = AppDriver.home();
        Map<String, String> u = signIn(home, "refunder", "0");
        Map<String, String> o = addOrder(u, "1", "47", "3");
        MyOrderActivity orders = AppDriver.launch(MyOrderActivity.class, new Intent());
        Activity detail = openFirst(orders);
        detail.findViewById(R.id.apply_for_refund_btn).performClick();
        Activity apply = AppDriver.follow();
        assertTrue(apply instanceof ApplyForRefundAct);
        apply.findViewById(R.id.commit_refund_btn).performClick(); // nothing filled in
        assertEquals("请输入退款账户姓名", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) apply.findViewById(R.id.refund_user_name_et)).setText("王芳");
        ((android.widget.EditText) apply.findViewById(R.id.refund_user_phone_et)).setText("13800138017");
        android.widget.CheckBox reason = apply.findViewById(R.id.refund_reason_cb4);
        // The fourth reason box; its own text is what gets filed.
        reason.setChecked(true);
        apply.findViewById(R.id.commit_refund_btn).performClick();
        Activity confirm = AppDriver.follow();
        // The confirmation shows that the 47 paid is refunded and the 3 paid in coins is not.
        assertTrue(AppDriver.texts(confirm).toString(), AppDriver.texts(confirm).contains("  ¥ 47（ 3元丁币抵扣部分不退）"));
        confirm.findViewById(R.id.confirm_commit_btn).performClick();
        AppDriver.settle();
        // o is the server's row, so the refund request shows on it: paystatus 2 marks the order as
        // refunding.
        assertEquals("2", o.get("paystatus"));
        assertEquals("购买多了，用不掉", o.get("refund_reason"));
        assertEquals(reason.getText().toString(), o.get("refund_reason")); // the reason filed is the one its box reads
        assertTrue(AppDriver.texts(orders).toString(), AppDriver.texts(orders).contains("退款中"));
    }
}
